/*
 * Static helpers that a screen's activity and its dialog fragments call. Setting up a screen and
 * attaching a fragment both record the activity in ActivityEventDispatcher's shared static field.
 * Key and motion events go straight to the screen's InputEventHandler, and its answer is returned
 * unchanged.
 */
package tv.zalvetra.console.api;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

/**
 * Routes a screen's input events through its InputEventHandler and keeps track of the activity
 * that is in front, for ActivityEventDispatcher.
 */
public class ActivityHelper {
    /**
     * There are no instances; every member is static.
     */
    private ActivityHelper() {
    }

    /** Called when an activity sets up its screen. */
    public static void initialize(Activity activity) {
        track(activity);
    }

    /** Called when a dialog fragment is attached to its activity. */
    public static void prepareActivity(Activity activity) {
        track(activity);
    }

    /** Makes the activity the one that ActivityEventDispatcher sends events to. */
    public static void track(Activity activity) {
        // Each call overwrites the previous value, so the activity that called last is the target,
        // and it stays referenced until another call replaces it.
        ActivityEventDispatcher.activity = activity;
    }

    /** Hands the key event to the handler; returns whether it was consumed. */
    public static boolean dispatchKeyEvent(KeyEvent event, View focused, InputEventHandler handler) {
        // The focused view is not consulted; the handler alone decides.
        return handler.dispatchKeyEvent(event);
    }

    /** Hands the motion event to the handler; returns whether it was consumed. */
    public static boolean dispatchMotionEvent(MotionEvent event, View focused, InputEventHandler handler) {
        return handler.dispatchMotionEvent(event);
    }
}
