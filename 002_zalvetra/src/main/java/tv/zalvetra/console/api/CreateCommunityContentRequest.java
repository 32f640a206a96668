/*
 * Uploads a mod as a queued request. The constructor stores every argument. execute, which
 * StoreServiceConnection runs later, passes them to the service's uploadMod call with the callback
 * wrapped in a StringCallbackListener. A RemoteException from that call becomes a failure in
 * RequestTask.run.
 */
package tv.zalvetra.console.api;

import android.net.Uri;
import android.os.RemoteException;

import tv.zalvetra.console.api.content.OuyaMod;
import tv.zalvetra.console.internal.StringCallbackListener;

class CreateCommunityContentRequest extends RequestTask<String> {

    final StoreServiceConnection connection;

    private String gameUuid;

    private Uri contentUri;

    private Uri screenshotUri;

    private OuyaMod mod;

    private String requestUuid;

    private String signature;

    /**
     * Holds every argument unchanged until the service connects.
     */
    public CreateCommunityContentRequest(StoreServiceConnection connection, String gameUuid, OuyaMod mod, Uri contentUri, Uri screenshotUri, String requestUuid, String signature, ResultCallback<String> callback) {
        super(callback, "create community content");
        this.connection = connection;
        this.gameUuid = gameUuid;
        this.contentUri = contentUri;
        this.screenshotUri = screenshotUri;
        this.mod = mod;
        this.requestUuid = requestUuid;
        this.signature = signature;
    }

    @Override
    void execute() throws RemoteException {
        // service is non-null only once the connection is bound, which is when
        // StoreServiceConnection runs this task, either from enqueue or while draining its queue.
        connection.service.uploadMod(gameUuid, mod, contentUri, screenshotUri, requestUuid, signature, new StringCallbackListener(callback));
    }
}
