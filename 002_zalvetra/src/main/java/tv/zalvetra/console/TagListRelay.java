/*
 * Relays the outcome of a tag-list request to a TagListListener, a binder interface whose calls
 * can throw RemoteException. Success and error pass through with their arguments unchanged.
 * onComplete is delivered as the listener's onCancel. Any RemoteException is logged under the
 * supplied tag and swallowed, so a listener that has gone away never sends an error back into the
 * caller.
 */
package tv.zalvetra.console;

import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import java.util.List;

import tv.zalvetra.console.api.ApiCallback;
import tv.zalvetra.console.api.store.Tag;
import tv.zalvetra.console.internal.TagListListener;

public final class TagListRelay extends ApiCallback<List<Tag>> {

    private final String tag;
    private final TagListListener remote;

    public TagListRelay(String tag, TagListListener remote) {
        this.tag = tag;
        this.remote = remote;
    }

    @Override
    public void onSuccess(List<Tag> tags) {
        try {
            remote.onSuccess(tags);
        } catch (RemoteException e) {
            Log.e(tag, "Error relaying response to application", e);
        }
    }

    @Override
    public void onError(int error, String message, Bundle optionalData) {
        try {
            remote.onFailure(error, message, optionalData);
        } catch (RemoteException e) {
            Log.e(tag, "Error relaying response to application", e);
        }
    }

    @Override
    public void onComplete() {
        try {
            remote.onCancel();
        } catch (RemoteException e) {
            Log.e(tag, "Error relaying response to application", e);
        }
    }
}
