/*
 * Queued request that sends two JSON objects as strings to the service's requestHeaders call and
 * reports the string reply to the callback through a StringCallbackListener.
 */
package tv.zalvetra.console.api;

import android.os.RemoteException;

import org.json.JSONObject;

import tv.zalvetra.console.internal.StringCallbackListener;

class DeleteRequest extends RequestTask<String> {

    final StoreServiceConnection connection;

    private String request;

    private String data;

    public DeleteRequest(StoreServiceConnection connection,
            JSONObject request,
            JSONObject data,
            ResultCallback<String> callback) {
        super(callback, "generic delete request");
        this.connection = connection;
        // Both objects are serialized here in the constructor, so later changes to them are not
        // sent, and a null object throws NullPointerException at once.
        this.request = request.toString();
        this.data = data.toString();
    }

    @Override
    void execute() throws RemoteException {
        connection.service.requestHeaders(request, data, new StringCallbackListener(callback));
    }
}
