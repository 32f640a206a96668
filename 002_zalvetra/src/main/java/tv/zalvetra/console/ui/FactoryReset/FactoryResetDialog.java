/*
 * Confirmation dialog that drives the factory reset. The positive button calls performReset, which
 * clears the in-memory launcher token and asks the store service for developer apps with a
 * ResetCallback. That callback calls sendMasterClear on every outcome. The negative button and a
 * cancel both go through finishActivity, so the host activity closes with the dialog.
 */
package tv.zalvetra.console.ui.FactoryReset;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import tv.zalvetra.R;
import tv.zalvetra.console.api.LauncherIdentity;
import tv.zalvetra.console.api.StoreServiceConnection;
import tv.zalvetra.console.config.ConsoleInfo;
import tv.zalvetra.console.ui.AlertDialogBuilder;
import tv.zalvetra.console.ui.OuyaDialogFragment;

/**
 * The FactoryResetDialog controls the process of factory reseting a device.
 */
public class FactoryResetDialog extends OuyaDialogFragment
{
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(getActivity());

        alertDialogBuilder.setTitle(R.string.confirm_factory_reset_title);
        // Both listeners keep a reference to this fragment and call back into its package-private
        // methods.
        alertDialogBuilder.setPositiveButton(R.string.confirm_factory_reset_ok, new ResetConfirmListener(this));
        alertDialogBuilder.setNegativeButton(R.string.confirm_factory_reset_cancel, new CancelResetListener(this));
        alertDialogBuilder.setMessage(R.string.confirm_factory_reset_message);

        return alertDialogBuilder.create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        finishActivity();
    }

    /**
     * Closes the factory reset activity.
     */
    final void finishActivity() {
        dismiss();
        getActivity().finish();
    }

    /**
     * Executes the factory reset.  This clears the in-memory token and calls the store service; once it answers,
     * a MASTER_CLEAR broadcast is issued.
     * @param context the Context in which the factory reset is running.
     */
    final void performReset(Context context) {
        // delete in-memory only token
        LauncherIdentity.getInstance().setToken(null);

        StoreServiceConnection connection = StoreServiceConnection.getInstance(context);
        try {
            connection.fetchDeveloperApps(ConsoleInfo.getInstance(context).getConsoleId(), new ResetCallback(this, context));
        } finally {
            // The finally releases the connection whether fetchDeveloperApps returns normally or
            // throws.
            connection.release();
        }
    }

    /**
     * Broadcast the MASTER_CLEAR message.
     */
    final void sendMasterClear(Context context) {
        // This android.intent.action.MASTER_CLEAR action differs from the tv.zalvetra action that
        // MasterClearListener checks, so the broadcast does not start this dialog again.
        Intent masterClear = new Intent("android.intent.action.MASTER_CLEAR");
        context.sendBroadcast(masterClear);
    }
}
