/*
 * Entry point for sending API requests. A plain request gets the configured server URL as its base
 * and is handed to the http-layer dispatcher together with an ApiResponseHandler that applies the
 * parser class and extras. An authenticated request is first checked for an account of the fixed
 * type. The caller's callback is then wrapped in a RetryingCallback and the request in an
 * AuthenticatedRequest, which goes on the shared queue; once a token is obtained,
 * AuthTokenCallback calls executeRequest.
 */
package tv.zalvetra.console.api.billing;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;

import tv.zalvetra.R;
import tv.zalvetra.connection.ConnectionManager;
import tv.zalvetra.console.api.ApiCallback;
import tv.zalvetra.console.api.ApiResponseHandler;
import tv.zalvetra.console.api.ResponseParser;
import tv.zalvetra.console.config.Config;
import tv.zalvetra.console.http.ApiRequest;
import tv.zalvetra.console.http.TokenAware;

public class RequestDispatcher {

    final static String TAG = RequestDispatcher.class.getSimpleName();
    /**
     * One static queue shared by every authenticated request, and also used by the retry callbacks
     * to re-queue requests.
     */
    final static ConnectionManager requestQueue = new ConnectionManager();

    public static <C> void executeRequest(
            Context context,
            ApiRequest request,
            Class<? extends ResponseParser<C>> responseClass,
            ApiCallback<C> callback ) {
        executeRequest(context, request, responseClass, null, callback);
    }

    public static <C> void executeRequest(
            Context context,
            ApiRequest request,
            Class<? extends ResponseParser<C>> responseClass,
            Bundle extra,
            ApiCallback<C> callback ) {
        // The base URL is read from Config on every call, so a changed server URL applies to the
        // next request.
        request.setBaseUrl(Config.getOuyaServerUrl());
        tv.zalvetra.console.http.RequestDispatcher.getInstance().executeTask(
                context, request, new ApiResponseHandler<C>(callback, responseClass, extra));
    }

    public static <C> void executeAuthenticatedRequest(
            Context context,
            TokenAware request,
            Class<? extends ResponseParser<C>> responseClass,
            ApiCallback<C> callback ) {
        executeAuthenticatedRequest(context, request, responseClass, null, callback);
    }

    public static <C> void executeAuthenticatedRequest(
            Context context,
            TokenAware request,
            Class<? extends ResponseParser<C>> responseClass,
            Bundle extra,
            ApiCallback<C> callback) {
        AccountManager accounts = AccountManager.get(context);
        Account[] available = accounts.getAccountsByType("tv.zalvetra.account.v1");

        // fail if no account
        if (available == null || available.length == 0) {
            // Without an account the caller fails at once and nothing is queued.
            callback.fail(2000, context.getResources().getString(R.string.no_account));
        } else {
            // Wrapping the caller's callback lets errors 1000, 2001 and 9000 trigger
            // reauthentication or key regeneration before the caller sees them.
            RetryingCallback<C> retryCallback = new RetryingCallback<C>(context, callback);
            AuthenticatedRequest<C> authRequest =
                new AuthenticatedRequest<C>(context, request, responseClass, extra, retryCallback);
            requestQueue.connect(context, authRequest);
        }
    }

}
