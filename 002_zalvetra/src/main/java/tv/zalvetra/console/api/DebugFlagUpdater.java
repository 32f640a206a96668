/*
 * Config listener that copies Config.isDebug() into ApiResponseHandler's static debug flag on
 * every configuration change.
 */
package tv.zalvetra.console.api;

import tv.zalvetra.console.config.Config;
import tv.zalvetra.console.config.ConfigListener;

final class DebugFlagUpdater implements ConfigListener {
    
    @Override
    public void onConfigChanged() {
        ApiResponseHandler.debugEnabled = Config.isDebug();
    }
}
