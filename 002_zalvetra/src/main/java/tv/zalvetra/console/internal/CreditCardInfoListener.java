/*
 * Binder callback for a credit card info request: one method delivers the card info, one reports
 * an error code, message and optional extras, and one signals completion.
 */
package tv.zalvetra.console.internal;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

import tv.zalvetra.console.api.CreditCardInfo;

public interface CreditCardInfoListener extends IInterface {
     
    public void onCreditCardInfo(CreditCardInfo creditCardInfo) throws RemoteException;
    public void onError(int errorCode, String message, Bundle optionalData) throws RemoteException;
    public void onComplete() throws RemoteException;
}
