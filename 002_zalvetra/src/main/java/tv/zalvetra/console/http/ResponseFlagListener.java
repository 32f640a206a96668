/*
 * On each config change, copies Config's debug flag into ApiResponse, which controls the
 * once-per-response body log in getBody.
 */
package tv.zalvetra.console.http;

import tv.zalvetra.console.config.Config;
import tv.zalvetra.console.config.ConfigListener;

final class ResponseFlagListener implements ConfigListener {
    @Override
    public void onConfigChanged() {
        ApiResponse.loggingEnabled = Config.isDebug();
    }
}
