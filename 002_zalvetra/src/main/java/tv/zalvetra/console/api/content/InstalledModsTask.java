/*
 * Runnable that fetches the installed mods with a blocking service call. It posts either the list
 * or a CONTENT_BAD_REQUEST error to the listener through the content's handler.
 */
package tv.zalvetra.console.api.content;

import android.os.RemoteException;
import android.util.Log;

import java.util.List;

/**
 * Installed-mods request. The list is posted to the listener on the main thread.
 */
class InstalledModsTask implements Runnable
{
    /**
     * Fields
     */
    final OuyaContent content;
    final OuyaContent.SearchListener listener;


    /**
     * Constructors
     */
    InstalledModsTask(final OuyaContent c, final OuyaContent.SearchListener l) {
        content = c;
        listener = l;
    }


    /**
     * Methods
     */
    @Override
    public void run()
    {
        try {
            // This call returns the list directly, unlike the stub-based requests, so the running
            // thread waits for the service.
            final List mods = content.mService.getInstalledVersioned(null, 2);
            content.mContextHandler.post(new Runnable() {
                @Override
                public void run() {
                    // A null list is passed on as null with a count of 0, instead of throwing
                    // here.
                    listener.onResults(mods, mods == null ? 0 : mods.size());
                }
            });
        } catch (RemoteException e) {
            Log.e(OuyaContent.TAG, "Unable to get installed mods", e);
            content.mContextHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(OuyaContent.CONTENT_BAD_REQUEST, "Unable to get installed mods");
                }
            });
        }
    }
}
