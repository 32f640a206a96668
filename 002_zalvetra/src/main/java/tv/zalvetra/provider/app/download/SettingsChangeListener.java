/*
 * Copies the current debug setting into AppDownloadManager's logging flag on every configuration
 * change.
 */
package tv.zalvetra.provider.app.download;

import tv.zalvetra.console.config.Config;
import tv.zalvetra.console.config.ConfigListener;

final class SettingsChangeListener implements ConfigListener {
    @Override
    public void onConfigChanged() {
        AppDownloadManager.loggingEnabled = Config.isDebug();
    }
}
