/*
 * Checks on a background thread whether an account of the app's account type exists and, once one
 * does, makes the confirmation dialog load its product. With an account the task returns true and
 * onPostExecute calls loadProduct; with none it starts the add-account flow and returns false,
 * leaving AddAccountCallback to load the product or cancel the purchase.
 */
package tv.zalvetra.console.service.iap.ui;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.AsyncTask;

public class AccountCheckTask extends AsyncTask<Void, Void, Boolean> {
    final PurchaseConfirmationFragment fragment;

    protected AccountCheckTask(PurchaseConfirmationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public Boolean doInBackground(Void... params) {
        return checkAccount(params);
    }

    @Override
    public void onPostExecute(Boolean result) {
        onAccountChecked(result);
    }

    public void onAccountChecked(Boolean success) {
        if (success) {
            fragment.loadProduct();
        }
    }

    public Boolean checkAccount(Void... params) {
        Boolean success = false;
        AccountManager am = AccountManager.get(fragment.getActivity());
        Account[] accounts = am.getAccountsByType("tv.zalvetra.account.v1");
        if (accounts == null || accounts.length == 0) {
            am.addAccount("tv.zalvetra.account.v1", null, null, null, fragment.getActivity(),
                    new AddAccountCallback(this), null);
        } else {
            success = true;
        }
        return success;
    }
}
