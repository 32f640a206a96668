/*
 * Queued request that passes a JSON object, serialized in the constructor, and a flag to the
 * service's requestPath call. StoreServiceConnection.sendGetRequest always sets the flag to true,
 * while sendRequest lets callers choose it.
 */
package tv.zalvetra.console.api;

import android.os.RemoteException;

import org.json.JSONObject;

import tv.zalvetra.console.internal.StringCallbackListener;

class GetRequest extends RequestTask<String> {

    final StoreServiceConnection connection;

    private String request;

    private boolean flag;

    public GetRequest(StoreServiceConnection connection, JSONObject request, boolean flag, ResultCallback<String> callback) {
        super(callback, "generic request");
        this.connection = connection;
        this.request = request.toString();
        this.flag = flag;
    }

    @Override
    void execute() throws RemoteException {
        connection.service.requestPath(request, flag, new StringCallbackListener(callback));
    }
}
