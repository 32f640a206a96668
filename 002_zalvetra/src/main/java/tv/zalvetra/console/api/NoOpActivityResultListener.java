/*
 * Activity-result listener that declines every result: onActivityResult returns false whatever the
 * request code, result code or intent.
 */
package tv.zalvetra.console.api;

import android.content.Intent;
import android.os.Handler;

class NoOpActivityResultListener extends ActivityResultListener {

    NoOpActivityResultListener(OuyaFacade gateway) {
        super(gateway);
    }

    private Handler handler = new Handler();

    @Override
    boolean onActivityResult(int requestCode, int resultCode, Intent intent) {
        return false;
    }
}
