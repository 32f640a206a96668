package tv.zalvetra.console.api.content;

/**
 * Forwards a service-reported unpublish failure unchanged, on the main thread.
 */
class OuyaContent$11$1$2 implements Runnable
{
    /**
     * Fields
     */
    final OuyaContent$11$1 owner;
    final OuyaMod mod;
    final int errorCode;
    final String errorReason;


    /**
     * Constructors
     */
    OuyaContent$11$1$2(final OuyaContent$11$1 o, final OuyaMod m, final int c, final String r) {
        owner = o;
        mod = m;
        errorCode = c;
        errorReason = r;
    }


    /**
     * Methods
     */
    @Override
    public void run()
    {
        owner.owner.val$listener.onError(mod, errorCode, errorReason);
    }
}
