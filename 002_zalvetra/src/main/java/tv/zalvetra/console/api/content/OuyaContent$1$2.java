package tv.zalvetra.console.api.content;

/**
 * Posted when the search call itself throws. The code and message are always the same.
 */
class OuyaContent$1$2 implements Runnable
{
    /**
     * Fields
     */
    final OuyaContent$1 owner;


    /**
     * Constructors
     */
    OuyaContent$1$2(final OuyaContent$1 o) {
        owner = o;
    }


    /**
     * Methods
     */
    @Override
    public void run()
    {
        owner.listener.onError(OuyaContent.CONTENT_BAD_REQUEST, "Unable to perform search");
    }
}
