/*
 * Opens the purchase flow inside a title-less activity. It shows the PIN check dialog first when a
 * PIN hash is stored for "username", and otherwise goes straight to the purchase confirmation.
 * Both dialogs use the tag "dialog".
 */
package tv.zalvetra.console.service.iap.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import tv.zalvetra.accountmanager.AccountService;

public class IapPurchaseActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (AccountService.hasPinHash(this, "username")) {
            new PinCheckDialogFragment()
                .show(getFragmentManager(), "dialog");
        } else {
            new PurchaseConfirmationFragment()
                .show(getFragmentManager(), "dialog");
        }
    }
}
