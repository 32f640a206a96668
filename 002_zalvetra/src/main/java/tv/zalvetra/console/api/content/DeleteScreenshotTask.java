/*
 * Runnable that asks the service to delete one screenshot and then drops it from the mod's
 * in-memory list. It runs on whatever thread executes it and reports nothing back.
 */
package tv.zalvetra.console.api.content;

import android.os.RemoteException;
import android.util.Log;

/**
 * Deletes a screenshot file of a mod. The screenshot's UUID is its file name.
 */
class DeleteScreenshotTask implements Runnable
{
    /**
     * Fields
     */
    final OuyaContent content;
    final OuyaMod mod;
    final OuyaModScreenshot screenshot;


    /**
     * Constructors
     */
    DeleteScreenshotTask(final OuyaContent c, final OuyaMod m, final OuyaModScreenshot s) {
        content = c;
        mod = m;
        screenshot = s;
    }


    /**
     * Methods
     */
    @Override
    public void run()
    {
        try {
            content.mService.deleteScreenshot(mod, screenshot.getUUID());
            // The screenshot is removed only after the service call returns, so after a
            // RemoteException the list still shows it.
            mod.getScreenshotsInternal().remove(screenshot);
        } catch (RemoteException e) {
            Log.e(OuyaContent.TAG, "Unable to delete screenshot", e);
        }
    }
}
