package tv.zalvetra.console.api;

import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * Handles analog axis (dispatchMotionEvent) and digital button input
 * (dispatchKeyEvent) events.
 */
public interface InputEventHandler {
    /**
     * Each method returns whether the event was consumed.
     */
    public boolean dispatchMotionEvent(MotionEvent motionEvent);
    public boolean dispatchKeyEvent(KeyEvent keyEvent);
}
