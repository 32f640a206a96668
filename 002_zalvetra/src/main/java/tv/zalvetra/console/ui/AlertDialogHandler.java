/*
 * Dispatches dialog messages by their what code; msg.obj must be a button listener for the three
 * button codes and a DialogInterface for code 1.
 */
package tv.zalvetra.console.ui;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

/**
 * Runs an AlertDialog's button messages on the thread that made the dialog: a button's listener
 * for the BUTTON_* codes, and dismissal of the dialog for code 1.
 */
class AlertDialogHandler extends Handler {
    private final AlertDialog dialog;

    AlertDialogHandler(AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void handleMessage(Message msg) {
        // The BUTTON_* constants are negative, so code 1 never collides with them; any other code
        // is ignored.
        switch (msg.what) {
        case DialogInterface.BUTTON_POSITIVE:
        case DialogInterface.BUTTON_NEGATIVE:
        case DialogInterface.BUTTON_NEUTRAL:
            ((DialogInterface.OnClickListener) msg.obj).onClick(dialog, msg.what);
            break;
        case 1:
            ((DialogInterface) msg.obj).dismiss();
            break;
        }
    }
}
