/*
 * Config listener that copies the current debug setting into HttpTransport.debugEnabled on every
 * configuration change, so request and response logging follow the setting.
 */
package tv.zalvetra.console.http;

import tv.zalvetra.console.config.Config;
import tv.zalvetra.console.config.ConfigListener;

final class DebugFlagUpdater implements ConfigListener {

    @Override
    public void onConfigChanged() {
        HttpTransport.debugEnabled = Config.isDebug();
    }

}
