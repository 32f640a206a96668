/*
 * Saves one mod through a synchronous service call and posts the outcome to
 * content.mContextHandler. A false return and a RemoteException are reported alike, as
 * CONTENT_SAVE_FAILED.
 */
package tv.zalvetra.console.api.content;

import android.os.RemoteException;
import android.util.Log;

/**
 * Save request. The service rewrites the mod in place; the outcome is posted to the main thread.
 */
class SaveTask implements Runnable
{
    /**
     * Fields
     */
    final OuyaContent content;
    final OuyaMod mod;
    final OuyaContent.SaveListener listener;


    /**
     * Constructors
     */
    SaveTask(final OuyaContent c, final OuyaMod m, final OuyaContent.SaveListener l) {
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
        // Stays false if save throws, so a binder failure falls into the error branch below.
        boolean saved = false;
        try {
            saved = content.mService.save(mod);
        } catch (RemoteException e) {
            Log.e(OuyaContent.TAG, "Unable to save mod", e);
        }
        // The anonymous Runnable can only capture an effectively final variable, and saved is
        // assigned twice, so its value is copied here.
        final boolean success = saved;
        // The mod object is the one passed in. The service is expected to update it in place, so
        // onSuccess gets the same reference.
        content.mContextHandler.post(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    listener.onSuccess(mod);
                } else {
                    listener.onError(mod, OuyaContent.CONTENT_SAVE_FAILED, "Unable to save mod");
                }
            }
        });
    }
}
