/*
 * Passes motion and key events straight to the Activity held in the static field and returns that
 * Activity's handled flag.
 */
package tv.zalvetra.console.api;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.MotionEvent;

class ActivityEventDispatcher implements InputEventHandler {

    /**
     * Shared by every instance; it must be set before any dispatch, or both calls throw
     * NullPointerException.
     */
    static public Activity activity;

    @Override
    public boolean dispatchMotionEvent(MotionEvent motionEvent) {
        return activity.dispatchGenericMotionEvent(motionEvent);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        return activity.dispatchKeyEvent(keyEvent);
    }
}
