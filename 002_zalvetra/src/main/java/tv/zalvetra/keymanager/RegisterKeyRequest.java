/*
 * Authenticated PUT that uploads the PEM public key together with the account's username and
 * password as gamer[...] form parameters. Like the purchase requests, it refuses construction or
 * execution from another process, and it asks for three retries.
 */
package tv.zalvetra.keymanager;

import android.os.Binder;

import java.net.URISyntaxException;

import tv.zalvetra.util.ReflectionUtils;
import tv.zalvetra.console.http.AuthPutRequest;
import tv.zalvetra.console.http.HttpResult;
import tv.zalvetra.console.http.HttpTransport;

class RegisterKeyRequest extends AuthPutRequest {
    private String key;
    private String password;
    private String username;

    public RegisterKeyRequest(String username, String password, String key) {
        // Only callers inside this process are allowed
        try {
            // Outside an incoming binder call, getCallingPid returns this process's own pid, so
            // construction from within the process passes. A foreign pid throws
            // IllegalAccessException wrapped in a RuntimeException.
            int callingPid = Binder.getCallingPid();
            int pid = ReflectionUtils.getMyPid();
            if (callingPid != pid) {
                throw new IllegalAccessException();
            }
        } catch (Exception nfnse) {
            throw new RuntimeException(nfnse);
        }
        this.username = username;
        this.password = password;
        this.key = key;
    }

    @Override
    public int getRetries() {
        return 3;
    }

    @Override
    public String getUrlPath() {
        return "/api/v1/gamers/key";
    }

    @Override
    public String getRequestBody() {
        // The parameters are added each time the body is built, then serialized by the parent
        // class.
        addParameter("gamer[username]", this.username);
        addParameter("gamer[password]", this.password);
        addParameter("gamer[key]", this.key);
        return super.getRequestBody();
    }

    @Override
    public HttpResult execute(HttpTransport transport) throws URISyntaxException {
        try {
            int callingPid = Binder.getCallingPid();
            int pid = ReflectionUtils.getMyPid();
            if (callingPid != pid) {
                throw new IllegalAccessException();
            }
        } catch (Exception nfnse) {
            throw new RuntimeException(nfnse);
        }
        return super.execute(transport);
    }
}
