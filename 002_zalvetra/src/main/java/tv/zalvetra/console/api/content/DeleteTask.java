/*
 * Runnable that calls the service's delete for one mod off the main thread. It then posts exactly
 * one listener callback through the content's handler: onDeleted when the service reported
 * success, onDeleteFailed otherwise.
 */
package tv.zalvetra.console.api.content;

import android.os.RemoteException;
import android.util.Log;

/**
 * Delete request. The outcome is posted to the main thread.
 */
class DeleteTask implements Runnable
{
    /**
     * Fields
     */
    final OuyaContent content;
    final OuyaMod mod;
    final OuyaContent.DeleteListener listener;


    /**
     * Constructors
     */
    DeleteTask(final OuyaContent c, final OuyaMod m, final OuyaContent.DeleteListener l) {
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
        // Stays false if the call throws, so a binder failure is reported the same way as a
        // refused delete.
        boolean deleted = false;
        try {
            deleted = content.mService.delete(mod);
        } catch (RemoteException e) {
            Log.e(OuyaContent.TAG, "Unable to delete mod", e);
        }
        // A final copy is needed so that the anonymous Runnable can capture the result.
        final boolean success = deleted;
        content.mContextHandler.post(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    listener.onDeleted(mod);
                } else {
                    listener.onDeleteFailed(mod, OuyaContent.CONTENT_DELETE_FAILED, "Unable to delete mod");
                }
            }
        });
    }
}
