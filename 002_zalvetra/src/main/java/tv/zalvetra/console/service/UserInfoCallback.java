/*
 * Relays the result of a UserInfo request to a UserInfoListener: the user object goes to
 * onSuccess, an error to onFailure and completion to onCancel. A failure to reach the listener
 * surfaces as RemoteException, which is logged with the tag and then dropped.
 */
package tv.zalvetra.console.service;

import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import tv.zalvetra.console.api.ApiCallback;
import tv.zalvetra.console.api.UserInfo;
import tv.zalvetra.console.internal.UserInfoListener;

public final class UserInfoCallback extends ApiCallback<UserInfo> {
    private final String tag;
    private final UserInfoListener listener;

    /**
     * The tag is used only as the log tag for relay failures.
     */
    public UserInfoCallback(String tag, UserInfoListener listener) {
        this.tag = tag;
        this.listener = listener;
    }

    @Override
    public void onSuccess(UserInfo user) {
        try {
            listener.onSuccess(user);
        } catch (RemoteException e) {
            Log.e(tag, "Error relaying response to application", e);
        }
    }

    /**
     * With a null listener this call does nothing.
     */
    @Override
    public void onError(int errorNum, String errorMessage, Bundle details) {
        try {
            if(listener != null) {
                listener.onFailure(errorNum, errorMessage, details);
            }
        } catch (RemoteException e) {
            Log.e(tag, "Error relaying response to application", e);
        }
    }

    @Override
    public void onComplete() {
        try {
            if(listener != null) {
                listener.onCancel();
            }
        } catch (RemoteException e) {
            Log.e(tag, "Error relaying response to application", e);
        }
    }
}
