/*
 * Turns a RemoteException thrown by the publish call into a general-failure error, so the publish
 * listener always hears back.
 */
package tv.zalvetra.console.api.content;

import android.os.RemoteException;

/**
 * Reports a failed binder call. Its message may be null.
 */
class PublishRemoteErrorRunnable implements Runnable
{
    /**
     * Fields
     */
    final PublishTask owner;
    final RemoteException e;


    /**
     * Constructors
     */
    PublishRemoteErrorRunnable(final PublishTask o, final RemoteException e) {
        owner = o;
        this.e = e;
    }


    /**
     * Methods
     */
    @Override
    public void run()
    {
        // A null bundle is passed because a binder failure carries no service details.
        owner.listener.onError(owner.mod, OuyaContent.CONTENT_GENERAL_FAILURE, e.getMessage(), null);
    }
}
