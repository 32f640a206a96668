/*
 * Describes one store product, filled in two steps. The JSON constructor reads the per-product
 * fields, and the caller then sets the currency, the developer name and the version from the
 * enclosing response. Once complete, writeToParcel and CREATOR carry all eight fields across
 * processes in one fixed order.
 */
package tv.zalvetra.console.api;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * A product that a developer sells in a game, as listed by the store.
 */
public class Product implements Parcelable {
    private String identifier;
    private String name;
    private String description;
    private double price;
    private String currency;
    private String developerName;
    private int productVersion;
    private ProductType type;

    /**
     * Used only by CREATOR, which assigns every field directly from the parcel.
     */
    private Product() {
    }

    /**
     * Reads one element of the "products" array. The currency and developer name come from the
     * enclosing response and are set afterwards.
     */
    public Product(JSONObject json) {
        identifier = json.optString("identifier", null);
        name = json.optString("name", null);
        description = json.optString("description", null);
        price = json.optDouble("price", 0.0);
        // Set first, so that a failing lookup below still leaves a defined value.
        type = ProductType.UNKNOWN;
        try {
            // A missing type becomes "", and valueOf("") throws, so absent and unrecognised types
            // both end as UNKNOWN. Upper-casing lets lower-case text match the constant names.
            type = ProductType.valueOf(json.optString("type", "").toUpperCase());
        } catch (IllegalArgumentException e) {
            // an unknown type stays UNKNOWN
        }
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public double getPrice() {
        return price;
    }

    public String getCurrencyCode() {
        return currency;
    }

    public String getDeveloperName() {
        return developerName;
    }

    public ProductType getType() {
        return type;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setDeveloperName(String developerName) {
        this.developerName = developerName;
    }

    public void setProductVersion(int productVersion) {
        this.productVersion = productVersion;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // CREATOR reads the fields in this order.
        dest.writeString(identifier);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeDouble(price);
        dest.writeString(currency);
        dest.writeString(developerName);
        dest.writeInt(productVersion);
        // The enum travels as its ordinal, and CREATOR maps the number back through
        // ProductType.fromIndex. Reordering the ProductType constants changes what an already
        // written parcel decodes to.
        dest.writeInt(type.ordinal());
    }

    public static final Parcelable.Creator<Product> CREATOR = new Parcelable.Creator<Product>() {
        @Override
        public Product createFromParcel(Parcel in) {
            // Nothing is defaulted here as in the JSON constructor; every field comes straight
            // from the parcel in write order.
            Product product = new Product();
            product.identifier = in.readString();
            product.name = in.readString();
            product.description = in.readString();
            product.price = in.readDouble();
            product.currency = in.readString();
            product.developerName = in.readString();
            product.productVersion = in.readInt();
            product.type = ProductType.fromIndex(in.readInt());
            return product;
        }

        @Override
        public Product[] newArray(int size) {
            return new Product[size];
        }
    };
}
