/*
 * A Dialog that hides the navigation bar when attached, adding immersive sticky mode from API 19.
 * It sends every key and generic motion event through ActivityHelper first. The dispatching flag
 * makes this re-entrant: the outer call sets it, and any nested call back through
 * DialogEventDispatcher goes straight to the base Dialog.
 */
package tv.zalvetra.console.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import tv.zalvetra.console.api.ActivityHelper;

public class KeyDispatchDialog extends Dialog {

    DialogEventDispatcher dispatcher = new DialogEventDispatcher(this);
    /**
     * True only while an ActivityHelper dispatch is in progress; it tells a nested dispatch to
     * skip the helper.
     */
    private boolean dispatching = false;
    
    public KeyDispatchDialog(Context context) {
        super(context);
    }
    
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        // immersive mode for Android 4.4 and up
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        View decorView = getWindow().getDecorView();
        // The flags are ORed in, so any system UI flags already set on the decor view are kept.
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | uiOptions);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean handled;
        if (dispatching) {
            // we're already on the way out, so just pass it along
            handled = super.dispatchKeyEvent(event);
        } else {
            dispatching = true;
            handled = ActivityHelper.dispatchKeyEvent(event,
                    getCurrentFocus(), dispatcher);
            
            // Cleared afterwards so the next top-level event takes the ActivityHelper route again.
            dispatching = false;
        }
        return handled;
    }
    
    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent motionEvent) {
        boolean handled;
        if (dispatching) {
            // we're already on the way out, so just pass it along
            handled = super.dispatchGenericMotionEvent(motionEvent);
        } else {
            dispatching = true;
            handled = ActivityHelper.dispatchMotionEvent(motionEvent,
                    getCurrentFocus(), dispatcher);
            dispatching = false;
        }
        return handled;
    }
}
