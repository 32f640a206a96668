/*
 * Replaces AccountManager.addAccount in tests with a synchronous imitation of the platform flow.
 * The authenticator service is found by resolving the AccountAuthenticator action within this
 * package, then created, bound, and asked through IAccountAuthenticator. The Future passed in as
 * the response collects the answer: an intent keeps it pending, while a result or error completes
 * it.
 */
package tv.zalvetra;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAccountManager;

/**
 * AccountManager.addAccount as the platform runs it, which Robolectric leaves out: it binds the
 * authenticator service that the manifest declares, asks it to add the account, launches the
 * activity it answers with from the caller's activity, and completes when that activity finishes.
 */
@Implements(AccountManager.class)
public class PlatformAddAccount extends ShadowAccountManager {

    @Implementation
    @Override
    protected AccountManagerFuture<Bundle> addAccount(String accountType, String authTokenType,
            String[] requiredFeatures, Bundle options, Activity activity,
            AccountManagerCallback<Bundle> callback, Handler handler) {
        // The future exists before any binding so that every failure below can be reported through
        // it instead of escaping.
        Future future = new Future(activity, callback, handler);
        try {
            Application app = RuntimeEnvironment.getApplication();
            shadowOf(app).grantPermissions("android.permission.ACCOUNT_MANAGER");
            Intent bind = new Intent("android.accounts.AccountAuthenticator").setPackage(app.getPackageName());
            ResolveInfo info = app.getPackageManager().resolveService(bind, 0);
            @SuppressWarnings("unchecked")
            Class<? extends Service> service = (Class<? extends Service>) Class.forName(info.serviceInfo.name);
            IBinder binder = Robolectric.buildService(service, bind).create().get().onBind(bind);
            IAccountAuthenticator.Stub.asInterface(binder)
                    .addAccount(future, accountType, authTokenType, requiredFeatures, options);
        } catch (Exception e) {
            // Every failure, including a missing service, becomes ERROR_CODE_REMOTE_EXCEPTION,
            // which onError turns into AuthenticatorException.
            future.onError(AccountManager.ERROR_CODE_REMOTE_EXCEPTION, e.toString());
        }
        return future;
    }

    /**
     * Serves both as the response the authenticator writes to and as the future the caller reads.
     * isDone turns true once either result or error is set.
     */
    static class Future extends IAccountAuthenticatorResponse.Stub implements AccountManagerFuture<Bundle> {
        private final Activity activity;
        private final AccountManagerCallback<Bundle> callback;
        private final Handler handler;
        private Bundle result;
        private Exception error;

        Future(Activity activity, AccountManagerCallback<Bundle> callback, Handler handler) {
            this.activity = activity;
            this.callback = callback;
            // Without a handler, the callback is posted to the main looper, which tests drain by
            // idling it.
            this.handler = handler != null ? handler : new Handler(Looper.getMainLooper());
        }

        @Override
        public void onResult(Bundle value) {
            // KEY_INTENT asks for user interaction. When there is an activity to launch from, the
            // intent is started and the future stays pending, which is how the sign-in screen
            // opens. Without an activity, the bundle is stored as the final result.
            Intent intent = value.getParcelable(AccountManager.KEY_INTENT);
            if (intent != null && activity != null) {
                activity.startActivity(intent);
                return;
            }
            result = value;
            done();
        }

        @Override
        public void onRequestContinued() {
        }

        @Override
        public void onError(int code, String message) {
            // Only ERROR_CODE_CANCELED becomes OperationCanceledException. Every other code
            // becomes AuthenticatorException, which the cast in getResult relies on.
            error = code == AccountManager.ERROR_CODE_CANCELED
                    ? new OperationCanceledException(message) : new AuthenticatorException(message);
            done();
        }

        private void done() {
            // With no callback, completion shows only through isDone and getResult, and nothing is
            // posted.
            if (callback != null) {
                final AccountManagerFuture<Bundle> self = this;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.run(self);
                    }
                });
            }
        }

        @Override
        public Bundle getResult() throws OperationCanceledException, AuthenticatorException {
            // Never blocks: before completion it returns null rather than waiting.
            if (error instanceof OperationCanceledException) {
                throw (OperationCanceledException) error;
            }
            if (error != null) {
                throw (AuthenticatorException) error;
            }
            return result;
        }

        @Override
        public Bundle getResult(long timeout, TimeUnit unit) throws OperationCanceledException, AuthenticatorException {
            return getResult();
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            // Cancellation is not supported: cancel always returns false, and isCancelled always
            // reports false.
            return false;
        }

        @Override
        public boolean isCancelled() {
            return false;
        }

        @Override
        public boolean isDone() {
            return result != null || error != null;
        }
    }
}
