/*
 * Implements the user service binder by forwarding each call to the UserGateway of the owning
 * UserService. The caller's listener is wrapped in a StringCallback, VoidCallback or
 * CreditCardCallback tagged for logging. Adding an account instead launches the
 * AuthenticatorBootstrap activity and hands it the listener's binder. Both credit card methods end
 * in the same gateway call, the older one with an empty zip code.
 */
package tv.zalvetra.console.service.user;

import android.content.Intent;

import tv.zalvetra.accountmanager.AuthenticatorBootstrap;
import tv.zalvetra.console.internal.CreditCardInfoListener;
import tv.zalvetra.console.internal.StringListener;
import tv.zalvetra.console.internal.UserServiceDefinitionStub;
import tv.zalvetra.console.internal.VoidListener;
import tv.zalvetra.console.service.StringCallback;
import tv.zalvetra.console.service.VoidCallback;
import tv.zalvetra.console.service.iap.ParcelableBinderWrapper;

class UserServiceBinder extends UserServiceDefinitionStub {

    final UserService service;

    UserServiceBinder(UserService s) {
        service = s;
    }

    @Override
    public void requestUsername(String deviceId, StringListener relay) {
        service.userApi.requestUsername(service, deviceId,
            new StringCallback("OUYAUserService", relay));
    }

    @Override
    public void addAccount(VoidListener relay) {
        Intent intent = new Intent(service, AuthenticatorBootstrap.class);
        // NEW_TASK is needed to start an activity from a Service context, and SINGLE_TOP reuses an
        // instance that is already on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // The listener's binder is wrapped so it can travel as an intent extra. relay is not
        // called here, leaving the response to the launched activity.
        intent.putExtra("accountAddListener", new ParcelableBinderWrapper(relay.asBinder()));
        service.startActivity(intent);
    }

    @Deprecated
    @Override
    public void addCreditCard(String cardholderName, String email, String cardNumber, String securityCode,
                          String expMonth, String expYear, VoidListener l) {
        // The deprecated form sends an empty string as the zip code.
        addCreditCardWithZipCode(cardholderName, email, cardNumber, securityCode, expMonth, expYear, "", l);
    }

    @Override
    public void getCreditCardInfo(CreditCardInfoListener relay) {
        service.userApi.getCreditCardInfo(service,
            new CreditCardCallback("OUYAUserService", relay));
    }

    @Override
    public void addLike(String key, VoidListener relay) {
        service.userApi.addLike(service, key, new VoidCallback("OUYAUserService", relay));
    }

    @Override
    public void removeLike(String key, VoidListener relay) {
        service.userApi.removeLike(service, key, new VoidCallback("OUYAUserService", relay));
    }

    @Override
    public void getUserLikes(StringListener relay) {
        service.userApi.getUserLikes(service, new StringCallback("OUYAUserService", relay));
    }

    @Override
    public void addCreditCardWithZipCode(String cardholderName, String email, String cardNumber, String securityCode, String expMonth, String expYear, String zipCode, VoidListener l) {
        // The listener l goes to the gateway unwrapped, unlike the other methods, which wrap
        // theirs in a tagged callback.
        service.userApi.addCreditCard(service, cardholderName, email, cardNumber, securityCode, expMonth, expYear, zipCode, l);
    }

    @Override
    public void redeemVoucher(String code, StringListener relay) {
        // The final flag is the only difference between the two voucher methods: false here, true
        // in redeemAndApplyVoucher.
        service.userApi.redeemVoucher(service, code,
            new StringCallback("OUYAUserService", relay), false);
    }

    @Override
    public void redeemAndApplyVoucher(String code, StringListener relay) {
        service.userApi.redeemVoucher(service, code,
            new StringCallback("OUYAUserService", relay), true);
    }

    @Override
    public void uploadLogFiles(VoidListener relay) {
        service.userApi.uploadLogFiles(service, new VoidCallback("OUYAUserService", relay));
    }
}
