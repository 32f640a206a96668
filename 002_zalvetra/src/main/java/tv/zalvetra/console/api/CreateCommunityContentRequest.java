package tv.zalvetra.console.api;

import android.net.Uri;
import android.os.RemoteException;

import tv.zalvetra.console.api.content.OuyaMod;
import tv.zalvetra.console.internal.StringCallbackListener;

class CreateCommunityContentRequest extends RequestTask<String> {

    final StoreServiceConnection connection;

    private String uuid;

    private Uri iconUri;

    private Uri bannerUri;

    private OuyaMod mod;

    private String title;

    private String summary;

    /**
     * Holds every argument unchanged until the service connects; summary receives the caller's
     * description text.
     */
    public CreateCommunityContentRequest(StoreServiceConnection connection, String uuid, OuyaMod mod, Uri iconUri, Uri bannerUri, String title, String summary, ResultCallback<String> callback) {
        super(callback, "create community content");
        this.connection = connection;
        this.uuid = uuid;
        this.iconUri = iconUri;
        this.bannerUri = bannerUri;
        this.mod = mod;
        this.title = title;
        this.summary = summary;
    }

    @Override
    void execute() throws RemoteException {
        // A RemoteException here is reported to the callback by RequestTask.run.
        connection.service.uploadMod(uuid, mod, iconUri, bannerUri, title, summary, new StringCallbackListener(callback));
    }
}
