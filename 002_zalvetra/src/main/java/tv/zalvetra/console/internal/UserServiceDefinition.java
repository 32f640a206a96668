/*
 * User-account operations called across Binder: account creation, credit cards, likes, vouchers,
 * usernames and log uploads. No method returns a value; each takes a listener through which the
 * outcome arrives later, and none declares RemoteException.
 */
package tv.zalvetra.console.internal;

import android.os.IInterface;

public interface UserServiceDefinition extends IInterface {
    /**
     * The card's fields all travel as strings, including the expiry month and year.
     */
    public void addCreditCard(java.lang.String cardholderName, java.lang.String email, java.lang.String cardNumber, java.lang.String securityCode, java.lang.String expMonth, java.lang.String expYear, VoidListener pListener);

    public void getUserLikes(StringListener pListener);

    /**
     * Takes the same arguments as addCreditCard, with a zip code added just before the listener.
     */
    public void addCreditCardWithZipCode(java.lang.String cardholderName, java.lang.String email, java.lang.String cardNumber, java.lang.String securityCode, java.lang.String expMonth, java.lang.String expYear, java.lang.String zipCode, VoidListener pListener);

    /**
     * The device identifier goes in, and the answer comes back as a string on the listener.
     */
    public void requestUsername(java.lang.String deviceId, StringListener pListener);

    public void redeemVoucher(java.lang.String code, StringListener pListener);

    public void removeLike(java.lang.String key, VoidListener pListener);

    public void addAccount(VoidListener pListener);

    public void addLike(java.lang.String key, VoidListener pListener);

    public void redeemAndApplyVoucher(java.lang.String code, StringListener pListener);

    public void getCreditCardInfo(CreditCardInfoListener pListener);

    public void uploadLogFiles(VoidListener pListener);
}
