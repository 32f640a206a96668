/*
 * Parses a product-list response into Product objects, stamping each one with the product version
 * from the initialization bundle and with the currency and developer name shared by the whole
 * response. parseBundle has to run before parseJson for the version to be applied; otherwise every
 * product gets 0.
 */
package tv.zalvetra.console.api.billing;

import android.os.Bundle;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.zalvetra.console.api.Product;
import tv.zalvetra.console.api.ResponseParser;

public class ProductListResponse implements ResponseParser<ArrayList<Product>> {
    /**
     * Stays null until parseJson succeeds, so getResult returns null before then.
     */
    ArrayList<Product> products;
    int productVersion;

    @Override
    public ArrayList<Product> getResult() {
        return getProducts();
    }
    
    @Override
    public void parseBundle(Bundle extra) {
        // ApiClient.requestProductList always passes a bundle holding "productVersion"; the
        // overloads without extras would reach this exception.
        if (extra == null) {
            throw new RuntimeException("Missing initialization bundle");
        }
        // A bundle without the key yields 0.
        productVersion = extra.getInt("productVersion");
    }
    
    public ArrayList<Product> getProducts() {
        return products;
    }

    @Override
    public void parseJson(JSONObject response) throws JSONException {
        // A missing currency, developerName or products key throws JSONException before the list
        // is replaced.
        String currency = response.getString("currency");
        String developerName = response.getString("developerName");
        JSONArray productArray = response.getJSONArray("products");
        products = new ArrayList<Product>(productArray.length());
        for (int i = 0; i < productArray.length(); i++) {
            Product product = new Product(productArray.getJSONObject(i));
            product.setProductVersion(productVersion);
            product.setCurrency(currency);
            product.setDeveloperName(developerName);
            products.add(product);
        }
    }
}
