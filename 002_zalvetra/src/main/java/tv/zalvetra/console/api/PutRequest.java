/*
 * Queued request that sends two JSON objects, both serialized when constructed, to the service's
 * requestForm call. The string reply goes to the callback through a StringCallbackListener, and a
 * null object fails in the constructor with NullPointerException.
 */
package tv.zalvetra.console.api;

import android.os.RemoteException;

import org.json.JSONObject;

import tv.zalvetra.console.internal.StringCallbackListener;

class PutRequest extends RequestTask<String> {

    final StoreServiceConnection connection;

    private String request;

    private String data;

    public PutRequest(StoreServiceConnection connection, JSONObject request, JSONObject data, ResultCallback<String> callback) {
        super(callback, "generic put request");
        this.connection = connection;
        this.request = request.toString();
        this.data = data.toString();
    }

    @Override
    void execute() throws RemoteException {
        connection.service.requestForm(request, data, new StringCallbackListener(callback));
    }
}
