/*
 * Receives the unpublish outcome from the service through the binder stub and posts it to the
 * owning task's handler. Success leads to a reload of the mod; failure goes straight to the
 * unpublish listener.
 */
package tv.zalvetra.console.api.content;

import tv.zalvetra.console.internal.UnpublishListenerStub;

/**
 * Binder callback for an unpublish. Unlike publish, its failure carries no details bundle.
 */
class UnpublishCallback extends UnpublishListenerStub
{
    /**
     * Fields
     */
    final UnpublishTask owner;


    /**
     * Constructor
     */
    UnpublishCallback(UnpublishTask o) {
        super();
        // The UnpublishTask supplies both the handler and the caller's UnpublishListener.
        owner = o;
    }


    /**
     * Methods
     */
    @Override
    public void onSuccess(final OuyaMod mod)
    {
        // Success triggers a reload on the main thread before the listener is told.
        owner.content.mContextHandler.post(new UnpublishReloadRunnable(this, mod));
    }

    /**
     * The mod, code and reason from the service are forwarded to UnpublishFailureRunnable as they
     * are.
     */
    @Override
    public void onFailure(
            final OuyaMod mod,
            final int errorCode,
            final String errorReason)
    {
        owner.content.mContextHandler.post(new UnpublishFailureRunnable(this, mod, errorCode, errorReason));
    }
}
