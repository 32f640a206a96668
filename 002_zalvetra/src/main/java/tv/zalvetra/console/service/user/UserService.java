/*
 * Bound service that exposes user account operations through UserServiceBinder, which calls into
 * the shared UserGateway held in userApi.
 */
package tv.zalvetra.console.service.user;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import tv.zalvetra.console.api.UserGateway;
import tv.zalvetra.console.config.Config;
import tv.zalvetra.console.internal.UserServiceDefinitionStub;

public class UserService extends Service {

    UserGateway userApi;

    private final UserServiceDefinitionStub binder;

    public UserService() {
        // Config is reloaded on every construction, before the gateway and the binder are set up.
        Config.reload();
        userApi = UserGateway.getInstance();
        binder = new UserServiceBinder(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

}
