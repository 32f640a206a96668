/*
 * Turns a RemoteException thrown by the unpublish call into a general-failure error, so the
 * unpublish listener still gets an answer.
 */
package tv.zalvetra.console.api.content;

import android.os.RemoteException;

/**
 * Reports a failed unpublish binder call. Its message may be null.
 */
class UnpublishRemoteErrorRunnable implements Runnable
{
    /**
     * Fields
     */
    final UnpublishTask owner;
    final RemoteException e;


    /**
     * Constructors
     */
    UnpublishRemoteErrorRunnable(final UnpublishTask o, final RemoteException e) {
        owner = o;
        this.e = e;
    }


    /**
     * Methods
     */
    @Override
    public void run()
    {
        // The task's own mod is reported, because a failed call returns no mod from the service.
        owner.listener.onError(owner.mod, OuyaContent.CONTENT_GENERAL_FAILURE, e.getMessage());
    }
}
