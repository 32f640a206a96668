/*
 * A View.OnTouchListener tied to an OuyaButton that reports every touch as unconsumed, so the
 * view's normal touch handling always runs.
 */
package tv.zalvetra.console.widgets;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener of the Ouya button. The console is driven by controllers, so a touch is left to
 * the button's own handling: it is never consumed here.
 */
class TouchListener implements View.OnTouchListener {

    final OuyaButton button;

    /**
     * TouchListener constructor. Holds the button being touched.
     * @param button the button touch behavior is being applied to.
     */
    TouchListener(OuyaButton button) {
        this.button = button;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Returning false leaves the event to the view's own handling. The held button is never
        // read here.
        return false;
    }
}
