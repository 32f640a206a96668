/*
 * Queued request that asks the bound service for an app's details by uuid. The
 * AppDetailsCallbackListener passes the result to the callback, and RequestTask.run turns a
 * RemoteException into a failure.
 */
package tv.zalvetra.console.api;

import android.os.RemoteException;

import tv.zalvetra.console.api.store.AppDetails;
import tv.zalvetra.console.internal.AppDetailsCallbackListener;

class FetchAppDetailsRequest extends RequestTask<AppDetails> {

    final StoreServiceConnection connection;

    final String uuid;

    public FetchAppDetailsRequest(StoreServiceConnection connection, String uuid, ResultCallback<AppDetails> callback) {
        super(callback, "fetching username");
        this.connection = connection;
        this.uuid = uuid;
    }

    @Override
    void execute() throws RemoteException {
        connection.service.getAppDetails(uuid, new AppDetailsCallbackListener(callback));
    }
}
