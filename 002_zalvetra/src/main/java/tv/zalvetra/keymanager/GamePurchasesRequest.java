/*
 * Authenticated POST that records a purchase for a game, with the purchasable's JSON encrypted
 * into key, iv and blob parameters. It runs the same in-process caller check as
 * DeveloperPurchasesRequest, both when constructed and when executed. It sets three retries and
 * adds a launcher user agent only on request.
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

public class GamePurchasesRequest extends AuthPostRequest {
    private String encryptedPurchase;
    private String gameId;
    private boolean sendLauncherAgent;

    /**
     * Validates in order: a null JSON gives IllegalArgumentException, a null gameId gives
     * NullPointerException, and then comes the pid check. A null purchase itself throws at the
     * first toJsonString call.
     */
    public GamePurchasesRequest(String gameId, Purchasable purchase, boolean sendLauncherAgent) {
        if (purchase.toJsonString() == null) {
            throw new IllegalArgumentException("Purchasable does not contain encrypted JSON");
        } else if (gameId == null) {
            throw new NullPointerException("gameId cannot be null.");
        } else {
            // Only callers inside this process are allowed
            try {
                int callingPid = Binder.getCallingPid();
                int pid = ReflectionUtils.getMyPid();
                if (callingPid != pid) {
                    throw new IllegalAccessException();
                }
            } catch (Exception nfnse) {
                throw new RuntimeException(nfnse);
            }
            // Sets the retry count inherited from the request base class to 3.
            this.mRetries = 3;
            this.gameId = gameId;
            this.sendLauncherAgent = sendLauncherAgent;
            this.encryptedPurchase = purchase.toJsonString();
        }
    }

    @Override
    public String getUrlPath() {
        return "/api/v1/games/" + this.gameId + "/purchases";
    }

    @Override
    public String getRequestBody() {
        try {
            // Rebuilt on every call. Encryption failures are rethrown as RuntimeException, so
            // getRequestBody keeps its unchecked signature.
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
        if (this.sendLauncherAgent) {
            params.put("user_agent", "launcher");
        }
        return params;
    }

    @Override
    public boolean hasEncryptedContent() {
        return true;
    }

    @Override
    public HttpResult execute(HttpTransport transport) throws URISyntaxException {
        try {
            // The caller check runs again before sending, so a pid from another process aborts the
            // request with a RuntimeException even after successful construction.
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
