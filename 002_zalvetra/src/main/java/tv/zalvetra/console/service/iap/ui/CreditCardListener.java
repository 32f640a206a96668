/*
 * Receives the user's credit card lookup and keeps the result in the activity's intent under
 * CREDIT_CARD_INFO, where the failure dialog reads it; on an error the old value is removed so no
 * stale card is shown. Each outcome then calls the fragment's onPaymentUpdated hook.
 */
package tv.zalvetra.console.service.iap.ui;

import android.content.Intent;
import android.os.Bundle;

import tv.zalvetra.console.api.ApiCallback;
import tv.zalvetra.console.api.CreditCardInfo;

class CreditCardListener extends ApiCallback<CreditCardInfo> {
    final PurchaseDialogFragment fragment;
    final Intent intent;

    CreditCardListener(PurchaseDialogFragment fragment, Intent intent) {
        this.fragment = fragment;
        this.intent = intent;
    }

    @Override
    public void onSuccess(CreditCardInfo result) {
        intent.putExtra("CREDIT_CARD_INFO", result);
        fragment.onPaymentUpdated();
    }

    @Override
    public void onError(int errorCode, String errorMessage, Bundle optionalData) {
        intent.removeExtra("CREDIT_CARD_INFO");
        fragment.onPaymentUpdated();
    }

    @Override
    public void onComplete() {
        fragment.onPaymentUpdated();
    }
}
