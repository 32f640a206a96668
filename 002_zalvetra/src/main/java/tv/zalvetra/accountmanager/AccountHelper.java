/*
 * Static helpers for the account type "tv.zalvetra.account.v1". They replace the device's account,
 * turn on periodic sync for three content authorities, and exchange an email and password for a
 * session token over HTTP. requestAuthToken is shared by LoginTask and OuyaAccountAuthenticator.
 * Its outcome is a token string, null, or an exception whose type tells callers whether to report
 * a network problem or a login failure.
 */
package tv.zalvetra.accountmanager;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import tv.zalvetra.R;
import tv.zalvetra.console.config.Config;
import tv.zalvetra.console.config.ConsoleInfo;
import tv.zalvetra.console.http.HttpTransport;

public class AccountHelper {

    /**
     * Removes every existing account of the type before adding the new one, so at most one
     * remains; removal is requested asynchronously with no callback. Sync is enabled before the
     * account is added.
     */
    public static void replaceAccount(AccountManager accountManager, Account account, String password,
            Bundle userData) {
        // currently supporting one account on device
        Account[] accounts = accountManager.getAccountsByType("tv.zalvetra.account.v1");
        if (accounts != null) {
            for (Account a : accounts)
                accountManager.removeAccount(a, null, null);
        }
        AccountHelper.enablePeriodicSync(account);
        accountManager.addAccountExplicitly(account, password, userData);
    }

    /**
     * Built from Config on every call, so a reloaded server URL takes effect on the next request.
     */
    private static String getSessionUrl() {
        return Config.getOuyaServerUrl() + "/api/v1/sessions";
    }

    /**
     * The version and theme authorities sync every 30 seconds and metrics every 300.
     */
    public static void enablePeriodicSync(Account account) {
        enableSync(account, "tv.zalvetra.app.version", 30);
        enableSync(account, "tv.zalvetra.app.theme", 30);
        enableSync(account, "tv.zalvetra.metrics", 300);
    }

    /**
     * Marks the account syncable for the authority, lets it sync automatically and adds a periodic
     * sync with an empty extras bundle; periodSeconds goes straight to addPeriodicSync.
     */
    private static void enableSync(Account account, String provider, int periodSeconds) {
        Log.v(TAG, "Enabling periodic updating of [" + provider + "] with period " + periodSeconds);
        ContentResolver.setIsSyncable(account, provider, 1);
        ContentResolver.setSyncAutomatically(account, provider, true);
        ContentResolver.addPeriodicSync(account, provider, new Bundle(), periodSeconds);
    }

    /**
     * Synchronized on the class, so only one token request runs at a time. A 5xx status throws
     * NetworkErrorException, and a 401 throws AuthException 2001 with the invalid_login text. A
     * JSON body with "token" returns that token whatever the status. A non-200 body with "error"
     * throws AuthException built from that object, and a non-JSON body throws IOException. Every
     * other case returns null, for example a 200 with {} or a 403 without an error field.
     */
    public synchronized static String requestAuthToken(Context context, String email, String password)
            throws NetworkErrorException, IOException {
        String result = null;
        HttpClient client = HttpTransport.getClient();
        HttpPost post = new HttpPost(getSessionUrl());
        post.setHeader("X-OUYA-Console-Id", ConsoleInfo.getInstance(context).getConsoleId());
        post.setHeader("X-OUYA-Device", Build.DEVICE);
        List<NameValuePair> vars = new ArrayList<NameValuePair>(2);
        vars.add(new BasicNameValuePair("username", email));
        vars.add(new BasicNameValuePair("password", password));
        post.setEntity(new UrlEncodedFormEntity(vars));
        Log.i(TAG, "Requesting new auth token");
        HttpResponse response = client.execute(post);
        try {
            int statusCode = response.getStatusLine().getStatusCode();
            Log.i(TAG, "Token request response :" + statusCode);
            // Integer division groups the codes by hundreds: 503 / 100 == 5, while 499 / 100 == 4.
            if (statusCode / 100 == 5) {
                throw new NetworkErrorException("Http error: " + statusCode + " - "
                        + response.getStatusLine().getReasonPhrase());
            }
            if (statusCode == 401)
                throw new AuthException(2001,
                                        context.getString(R.string.invalid_login));
            String body = EntityUtils.toString(response.getEntity(), "UTF-8");

            try {
                JSONObject resultObj = new JSONObject(body);
                if (resultObj.has("token"))
                    result = resultObj.getString("token");
                else if (statusCode != 200) {
                    if (resultObj.has("error")) {
                        Log.e(TAG, "Server reported a token issuing error :" + resultObj.getJSONObject("error").toString());
                        throw new AuthException(resultObj.getJSONObject("error"));
                    }
                }
            } catch (JSONException e) {
                throw new IOException("Error parsing token " + body, e);
            }
        } finally {
            // Runs on every path, including when an exception is thrown above, so the response
            // body is always drained.
            if (response.getEntity() != null) {
                response.getEntity().consumeContent();
            }
        }
        return result;
    }

    /**
     * Log tag shared by the messages in this class.
     */
    static private final String TAG = "OUYAAuthenticator";
}
