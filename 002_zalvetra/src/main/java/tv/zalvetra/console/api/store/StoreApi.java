package tv.zalvetra.console.api.store;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.util.List;

import tv.zalvetra.accountmanager.AccountHelper;
import tv.zalvetra.console.api.ApiCallback;
import tv.zalvetra.console.api.JsonStringParser;
import tv.zalvetra.console.api.UserInfo;
import tv.zalvetra.console.api.UserInfoHelper;
import tv.zalvetra.console.api.VoidParser;
import tv.zalvetra.console.api.billing.RequestDispatcher;
import tv.zalvetra.console.api.content.CCUpdateRequest;
import tv.zalvetra.console.api.content.CCUploadRequest;
import tv.zalvetra.console.api.content.OuyaMod;
import tv.zalvetra.console.api.tasks.CreateGamerRequest;
import tv.zalvetra.console.api.tasks.CurrentGamerRequest;
import tv.zalvetra.console.api.tasks.GamerConsolesRequest;
import tv.zalvetra.console.api.tasks.UpdateGamerRequest;
import tv.zalvetra.console.config.ConsoleInfo;
import tv.zalvetra.console.http.ApiRequest;
import tv.zalvetra.console.service.StringCallback;

/**
 * Java interface to store requests
 */
public class StoreApi {

    /**
     * Created eagerly at class load, so getInstance never returns null.
     */
    private static StoreApi instance = new StoreApi();

    /**
     * Get the singleton instance of the API
     * 
     * @return the singleton instance
     */
    public static StoreApi getInstance() {
        return instance;
    }

    /**
     * Perform a request with a possibly opaque request object and response class
     * 
     * @param context
     *            The application's environment.
     * @param path
     *            a JSON encoding of the request
     * @param listener
     *            calback for the request status
     * 
     **/
    public void requestPath(
            Context context,
            String path,
            boolean unencrypted,
            ApiCallback<String> listener) {
        // Both branches build the same request from path; only the dispatch differs. When
        // unencrypted is true it goes through the authenticated dispatcher, otherwise through
        // plain executeRequest. Keys besides path in the JSON become URL parameters.
        if (unencrypted) {
            JsonParamsRequest request = new JsonParamsRequest(path);
            RequestDispatcher.executeAuthenticatedRequest(context, request, JsonStringParser.class, listener);
        } else {
            JsonParamsRequest request = new JsonParamsRequest(path);
            RequestDispatcher.executeRequest(context, (ApiRequest) request, JsonStringParser.class, listener);
        }
    }

    /**
     * Perform a request with a possibly opaque request object and response class
     * 
     * @param context
     *            The application's environment.
     * @param path
     *            a JSON encoding of the request
     * @param params
     *            a JSON encoding of the parameters
     * @param listener
     *            calback for the request status
     * 
     **/
    public void requestParams(
            Context context,
            String path,
            String params,
            ApiCallback<String> listener) {
        // Values in params become POST parameters. Malformed JSON in either string gives a request
        // with an empty path.
        JsonMethodRequest request = new JsonMethodRequest(path, params);
        RequestDispatcher.executeAuthenticatedRequest(context, request, JsonStringParser.class, listener);
    }

    /**
     * Perform a request with a possibly opaque request object and response class
     * 
     * @param context
     *            The application's environment.
     * @param path
     *            a JSON encoding of the request
     * @param form
     *            a JSON encoding of the parameters
     * @param listener
     *            calback for the request status
     * 
     **/
    public void requestForm(
            Context context,
            String path,
            String form,
            ApiCallback<String> listener) {
        // Values in form become parameters of an authenticated PUT. Malformed JSON gives an empty
        // path.
        JsonBodyRequest request = new JsonBodyRequest(path, form);
        RequestDispatcher.executeAuthenticatedRequest(context, request, JsonStringParser.class, listener);
    }

    /**
     * Perform a request with a possibly opaque request object and response class
     * 
     * @param context
     *            The application's environment.
     * @param path
     *            a JSON encoding of the request
     * @param headers
     *            a JSON encoding of the headers
     * @param listener
     *            calback for the request status
     * 
     **/
    public void requestHeaders(
            Context context,
            String path,
            String headers,
            ApiCallback<String> listener) {
        // Values in headers become request headers. Malformed JSON gives an empty path.
        JsonHeaderRequest request = new JsonHeaderRequest(path, headers);
        RequestDispatcher.executeAuthenticatedRequest(context, request, JsonStringParser.class, listener);
    }

