/*
 * Keeps ThemeSyncAdapter.themesEnabled equal to Config.isDebug whenever the configuration reports
 * a change.
 */
package tv.zalvetra.syncadapter.theme;

import tv.zalvetra.console.config.Config;
import tv.zalvetra.console.config.ConfigListener;

final class ThemeUpdateListener implements ConfigListener {
    @Override
    public void onConfigChanged() {
        ThemeSyncAdapter.themesEnabled = Config.isDebug();
    }
}
