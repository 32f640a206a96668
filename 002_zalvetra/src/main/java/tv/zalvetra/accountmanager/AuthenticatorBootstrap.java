/*
 * Starts the add-account flow for the account type. It unwraps a binder passed in the
 * "accountAddListener" extra into a VoidListener. It then calls AccountManager.addAccount with
 * itself as the launching activity, so the sign-in screen starts from here, and with an
 * AccountCallback that receives the outcome together with that listener.
 */
package tv.zalvetra.accountmanager;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import tv.zalvetra.console.internal.VoidListener;
import tv.zalvetra.console.internal.VoidListenerStub;
import tv.zalvetra.console.service.iap.ParcelableBinderWrapper;

public class AuthenticatorBootstrap extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = this.getIntent();
        // Precondition: the launching intent must carry this extra, because getBinder is called on
        // it without a check.
        ParcelableBinderWrapper binderWrapper = intent.getParcelableExtra("accountAddListener");
        VoidListener accountAddListener = VoidListenerStub.asInterface(binderWrapper.getBinder());
        AccountManager accountManager = AccountManager.get(this);
        accountManager.addAccount("tv.zalvetra.account.v1",
                "tv.zalvetra.account.v1", null, Bundle.EMPTY,
                this, new AccountCallback(this, accountAddListener), null);
    }
}
