/*
 * Receives the service's publish outcome through the binder stub and moves it onto the handler of
 * the owning OuyaContent. On success it posts a reload of the mod before the listener is told; on
 * failure it posts the error straight to the listener. The PublishTask reference links the stub to
 * both the handler and the caller's listener.
 */
package tv.zalvetra.console.api.content;

import android.os.Bundle;

import tv.zalvetra.console.internal.PublishListenerStub;

/**
 * Binder callback for a publish. Both outcomes are reposted to the main thread.
 */
class PublishCallback extends PublishListenerStub
{
    /**
     * Fields
     */
    final PublishTask owner;


    /**
     * Constructor
     */
    PublishCallback(PublishTask owner) {
        super();
        // The owning task supplies content.mContextHandler for posting and the PublishListener
        // that the runnables finally call.
        this.owner = owner;
    }


    /**
     * Methods
     */
    @Override
    public void onSuccess(final OuyaMod mod)
    {
        // Success triggers a reload before the listener is told.
        owner.content.mContextHandler.post(new PublishReloadRunnable(this, mod));
    }

    /**
     * The mod given by the service is passed on, not the task's own mod, so the listener sees the
     * service's copy.
     */
    @Override
    public void onFailure(
            final OuyaMod mod,
            final int errorCode,
            final String errorReason,
            final Bundle errorDetails)
    {
        // The service's code, reason and details bundle are forwarded unchanged.
        owner.content.mContextHandler.post(new PublishFailureRunnable(this, mod, errorCode, errorReason, errorDetails));
    }
}
