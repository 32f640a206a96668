/*
 * Removes all accounts of one type one at a time. Each removal's AccountRemoveCallback triggers
 * the next by bumping index and calling removeNext.
 */
package tv.zalvetra.console.service.store;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

class AccountRemover {
    final StoreService service;
    private AccountManager accountManager;
    private Account[] accounts;
    int index;

    AccountRemover(StoreService s, Context c) {
        service = s;
        accountManager = AccountManager.get(c);
    }

    void start() {
        // The account list is snapshotted at start, so accounts added during the run are not
        // removed. Calling start again resets the index and takes a fresh list.
        accounts = accountManager.getAccountsByType("tv.zalvetra.account.v1");
        index = 0;
        removeNext();
    }

    final void removeNext() {
        // When index reaches the end, or the list is empty, nothing is scheduled and the chain
        // stops.
        if (index < accounts.length) {
            accountManager.removeAccount(accounts[index], new AccountRemoveCallback(this), null);
        }
    }
}
