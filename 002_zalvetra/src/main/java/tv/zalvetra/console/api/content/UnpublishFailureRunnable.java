/*
 * Delivers a failure reported by the service for an unpublish to the unpublish listener when the
 * handler runs it.
 */
package tv.zalvetra.console.api.content;

/**
 * Forwards a service-reported unpublish failure unchanged, on the main thread.
 */
class UnpublishFailureRunnable implements Runnable
{
    /**
     * Fields
     */
    final UnpublishCallback owner;
    final OuyaMod mod;
    final int errorCode;
    final String errorReason;


    /**
     * Constructors
     */
    UnpublishFailureRunnable(final UnpublishCallback o, final OuyaMod m, final int c, final String r) {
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
        // owner.owner is the UnpublishTask, so this is the listener given with the request. It
        // takes three arguments because there is no details bundle.
        owner.owner.listener.onError(mod, errorCode, errorReason);
    }
}