    /**
     * Retrieve the list of all applications
     * 
     * @param context
     *            The application's environment.
     * @param listener
     *            calback for the request status
     * 
     **/
    public void listApps(Context context, ApiCallback<List<AppDescription>> listener) {
        // Dispatched without authentication, and with no tag, so the path has no query.
        AppsByTagRequest request = new AppsByTagRequest();
        RequestDispatcher.executeRequest(context, request, AppListResponse.class, listener);
    }

    /**
     * Retrieve the list of applications by tag
     * 
     * @param context
     *            The applications environment.
     * @param tag
     *            tag to filter by, or null
     * @param listener
     *            calback for the request status
     * 
     **/
    public void listAppsByTag(Context context, String tag, ApiCallback<List<AppDescription>> listener) {
        // A null tag behaves exactly like listApps.
        AppsByTagRequest request = new AppsByTagRequest(tag);
        RequestDispatcher.executeRequest(context, request, AppListResponse.class, listener);
    }

    /**
     * Retrieve the download link for an application
     * 
     * @param context
     *            The applications environment.
     * @param appId
     *            the application to get the download link for
     * @param listener
     *            calback for the link string
     * 
     **/
    public void getDownloadLink(Context context, String appId, ApiCallback<String> listener) {
        // Dispatched authenticated. The listener receives only the downloadLink string, not the
        // whole app object.
        AppDownloadRequest request = new AppDownloadRequest(appId);
        RequestDispatcher.executeAuthenticatedRequest(context, request, DownloadLinkResponse.class, listener);
    }

    /**
     * Retrieve the application details
     * 
     * @param context
     *            The application's environment.
     * @param appId
     *            the app to get the details for
     * @param listener
     *            calback for the request status
     * 
     **/
    public void getAppDetails(Context context, String appId, ApiCallback<AppDetails> listener) {
        // The console id is read at call time and sent as the console_id header.
        String consoleId = ConsoleInfo.getInstance(context).getConsoleId();
        AppDetailsRequest request = new AppDetailsRequest(appId, consoleId);
        RequestDispatcher.executeAuthenticatedRequest(context, request, AppDetailsResponse.class, listener);
    }

    /**
     * Retrieve the list of all tags
     * 
     * @param context
     *            The application's environment.
     * @param listener
     *            calback for the request status
     * 
     **/
    public void listTags(Context context, ApiCallback<List<Tag>> listener) {
        // Dispatched without authentication.
        TagListRequest request = new TagListRequest();
        RequestDispatcher.executeRequest(context, request, TagListResponse.class, listener);
    }

    /**
     * Retrieve the store section
     * 
     * @param context
     *            The application's environment.
     * @param listener
     *            calback for the request status
     * 
     **/
    public void getStoreSection(Context context, ApiCallback<StoreSection> listener) {
        // Dispatched without authentication. The whole response object is parsed as the section.
        StoreSectionRequest request = new StoreSectionRequest();
        RequestDispatcher.executeRequest(context, request, StoreSectionResponse.class, listener);
    }

    /**
     * Bind a console to a user
     * 
     * @param context
     *            The application's environment.
     * @param listener
     *            calback for the request status
     * 
     **/
    public void registerConsole(Context context, ApiCallback<Void> listener) {
        // Sends the console id from ConsoleInfo. The listener receives no value on success.
        GamerConsolesRequest request = new GamerConsolesRequest(ConsoleInfo.getInstance(context).getConsoleId());
        RequestDispatcher.executeAuthenticatedRequest(context, request, VoidParser.class, listener);
    }

    /**
     * Unbind a console from a user
     * 
     * @param context
     *            The application's environment.
     * @param listener
     *            calback for the request status
     * 
     **/
    public void deregisterConsole(Context context, String consoleId, ApiCallback<Void> listener) {
        // Uses the id passed in, not the one from ConsoleInfo.
        DeregisterConsoleRequest request = new DeregisterConsoleRequest(consoleId);
        RequestDispatcher.executeRequest(context, request, VoidParser.class, listener);
    }

    /**
     * Create a gamer, optionally binding to the current console
     * 
     * @param context
     *            The application's environment.
     * @param userInfo
     *            the user information to send to the server
     * @param bind
     *            passed to the create request; when false the local account is replaced
     * @param listener
     *            calback for the request status
     * 
     **/
    public void saveUser(Context context, UserInfo userInfo, boolean bind, ApiCallback<Void> listener) {
        // The account replacement below runs straight after dispatch and does not depend on the
        // request's outcome.
        CreateGamerRequest request = new CreateGamerRequest(userInfo, bind);
        RequestDispatcher.executeRequest(context, request, VoidParser.class, listener);
        if (!bind) {
            // The account is keyed by username under type tv.ouya.account.v1. Its uuid is stored
            // with an empty bundle.
            Account account = new Account(userInfo.getUsername(), "tv.zalvetra.account.v1");
            AccountHelper.replaceAccount(AccountManager.get(context), account, userInfo.getUuid(),
                    UserInfoHelper.createEmptyBundle());
        }
    }

