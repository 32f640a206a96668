/*
 * Reapplies the JSON overrides and notifies listeners after a write to that file closes; other
 * events are ignored.
 */
package tv.zalvetra.console.config;

import android.os.FileObserver;

final class ServerConfigObserver extends FileObserver
{
    ServerConfigObserver(String path)
    {
        super(path);
    }

    @Override
    public void onEvent(int event, String path) {
        switch (event) {
            case FileObserver.CLOSE_WRITE:
                Config.reloadServerConfig(true);
                break;
        }
    }
}
