/*
 * Dialog key listener that hands each key event to ActivityHelper, together with the dialog's
 * focused view and the fragment's inputHandler. It reports false without dispatching when the
 * dialog is a KeyDispatchDialog or a dispatch is already running.
 */
package tv.zalvetra.console.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

import tv.zalvetra.console.api.ActivityHelper;

// Routes key events through ActivityHelper unless the fragment's dialog is a KeyDispatchDialog.
// The dispatching flag guards against re-entrant dispatch of the same event.
class DialogKeyListener implements DialogInterface.OnKeyListener {
    
    final OuyaDialogFragment dialog;
    
    private boolean dispatching;
    
    DialogKeyListener(OuyaDialogFragment dialog) {
        this.dialog = dialog;
        dispatching = false;
    }
            
    @Override
    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
 
        boolean keyHandled = false;
        
        // A nested onKey call made while ActivityHelper is still handling the outer event returns
        // false instead of dispatching again.
        if( (!(dialog.getDialog() instanceof KeyDispatchDialog)) && (!dispatching) ) {
            dispatching = true;
            keyHandled = ActivityHelper.dispatchKeyEvent(event, dialog.getDialog().getCurrentFocus(), dialog.inputHandler);
            dispatching = false;
        }
        
        return keyHandled;
    }        
}
