/*
 * Sends one unpublish request to the service with a new UnpublishCallback. The outcome comes back
 * through that callback, and only a failed binder call is reported from this class.
 */
package tv.zalvetra.console.api.content;

import android.os.RemoteException;
import android.util.Log;

/**
 * Unpublish request. The outcome arrives through the binder callback.
 */
class UnpublishTask implements Runnable
{
    /**
     * Fields
     */
    final OuyaContent content;
    final OuyaMod mod;
    final OuyaContent.UnpublishListener listener;


    /**
     * Constructors
     */
    UnpublishTask(final OuyaContent c, final OuyaMod m, final OuyaContent.UnpublishListener l) {
        content = c;
        mod = m;
        listener = l;
    }


    /**
     * Methods
     */
    @Override
    public void run()
    {
        try {
            // The return value is ignored, unlike publish, so the callback is the only channel for
            // the service's answer.
            content.mService.unpublish(mod, new UnpublishCallback(this));
        } catch (RemoteException e) {
            Log.e(OuyaContent.TAG, "Unable to unpublish mod", e);
            // The failure is logged and then posted, so the listener is told on the handler
            // thread.
            content.mContextHandler.post(new UnpublishRemoteErrorRunnable(this, e));
        }
    }
}
