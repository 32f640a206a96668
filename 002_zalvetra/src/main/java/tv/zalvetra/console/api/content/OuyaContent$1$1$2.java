package tv.zalvetra.console.api.content;

/**
 * Forwards the service's own code and reason unchanged, on the main thread.
 */
class OuyaContent$1$1$2 implements Runnable
{
    /**
     * Fields
     */
    final OuyaContent$1$1 owner;
    final int code;
    final String reason;


    /**
     * Constructors
     */
    OuyaContent$1$1$2(final OuyaContent$1$1 o, final int c, final String r) {
        owner = o;
        code = c;
        reason = r;
    }


    /**
     * Methods
     */
    @Override
    public void run()
    {
        owner.owner.listener.onError(code, reason);
    }
}
