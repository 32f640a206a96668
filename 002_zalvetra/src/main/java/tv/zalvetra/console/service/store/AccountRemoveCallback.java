/*
 * Continues the chain of account removals in AccountRemover: each finished removal advances the
 * remover's index and asks it to remove the next account.
 */
package tv.zalvetra.console.service.store;

import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;

class AccountRemoveCallback implements AccountManagerCallback<Boolean> {

    final AccountRemover remover;

    AccountRemoveCallback(AccountRemover r) {
        remover = r;
    }

    @Override
    public void run(AccountManagerFuture<Boolean> result) {
        // The outcome in result is not read, so a failed removal still moves on to the next
        // account.
        remover.index++;
        remover.removeNext();
    }
}
