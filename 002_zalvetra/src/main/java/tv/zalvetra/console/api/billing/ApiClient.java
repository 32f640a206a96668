package tv.zalvetra.console.api.billing;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import tv.zalvetra.console.api.ApiCallback;
import tv.zalvetra.console.api.Product;
import tv.zalvetra.console.api.Purchasable;
import tv.zalvetra.console.config.Config;
import tv.zalvetra.console.config.Logger;
import tv.zalvetra.keymanager.GameProductsRequest;

/**
 * A Singleton class for communicating with the Server through the OUYA SDK
 *
 */
public class ApiClient {
	
    private static final String TAG = ApiClient.class.getSimpleName();

    /**
     * Created once when the class loads; every caller shares this instance.
     */
    private static ApiClient INSTANCE = new ApiClient();

    public static ApiClient getInstance() {
        return INSTANCE;
    }

    /**
     * True when the configured server URL looks like a non-production host. Each check reads
     * Config again, so a changed URL applies on the next call.
     */
    public static boolean isTestEnvironment() {
        String testUrl = Config.getOuyaServerUrl();
        return testUrl.contains("staging")
            || testUrl.contains("rabid")
            || isLocalHost()
            || isNeonMirror();
    }

    /**
     * These are plain substring tests. "127." and "192.168" match anywhere in the URL, while the
     * 10.0. range counts only for https URLs.
     */
    public static boolean isLocalHost() {
        String testUrl = Config.getOuyaServerUrl();
        return testUrl.contains("192.168")
            || testUrl.contains("127.")
            || testUrl.startsWith("https://10.0.")
            || testUrl.contains("ouya.dev");
    }

    public static boolean isNeonMirror() {
        String testUrl = Config.getOuyaServerUrl();
        return testUrl.contains("neon-mirror");
    }

    /**
     * Asynchronously request a list of products.
     * 
     * @param context the context in which the application is running
     * @param developerId your OUYA developer id
     * @param productVersion the product version set on each returned product
     * @param purchasables set of purchasable objects you wish to have returned
     * @param callback your callback handler to return the response from the
     *            server
     */
    public void requestProductList( Context context,
                                    String developerId,
                                    int productVersion,
                                    List<Purchasable> purchasables,
                                    ApiCallback<ArrayList<Product>> callback) {
        Logger.log(TAG, "requesting product list");
        // ProductListResponse.parseBundle throws on a null bundle and copies this value onto every
        // product; a missing key reads as 0.
        Bundle initBundle = new Bundle();
        initBundle.putInt("productVersion", productVersion);
        RequestDispatcher.executeAuthenticatedRequest(context,
                                         new ProductsRequest(developerId, purchasables),
                                         ProductListResponse.class,
                                         initBundle,
                                         callback);
    }

    public void requestReceipts(String developerId, boolean sendAppUuid, boolean sendPreviousPurchases, Context context, ApiCallback<String> callback) {
        Logger.log(TAG, "requesting receipts");
		// No bundle is passed here, and ReceiptResponse.parseBundle ignores its bundle anyway.
		RequestDispatcher.executeAuthenticatedRequest(context,
										new GameProductsRequest(developerId, null, sendAppUuid, sendPreviousPurchases),
										ReceiptResponse.class,
										callback);
    }
    
}
