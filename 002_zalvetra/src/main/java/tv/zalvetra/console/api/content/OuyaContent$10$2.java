package tv.zalvetra.console.api.content;

/**
 * Posted when the service refuses to start the publish. No details bundle is given.
 */
class OuyaContent$10$2 implements Runnable
{
    /**
     * Fields
     */
    final OuyaContent$10 owner;


    /**
     * Constructors
     */
    OuyaContent$10$2(final OuyaContent$10 o) {
        owner = o;
    }


    /**
     * Methods
     */
    @Override
    public void run()
    {
        owner.listener.onError(owner.mod, OuyaContent.CONTENT_GENERAL_FAILURE, "Unable to publish mod", null);
    }
}
