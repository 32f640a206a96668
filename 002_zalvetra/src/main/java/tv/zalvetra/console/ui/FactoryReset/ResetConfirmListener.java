/*
 * Positive-button handler that starts the reset with the dialog's host activity as Context;
 * ResetCallback later sends the master clear broadcast through that same context.
 */
package tv.zalvetra.console.ui.FactoryReset;

import android.content.DialogInterface;

/**
 * Initiates the factory reset process when the positive button on the FactoryResetDialog is pressed by the user.
 */
class ResetConfirmListener implements DialogInterface.OnClickListener {
    final FactoryResetDialog owner;

    ResetConfirmListener(FactoryResetDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.performReset(owner.getActivity());
    }
}
