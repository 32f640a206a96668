package tv.zalvetra.console.api;

import android.net.Uri;
import android.os.RemoteException;

import tv.zalvetra.console.api.content.OuyaMod;
import tv.zalvetra.console.internal.StringCallbackListener;

class UpdateCommunityContentRequest extends RequestTask<String> {

    final StoreServiceConnection connection;

    private String gameUuid;

    private Uri contentUri;

    private Uri screenshotUri;

    private OuyaMod mod;

    private String requestUuid;

    private String signature;

    /**
     * Same argument layout as the create request.
     */
    public UpdateCommunityContentRequest(StoreServiceConnection connection, String gameUuid, OuyaMod mod, Uri contentUri, Uri screenshotUri, String requestUuid, String signature, ResultCallback<String> callback) {
        super(callback, "update community content");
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
        // Sent only once connected; a RemoteException reaches the callback through
        // RequestTask.run.
        connection.service.updateMod(gameUuid, mod, contentUri, screenshotUri, requestUuid, signature, new StringCallbackListener(callback));
    }
}
