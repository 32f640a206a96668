/*
 * Reports a publish that the service declined to start, using the general-failure code and a fixed
 * message.
 */
package tv.zalvetra.console.api.content;

/**
 * Posted when the service refuses to start the publish. No details bundle is given.
 */
class PublishRefusedRunnable implements Runnable
{
    /**
     * Fields
     */
    final PublishTask owner;


    /**
     * Constructors
     */
    PublishRefusedRunnable(final PublishTask o) {
        owner = o;
    }


    /**
     * Methods
     */
    @Override
    public void run()
    {
        // The task's own mod is reported, because a refusal returns no mod from the service.
        owner.listener.onError(owner.mod, OuyaContent.CONTENT_GENERAL_FAILURE, "Unable to publish mod", null);
    }
}
