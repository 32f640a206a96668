/*
 * Queued request that passes the developer id to the service's deregisterConsole call. Its result
 * type is Void, delivered to the callback through a VoidCallbackListener.
 */
package tv.zalvetra.console.api;

import android.os.RemoteException;

import tv.zalvetra.console.internal.VoidCallbackListener;

class FetchDeveloperAppsRequest extends RequestTask<Void> {

    final StoreServiceConnection connection;

    private String developerId;

    public FetchDeveloperAppsRequest(StoreServiceConnection connection, String developerId, ResultCallback<Void> callback) {
        super(callback, "fetching developer apps list");
        this.connection = connection;
        this.developerId = developerId;
    }

    @Override
    void execute() throws RemoteException {
        connection.service.deregisterConsole(developerId, new VoidCallbackListener(callback));
    }
}
