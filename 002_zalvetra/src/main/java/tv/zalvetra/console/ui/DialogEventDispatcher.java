/*
 * Adapts a KeyDispatchDialog to InputEventHandler by forwarding key and generic motion events back
 * to the dialog's own dispatch methods.
 */
package tv.zalvetra.console.ui;

import android.view.KeyEvent;
import android.view.MotionEvent;

import tv.zalvetra.console.api.InputEventHandler;

/**
 * Callbacks for KeyDispatchDialog
 */
class DialogEventDispatcher implements InputEventHandler {

    final KeyDispatchDialog owner;
    
    DialogEventDispatcher(KeyDispatchDialog owner) {
        this.owner = owner;
    }
    
    @Override
    public boolean dispatchMotionEvent(MotionEvent motionEvent) {
        return owner.dispatchGenericMotionEvent(motionEvent);
    }
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return owner.dispatchKeyEvent(event);
    }
}
