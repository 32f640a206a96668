/*
 * Loads user info locally and falls back to the server. A success passes the UserInfo straight to
 * the caller's callback, while a failure or cancel calls StoreApi.fetchGamer with the same context
 * and callback.
 */
package tv.zalvetra.console.api.store;

import android.content.Context;
import android.os.Bundle;

import tv.zalvetra.console.api.ApiCallback;
import tv.zalvetra.console.api.ResultCallback;
import tv.zalvetra.console.api.UserInfo;

class RefreshUserCallback implements ResultCallback
{
  final StoreApi outer;
  final ApiCallback callback;
  final Context context;

  RefreshUserCallback(StoreApi outer, ApiCallback callback, Context context)
  {
    this.outer = outer;
    this.callback = callback;
    this.context = context;
  }

  @Override
  public void onSuccess(Object result)
  {
    // The result is cast, so anything other than a UserInfo throws ClassCastException here.
    onUserInfo((UserInfo)result);
  }
  
  public void onUserInfo(UserInfo userInfo)
  {
    callback.onSuccess(userInfo);
  }

  @Override
  public void onFailure(int errorCode, String errorMessage, Bundle optionalData) {
    outer.fetchGamer(context, callback);
  }

  @Override
  public void onCancel() {
    outer.fetchGamer(context, callback);
  }
};
