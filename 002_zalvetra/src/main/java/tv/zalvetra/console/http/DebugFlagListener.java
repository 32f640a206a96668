/*
 * On each config change, copies Config's debug flag into BaseRequest, which gates the URL debug
 * logs.
 */
package tv.zalvetra.console.http;

import tv.zalvetra.console.config.Config;
import tv.zalvetra.console.config.ConfigListener;

final class DebugFlagListener implements ConfigListener {
    @Override
    public void onConfigChanged() {
        BaseRequest.sDebug = Config.isDebug();
    }
}
