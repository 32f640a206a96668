/*
 * Negative-button handler for the factory reset dialog; whatever button index arrives, it
 * dismisses the dialog and finishes its host activity.
 */
package tv.zalvetra.console.ui.FactoryReset;

import android.content.DialogInterface;

/**
 * Reacts when the factory reset dialog box is canceled.
 */
class CancelResetListener implements DialogInterface.OnClickListener {
    final FactoryResetDialog owner;

    CancelResetListener(FactoryResetDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.finishActivity();
    }
}
