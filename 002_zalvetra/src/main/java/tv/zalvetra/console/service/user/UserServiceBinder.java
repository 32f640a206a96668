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
    public void subscribeStringListener(String subscription, StringListener relay) {
        service.userApi.requestUsername(service, subscription,
            new StringCallback("OUYAUserService", relay));
    }

    @Override
    public void requestVoid(VoidListener relay) {
        Intent intent = new Intent(service, AuthenticatorBootstrap.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("accountAddListener", new ParcelableBinderWrapper(relay.asBinder()));
        service.startActivity(intent);
    }

    @Deprecated
    @Override
    public void queryApps(String projection, String where, String whereArg, String order,
                          String sort, String id, VoidListener l) {
        queryAppsWithFilters(projection, where, whereArg, order, sort, id, "", l);
    }

    @Override
    public void registerAppListener(CreditCardInfoListener relay) {
        service.userApi.getCreditCardInfo(service,
            new CreditCardCallback("OUYAUserService", relay));
    }

    @Override
    public void requestString(String subscription, VoidListener relay) {
        service.userApi.addLike(service, subscription, new VoidCallback("OUYAUserService", relay));
    }

    @Override
    public void requestVoidWithKey(String key, VoidListener relay) {
        service.userApi.removeLike(service, key, new VoidCallback("OUYAUserService", relay));
    }

    @Override
    public void registerStringListener(StringListener relay) {
        service.userApi.getUserLikes(service, new StringCallback("OUYAUserService", relay));
    }

    @Override
    public void queryAppsWithFilters(String projection, String where, String whereArg, String order, String sort, String id, String filters, VoidListener l) {
        service.userApi.addCreditCard(service, projection, where, whereArg, order, sort, id, filters, l);
    }

    @Override
    public void unsubscribeStringListener(String subscription, StringListener relay) {
        service.userApi.redeemVoucher(service, subscription,
            new StringCallback("OUYAUserService", relay), false);
    }

    @Override
    public void unsubscribeAppListener(String subscription, StringListener relay) {
        service.userApi.redeemVoucher(service, subscription,
            new StringCallback("OUYAUserService", relay), true);
    }

    @Override
    public void unregisterVoidListener(VoidListener relay) {
        service.userApi.uploadLogFiles(service, new VoidCallback("OUYAUserService", relay));
    }
}
