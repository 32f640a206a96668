/*
 * Relays the outcome of a credit card info request to a CreditCardInfoListener in the calling app.
 * Success maps to onCreditCardInfo, errors to onError and completion to onComplete.
 */
package tv.zalvetra.console.service.user;

import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import tv.zalvetra.console.api.ApiCallback;
import tv.zalvetra.console.api.CreditCardInfo;
import tv.zalvetra.console.internal.CreditCardInfoListener;

public class CreditCardCallback extends ApiCallback<CreditCardInfo> {
    private final String tag;
    private final CreditCardInfoListener relay;

    public CreditCardCallback(String tag, CreditCardInfoListener relay) {
        this.tag = tag;
        this.relay = relay;
    }

    @Override
    public void onSuccess(CreditCardInfo result) {
        try {
            relay.onCreditCardInfo(result);
        } catch (RemoteException e) {
            Log.e(tag, "Error relaying response to application", e);
        }
    }

    @Override
    public void onError(int responseCode, String errorMessage, Bundle optionalData) {
        try {
            relay.onError(responseCode, errorMessage, optionalData);
        } catch (RemoteException e) {
            Log.e(tag, "Error relaying response to application", e);
        }
    }

    @Override
    public void onComplete() {
        try {
            relay.onComplete();
        } catch (RemoteException e) {
            Log.e(tag, "Error relaying response to application", e);
        }
    }
}