    /**
     * update the gamer profile
     * 
     * @param context
     *            The application's environment.
     * @param userInfo
     *            the user information to send to the server
     * @param listener
     *            calback for the request status
     * 
     **/
    public void updateUser(Context context, UserInfo userInfo, ApiCallback<Void> listener) {
        UpdateGamerRequest request = new UpdateGamerRequest(userInfo);
        RequestDispatcher.executeAuthenticatedRequest(context, request, VoidParser.class, listener);
    }

    /**
     * confirm the gamer logging in
     * 
     * @param context
     *            The application's environment.
     * @param login
     *            the login to confirm
     * @param listener
     *            calback for the request status
     * 
     **/
    public void confirmLogin(Context context, String login, ApiCallback<Void> listener) {
        // Dispatched without authentication.
        ConfirmationRequest request = new ConfirmationRequest(login);
        RequestDispatcher.executeRequest(context, request, VoidParser.class, listener);
    }

    /**
     * Fetch the locally stored user info, falling back to the server
     * 
     * @param context
     *            The application's environment.
     * @param listener
     *            callback with the userInfo or failure
     * 
     **/
    public void fetchUserInfo(final Context context, final ApiCallback<UserInfo> listener) {
        // Tries the local copy first. On failure or cancel, RefreshUserCallback falls back to
        // fetchGamer, which also saves the server result locally.
        UserInfoHelper.loadUserInfo(context, new RefreshUserCallback(this, listener, context));
    }

    /**
     * Refresh the local settings from the server
     * 
     * @param context
     *            The application's environment.
     * @param listener
     *            callback for the request status
     * 
     **/
    public void fetchGamer(Context context, ApiCallback<UserInfo> listener) {
        // UserInfoCallback forwards the result to listener and then stores it locally.
        CurrentGamerRequest request = new CurrentGamerRequest();
        RequestDispatcher.executeAuthenticatedRequest(
                context,
                request,
                UserInfoResponse.class,
                new UserInfoCallback(this, listener, context));
    }

    /**
     * Retrieve the list of all developed applications
     * 
     * @param context
     *            The application's environment.
     * @param listener
     *            calback for the request status
     * 
     **/
    public void listDeveloperApps(final Context context, final ApiCallback<List<AppDescription>> listener) {
        // Dispatched authenticated. The request sends its token in the URL once setToken has been
        // called.
        DeveloperAppsRequest request = new DeveloperAppsRequest();
        RequestDispatcher.executeAuthenticatedRequest(context, request, AppListResponse.class, listener);
    }

    public void runInBackground(final String url, final StringCallback callback) {
        // A new thread is started on every call; nothing here limits how many run at once.
        new Thread(new BackgroundRunnable(url, callback)).start();
    }

    /**
     * Create a mod
     * 
     * @param context
     * 		The application's environment.
     * @param gameUuid
     * 		The game's id, which the request's path names.
     * @param listener
     * 		calback for the request status
     **/

    public void uploadMod(final Context context,
            String gameUuid,
            final OuyaMod contentInfo,
            final Uri contentUri,
            final Uri screenshotUri,
            String requestUuid,
            String signature,
            final StringCallback listener) {
        // The game's id is passed into the request itself, and the call goes through
        // executeRequest rather than the authenticated variant.
        final CCUploadRequest request;
        try {
            request = new CCUploadRequest(context, gameUuid, contentInfo, contentUri, screenshotUri, requestUuid, signature);
        } catch (IOException e) {
            // 3002: the mod's files could not be read
            listener.fail(3002, e.getMessage());
            return;
        }
        RequestDispatcher.executeRequest(context, request, JsonStringParser.class, listener);
    }

    /**
     * Update a mod
     * 
     * @param context
     * 		The application's environment.
     * @param gameUuid
     * 		The game's id, which the request's path names.
     * @param listener
     * 		calback for the request status
     **/
    public void updateMod(final Context context,
            String gameUuid,
            final OuyaMod contentInfo,
            final Uri contentUri,
            final Uri screenshotUri,
            String requestUuid,
            String signature,
            final StringCallback listener) {
        // Same dispatch as uploadMod: the game's id is given explicitly and executeRequest is used.
        final CCUpdateRequest request;
        try {
            request = new CCUpdateRequest(context, gameUuid, contentInfo, contentUri, screenshotUri, requestUuid, signature);
        } catch (IOException e) {
            // 3002: the mod's files could not be read
            listener.fail(3002, e.getMessage());
            return;
        }
        RequestDispatcher.executeRequest(context, request, JsonStringParser.class, listener);
    }

}
