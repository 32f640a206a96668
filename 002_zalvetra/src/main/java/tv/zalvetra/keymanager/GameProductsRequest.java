/*
 * Authenticated GET of a game's purchasable items, on the same path that GamePurchasesRequest
 * posts to, narrowed by query parameters.
 */
package tv.zalvetra.keymanager;

import java.util.SortedMap;

import tv.zalvetra.console.http.AuthGetRequest;

public class GameProductsRequest extends AuthGetRequest {
    private String gameId;
    private String productType;
    private boolean sendLauncherAgent;
    private boolean testing;

    public GameProductsRequest(String gameId, String productType, boolean testing, boolean sendLauncherAgent) {
        this.gameId = gameId;
        this.productType = productType;
        this.testing = testing;
        this.sendLauncherAgent = sendLauncherAgent;
    }

    @Override
    public String getUrlPath() {
        return "/api/v1/games/" + this.gameId + "/purchases";
    }

    @Override
    public SortedMap<String, String> getUrlParameters() {
        // app_id is always added and repeats the id from the path. product_type is added only when
        // non-null, testing=true only when set, and user_agent=launcher only on request. For
        // example ("g1", null, true, false) adds app_id=g1 and testing=true to the parent's
        // parameters.
        SortedMap<String, String> params = super.getUrlParameters();
        params.put("app_id", this.gameId);
        if (this.productType != null) {
            params.put("product_type", this.productType);
        }
        if (this.testing) {
            params.put("testing", "true");
        }
        if (this.sendLauncherAgent) {
            params.put("user_agent", "launcher");
        }
        return params;
    }

    @Override
    public boolean hasEncryptedContent() {
        return true;
    }
}
