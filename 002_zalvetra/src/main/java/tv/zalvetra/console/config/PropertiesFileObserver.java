/*
 * Watches the properties file: a finished write reloads it and notifies listeners, while deletion
 * stops watching and schedules a reload.
 */
package tv.zalvetra.console.config;

import android.os.FileObserver;
import android.os.Handler;
import android.os.Looper;

final class PropertiesFileObserver extends FileObserver
{
    PropertiesFileObserver(String path)
    {
        super(path);
    }

    @Override
    public void onEvent(int event, String path) {
        switch (event) {
            case FileObserver.CLOSE_WRITE:
                Config.loadProperties(true);
                break;
            case FileObserver.DELETE_SELF:
                // The properties file was deleted. Queue up a reload in 500ms.
                stopWatching();
                new Handler(Looper.getMainLooper()).postDelayed(new ReloadRunnable(this), 500);
                break;
        }
    }
}
