/*
 * Sends the purchase request on a background thread and leaves the answer to KeyCallback, which
 * later dismisses the given dialog. The request is built from the ids and purchasable that the
 * purchase fragment read from the activity's intent.
 */
package tv.zalvetra.console.service.iap.ui;

import android.app.DialogFragment;
import android.os.AsyncTask;

import tv.zalvetra.console.api.ApiCallback;
import tv.zalvetra.console.api.billing.RequestDispatcher;
import tv.zalvetra.keymanager.DeveloperPurchasesRequest;
import tv.zalvetra.keymanager.GamePurchasesRequest;

public final class KeyFetchTask extends AsyncTask<Void, Void, Void> {
    DialogFragment dialog;
    /**
     * Created before the constructor body runs, but KeyCallback only keeps the task and reads
     * fragment and dialog when the answer arrives, by which time both are set.
     */
    private ApiCallback<String> keyCallback = new KeyCallback(this);
    final PurchaseDialogFragment fragment;

    @Override
    protected Void doInBackground(Void... params) {
        return fetchKeys(params);
    }

    public KeyFetchTask(PurchaseDialogFragment fragment, DialogFragment dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    protected Void fetchKeys(Void... params) {
        // prefer the game id; fall back to the developer id
        if (fragment.gameId != null) {
            RequestDispatcher.executeAuthenticatedRequest(fragment.getActivity(), new GamePurchasesRequest(
                    fragment.gameId, fragment.purchasable, fragment.fromLauncher),
                    PurchaseResultHandler.class, keyCallback);
        } else if (fragment.developerId != null) {
            RequestDispatcher.executeAuthenticatedRequest(fragment.getActivity(), new DeveloperPurchasesRequest(
                    fragment.developerId, fragment.purchasable), PurchaseResultHandler.class,
                    keyCallback);
        }
        // When neither id is set no request is sent, so KeyCallback is never called and the dialog
        // is left as it is.
        return null;
    }
}
