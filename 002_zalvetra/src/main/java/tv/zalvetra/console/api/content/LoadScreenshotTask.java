/*
 * Runnable that asks the service to load a screenshot's bitmap through a callback stub. On
 * success, the handler's thread stores the bitmap on the screenshot and then calls the listener. A
 * failed load or binder call is only logged, and the listener is never told.
 */
package tv.zalvetra.console.api.content;

import android.graphics.Bitmap;
import android.os.RemoteException;
import android.util.Log;

import tv.zalvetra.console.internal.ImageLoadedListenerStub;

/**
 * Asks the service for a screenshot's image. A loaded image is kept on the screenshot and the
 * listener is told on the main thread; a failure is only logged.
 */
class LoadScreenshotTask implements Runnable
{
    /**
     * Fields
     */
    final OuyaContent content;
    final OuyaModScreenshot screenshot;
    final OuyaModScreenshot.ImageLoadedListener listener;


    /**
     * Constructors
     */
    LoadScreenshotTask(final OuyaContent c, final OuyaModScreenshot s, final OuyaModScreenshot.ImageLoadedListener l) {
        content = c;
        screenshot = s;
        listener = l;
    }


    /**
     * Methods
     */
    @Override
    public void run()
    {
        try {
            content.mService.loadScreenshot(screenshot, new ImageLoadedListenerStub() {
                @Override
                public void onLoaded(final Bitmap b) {
                    content.mContextHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The image is set first, so the listener already finds it on the
                            // screenshot it receives.
                            screenshot.setImage(b);
                            listener.onLoaded(screenshot);
                        }
                    });
                }

                @Override
                public void onFailure() {
                    // This is logged on the stub's thread; nothing is posted and no listener
                    // method is called.
                    Log.e(OuyaContent.TAG, "Unable to load screenshot " + screenshot.getUUID());
                }
            });
        } catch (RemoteException e) {
            Log.e(OuyaContent.TAG, "Unable to load screenshot", e);
        }
    }
}
