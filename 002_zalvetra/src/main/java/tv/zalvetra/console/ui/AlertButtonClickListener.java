/*
 * Handles clicks on an AlertDialog's buttons. It matches the clicked view's id to the positive,
 * neutral or negative button and sends a copy of that button's prepared Message if one exists. It
 * then always sends a what = 1 message carrying the dialog to the dialog's handler.
 */
package tv.zalvetra.console.ui;

import android.os.Message;
import android.view.View;

import tv.zalvetra.console.config.Ids;

class AlertButtonClickListener implements View.OnClickListener {
    
    final AlertDialog dialog;
    
    AlertButtonClickListener(AlertDialog dialog) {
        this.dialog = dialog;
    }
    
    @Override
    public void onClick(View v) {
        Message m = null;
        int id = v.getId();
        if (id == Ids.positive_button && dialog.positiveMessage != null) {
            m = dialog.positiveMessage;
        } else if (id == Ids.neutral_button && dialog.neutralMessage != null) {
            m = dialog.neutralMessage;
        } else if (id == Ids.negative_button && dialog.negativeMessage != null) {
            m = dialog.negativeMessage;
        }
        if (m != null) {
            // A copy is sent so the stored template is never queued itself; each click gets a
            // fresh Message, and the button keeps working when pressed again.
            Message.obtain(m).sendToTarget();
        }

        // then send the dialog itself to its handler
        dialog.handler
                .obtainMessage(
                        1,
                        dialog)
                .sendToTarget();
    }
}
