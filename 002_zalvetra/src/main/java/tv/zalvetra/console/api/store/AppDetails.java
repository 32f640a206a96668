/*
 * Holds an app's store page as parsed from the server's "app" JSON object, or as built field by
 * field from the constructor's arguments. Each form also builds an AppDescription summary of the
 * same app. The JSON constructor parses that summary from the same object, so its title, package
 * and bundles come from the same keys. The other constructor gives it only the uuid, name and
 * package name. writeToParcel flattens nullable Longs and Booleans to plain values and marks
 * whether a product follows. AppDetailsCreator must read the fields back in exactly that order.
 */
package tv.zalvetra.console.api.store;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.zalvetra.console.api.Product;

/**
 * An app's store page: the "app" object of an app details response.
 */
public class AppDetails implements Parcelable {
    String uuid;
    String name;
    String description;
    String developer;
    /**
     * Nullable in the type, but the JSON constructor always sets it, using 0 when the key is
     * missing.
     */
    Long updated;
    String category;
    String imageUrl;
    ArrayList<String> screenshotUrls;
    /**
     * Null when the JSON has no "apkFileSize" key, so callers must check before unboxing.
     */
    public Long latestVersionSize;
    public String latestVersion;
    String packageName;
    String iconUrl;
    Boolean trial;
    String trialMode;
    /**
     * Boxed Booleans. The JSON constructor always sets them, but the other constructor can pass
     * null.
     */
    Boolean hidden;
    Boolean enabled;
    String currency;
    Product product;
    public double ratingAverage;
    public int ratingCount;
    public String contentRating;
    /** The same app as the store lists it. */
    public AppDescription appDescription;

    public AppDetails(String uuid, String name, String description, String developer, Long updated,
            String category, String imageUrl, ArrayList<String> screenshotUrls, Long size,
            String version, String packageName, String iconUrl, Boolean trial, String trialMode,
            Boolean hidden, Boolean enabled, String currency, Product product, double rating,
            int reviews) {
        this.uuid = uuid;
        this.name = name;
        this.description = description;
        this.developer = developer;
        this.updated = updated;
        this.category = category;
        this.imageUrl = imageUrl;
        this.screenshotUrls = screenshotUrls;
        this.latestVersionSize = size;
        this.latestVersion = version;
        this.packageName = packageName;
        this.iconUrl = iconUrl;
        this.trial = trial;
        this.trialMode = trialMode;
        this.hidden = hidden;
        this.enabled = enabled;
        this.currency = currency;
        this.product = product;
        this.ratingAverage = rating;
        this.ratingCount = reviews;
        // Built from the name, which becomes its title. It gets no bundles.
        this.appDescription = new AppDescription(uuid, name, packageName);
    }

    public AppDetails(JSONObject app) throws JSONException {
        uuid = app.optString("uuid", null);
        // The JSON key "title" fills the name field here, and AppDescription reads the same key
        // for its title.
        name = app.optString("title", null);
        description = app.optString("description", null);
        developer = app.optString("developer", null);
        updated = app.optLong("updated", 0L);
        category = app.optString("category", null);
        imageUrl = app.optString("imageUrl", null);
        screenshotUrls = new ArrayList<String>();
        JSONArray screenshots = app.optJSONArray("screenshots");
        if (screenshots != null) {
            for (int i = 0; i < screenshots.length(); i++) {
                // Each URL is read with getString in array order.
                screenshotUrls.add(screenshots.getString(i));
            }
        }
        // has is checked first so that a missing size stays null rather than 0. A value that is
        // present but not numeric makes getLong throw.
        latestVersionSize = app.has("apkFileSize") ? app.getLong("apkFileSize") : null;
        latestVersion = app.optString("latestVersion", null);
        packageName = app.optString("packageName", null);
        iconUrl = app.optString("iconUrl", null);
        // trial and hidden default to false when absent, but enabled defaults to true.
        trial = app.optBoolean("trial", false);
        trialMode = app.optString("trialMode", null);
        hidden = app.optBoolean("hidden", false);
        enabled = app.optBoolean("enabled", true);
        currency = app.optString("currency", null);
        JSONObject jsonProduct = app.optJSONObject("product");
        // Product is parsed only when a "product" object is present, otherwise null.
        product = jsonProduct != null ? new Product(jsonProduct) : null;
        ratingAverage = app.optDouble("ratingAverage", 0.0);
        ratingCount = app.optInt("ratingCount", 0);
        contentRating = app.optString("contentRating", null);
        // Reads the same object again, so a bad bundles array here fails the whole constructor.
        appDescription = new AppDescription(app);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // AppDetailsCreator reads the fields in this order.
        dest.writeString(uuid);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(developer);
        // A null updated time is written as 0.
        dest.writeLong(updated != null ? updated : 0L);
        dest.writeString(category);
        dest.writeString(imageUrl);
        dest.writeStringList(screenshotUrls);
        dest.writeLong(latestVersionSize != null ? latestVersionSize : 0L);
        dest.writeString(latestVersion);
        dest.writeString(packageName);
        dest.writeString(iconUrl);
        // Booleans are written as one byte each. A null is written as 0, the same as false.
        dest.writeByte((byte) (Boolean.TRUE.equals(trial) ? 1 : 0));
        dest.writeString(trialMode);
        dest.writeByte((byte) (Boolean.TRUE.equals(hidden) ? 1 : 0));
        dest.writeByte((byte) (Boolean.TRUE.equals(enabled) ? 1 : 0));
        dest.writeString(currency);
        // The int flag tells the reader whether product fields follow: 1 for present, 0 for
        // absent.
        if (product != null) {
            dest.writeInt(1);
            product.writeToParcel(dest, flags);
        } else {
            dest.writeInt(0);
        }
        dest.writeDouble(ratingAverage);
        // contentRating and appDescription are not written, so the parcel ends after the rating
        // count.
        dest.writeInt(ratingCount);
    }

    @SuppressWarnings("unchecked")
    public static final Parcelable.Creator<AppDetails> CREATOR = new AppDetailsCreator();
}
