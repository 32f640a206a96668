/*
 * Base for activity-result handlers; each holds an OuyaFacade and reports through a boolean
 * return.
 */
package tv.zalvetra.console.api;

import android.content.Intent;

abstract class ActivityResultListener {
    protected final OuyaFacade gateway;

    ActivityResultListener(OuyaFacade gateway) {
        this.gateway = gateway;
    }

    abstract boolean onActivityResult(int requestCode, int resultCode, Intent intent);
}
