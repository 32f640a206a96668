/*
 * Routes input to the fragment's dialog and, when the dialog leaves a D-pad key press unhandled,
 * moves focus itself. Motion events go straight to the dialog. Key events are offered to the
 * dialog first, and only then fall back to a focus search from the currently focused view.
 */
package tv.zalvetra.console.ui;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import tv.zalvetra.console.api.InputEventHandler;

class DialogInputDispatcher implements InputEventHandler {

    final OuyaDialogFragment dialog;

    DialogInputDispatcher(OuyaDialogFragment dialog) {
        this.dialog = dialog;
    }
    
    @Override
    public boolean dispatchMotionEvent(MotionEvent event) {
        return this.dialog.getDialog().dispatchGenericMotionEvent(event);
    }
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        
        // Stays false unless the dialog consumes the event or the fallback focus move succeeds.
        boolean consumed;
        
        Dialog dialog = this.dialog.getDialog();
        consumed = dialog.dispatchKeyEvent(event);
        if(!consumed) {
            // Only move focus on key down
            if(event.getAction() == KeyEvent.ACTION_DOWN) {
                
                View currentView = dialog.getCurrentFocus();
                
                // -1 marks a key that is not one of the four D-pad directions, which skips the
                // focus move.
                int keyDirection = -1;
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_DPAD_UP:
                        keyDirection = View.FOCUS_UP;
                        break;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        keyDirection = View.FOCUS_DOWN;
                        break;
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        keyDirection = View.FOCUS_LEFT;
                        break;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        keyDirection = View.FOCUS_RIGHT;
                        break;
                }
                
                // With no focused view there is nothing to search from, so the event is reported
                // unconsumed.
                if((keyDirection != -1) && (currentView != null)) {
                
                    // Try to move focus via the focusSearch() method...
                    View nextView = currentView.focusSearch(keyDirection);
                    if(nextView != null) {
                        // The result of requestFocus becomes the return value, so a D-pad press
                        // counts as handled only when focus actually moved; when focusSearch finds
                        // nothing, consumed stays false.
                        consumed = nextView.requestFocus(keyDirection);
                    }
                }
            }
        }
        
        return consumed;
    }    
}
