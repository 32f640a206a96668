/*
 * Wraps a caller's callback for the server gamer fetch, passing on errors and completion unchanged
 * and also saving a successful UserInfo locally.
 */
package tv.zalvetra.console.api.store;

import android.content.Context;
import android.os.Bundle;

import tv.zalvetra.console.api.ApiCallback;
import tv.zalvetra.console.api.UserInfo;
import tv.zalvetra.console.api.UserInfoHelper;

class UserInfoCallback extends ApiCallback<UserInfo>
{
  final StoreApi outer;
  final ApiCallback callback;
  final Context context;

  UserInfoCallback(StoreApi outer, ApiCallback callback, Context context)
  {
    this.outer = outer;
    this.callback = callback;
    this.context = context;
  }

  @Override
  public void onSuccess(UserInfo userInfo)
  {
    // The caller is told of the result before the save, so it has the result even if saving then
    // fails.
    callback.onSuccess(userInfo);
    UserInfoHelper.saveUserInfo(context, userInfo);
  }
  
  @Override
  public void onError(int code, String errorMessage, Bundle optionalData)
  {
    callback.onError(code, errorMessage, optionalData);
  }

  @Override
  public void onComplete()
  {
    callback.onComplete();
  }
};
