/*
 * Hides the system UI again for the given activity whenever a visibility change leaves both the
 * hide-navigation and fullscreen flags cleared. If either flag is still set, nothing happens.
 */
package tv.zalvetra.console.api;

import android.app.Activity;
import android.view.View;

final class SystemUiListener
    implements View.OnSystemUiVisibilityChangeListener {
    final Activity activity;

    SystemUiListener(final Activity activity) {
        this.activity = activity;
    }

    public void onSystemUiVisibilityChange(int visibility) {
        if ((visibility & (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN)) == 0) {
            OuyaActivity.hideSystemUi(activity);
        }
    }
}
