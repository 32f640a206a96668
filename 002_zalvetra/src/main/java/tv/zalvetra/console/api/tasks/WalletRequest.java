/*
 * Authenticated GET for the current gamer's wallet.
 */
package tv.zalvetra.console.api.tasks;

import tv.zalvetra.console.http.AuthGetRequest;

public class WalletRequest extends AuthGetRequest {
    @Override
    public String getUrlPath() {
        return PATH;
    }

    private static final String PATH = "/api/v1/wallet";
}
