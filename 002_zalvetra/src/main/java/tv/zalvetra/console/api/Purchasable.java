/*
 * Carries a store item's identifier, optional key, iv and blob fields that mark it as encrypted,
 * extra text and a JSON object. writeToParcel writes the identifier, then a version byte, then
 * key, iv, blob, json and extra. Each of those five is a presence byte followed by a string when
 * present. readNullableString reads back one such entry. Equality and hashing use only the
 * identifier.
 */
package tv.zalvetra.console.api;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * Represents a package in the store that could be purchased by a user.
 */
public class Purchasable implements Parcelable {
    protected String identifier;
    protected String extra;
    protected String key;
    protected String iv;
    protected String blob;
    protected JSONObject json;

    /**
     * Create an empty Purchasable entry
     */
    Purchasable() {
        identifier = null;
        extra = null;
        key = null;
        iv = null;
        blob = null;
        json = null;
    }

    public static final Parcelable.Creator<Purchasable> CREATOR = new PurchasableCreator();

    /** Returns the identifier associated with this item. */
    public String getIdentifier() {
        return identifier;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(identifier);
        /* Write a version byte. */
        dest.writeByte((byte) 0x03);
        writeEncryptionFields(dest);
        writeNullableValue(dest, json);
        writeNullableValue(dest, extra);
    }

    private void writeEncryptionFields(Parcel dest) {
        writeNullableValue(dest, key);
        writeNullableValue(dest, iv);
        writeNullableValue(dest, blob);
    }

    /**
     * Writes 1 and then the string for a present value, or only 0 for null; non-String values such
     * as the JSONObject are stored through toString.
     */
    private static void writeNullableValue(Parcel dest, Object o) {
        dest.writeByte((byte) (o != null ? 1 : 0));
        if (o != null) {
            if (o instanceof String) {
                dest.writeString((String) o);
            } else {
                dest.writeString(o.toString());
            }
        }
    }

    static String readNullableString(Parcel in) {
        byte e = in.readByte();
        // Any marker other than 1 counts as absent, and then no string is consumed.
        boolean exists = (e == 1);
        return exists ? in.readString() : null;
    }

    public boolean isEncrypted() {
        // All three fields are needed; with key and iv set but blob null, for example, the item
        // counts as unencrypted and toJsonString returns null.
        return key != null && iv != null && blob != null;
    }

    /**
     * We consider two Purchasables with the same identifier to be equal
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Purchasable that = (Purchasable) o;

        // Requires a non-null identifier on this object, as hashCode does.
        if (!identifier.equals(that.identifier)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return identifier.hashCode();
    }

    public String toJsonString() {
        return !isEncrypted()
                ? null
                : String.format("{ \"key\" : \"%s\", \"iv\" : \"%s\", \"blob\" : \"%s\" }",
                key, iv, blob);
    }
}
