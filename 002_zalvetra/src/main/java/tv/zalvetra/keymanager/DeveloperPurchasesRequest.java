/*
 * Authenticated POST that sends a purchase to a developer's purchases endpoint with its JSON
 * encrypted. Both construction and execution check that the caller is in the same process, and the
 * body is encrypted each time it is built.
 */
package tv.zalvetra.keymanager;

import android.os.Binder;

import java.net.URISyntaxException;
import java.util.SortedMap;

import tv.zalvetra.util.ReflectionUtils;
import tv.zalvetra.console.api.Purchasable;
import tv.zalvetra.console.http.AuthPostRequest;
import tv.zalvetra.console.http.HttpResult;
import tv.zalvetra.console.http.HttpTransport;

public class DeveloperPurchasesRequest extends AuthPostRequest {
    private String developerId;
    private String encryptedPurchase;

    public DeveloperPurchasesRequest(String developerId, Purchasable purchasable) {
        // Only callers inside this process are allowed
        try {
            // Outside an incoming binder call, getCallingPid returns this process's own pid, so
            // in-process use passes. Any other pid throws IllegalAccessException, and that
            // exception, or any failure of getMyPid, surfaces as a RuntimeException.
            int callingPid = Binder.getCallingPid();
            int pid = ReflectionUtils.getMyPid();
            if (callingPid != pid) {
                throw new IllegalAccessException();
            }
        } catch (Exception nsme) {
            throw new RuntimeException(nsme);
        }
        this.developerId = developerId;
        // Stores the purchasable's JSON string; encryption happens only in getRequestBody.
        this.encryptedPurchase = purchasable.toJsonString();
    }

    @Override
    public String getUrlPath() {
        return "/api/v1/developers/" + this.developerId + "/purchases";
    }

    @Override
    public String getRequestBody() {
        try {
            // Encryption runs on every call. Its key, iv and blob become form parameters before
            // the parent serializes the body, and any failure is rethrown unchecked.
            EncryptedPayload encrypted = EncryptionHelper.encrypt(this.encryptedPurchase);
            addParameter("key", encrypted.getKey());
            addParameter("iv", encrypted.getIv());
            addParameter("blob", encrypted.getBlob());
        } catch (Exception nsme) {
            throw new RuntimeException(nsme);
        }
        return super.getRequestBody();
    }

    @Override
    public SortedMap<String, String> getUrlParameters() {
        SortedMap<String, String> params = super.getUrlParameters();
        params.put("user_agent", "launcher");
        return params;
    }

    @Override
    public boolean hasEncryptedContent() {
        return true;
    }

    @Override
    public HttpResult execute(HttpTransport transport) throws URISyntaxException {
        try {
            // Checked again at send time, so a request built in-process still fails if it is
            // executed while serving another process's binder call.
            int callingPid = Binder.getCallingPid();
            int pid = ReflectionUtils.getMyPid();
            if (callingPid != pid) {
                throw new IllegalAccessException();
            }
        } catch (Exception nsme) {
            throw new RuntimeException(nsme);
        }
        return super.execute(transport);
    }
}
