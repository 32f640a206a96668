/*
 * Rebuilds Purchasable objects from a Parcel for Android's Parcelable machinery. createPurchasable
 * reads an identifier, then a state byte that decides how many further strings follow. It turns
 * the optional JSON string into a JSONObject and copies everything into a new Purchasable. Values
 * must be read in exactly the order they were written, so any change here has to match the writing
 * side.
 */
package tv.zalvetra.console.api;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

final class PurchasableCreator implements Parcelable.Creator {
	@Override
    public Object createFromParcel(Parcel in) {
        return createPurchasable(in);
    }

	@Override
    public Object[] newArray(int size) {
        return createPurchasableArray(size);
    }

    public Purchasable createPurchasable(Parcel in) {
        String identifier = in.readString();

        String key = null;
        String iv = null;
        String blob = null;
        String json = null;
        String obfData = null;

        // parse encryption data
        byte encryptionState = in.readByte();
        switch (encryptionState) {
        case 1:
            // no encryption data
            break;
        case 2:
            // three plain strings
            key = in.readString();
            iv = in.readString();
            blob = in.readString();
            break;
        case 3:
            // five nullable strings
            key = Purchasable.readNullableString(in);
            iv = Purchasable.readNullableString(in);
            blob = Purchasable.readNullableString(in);
            json = Purchasable.readNullableString(in);
            obfData = Purchasable.readNullableString(in);
            break;
        default:
            throw new IllegalArgumentException(
                    "Unable to rebuild purchasable. Encryption data state unknown");
        }

        // recreate JSONObject from string
        JSONObject o = null;
        try {
            // Only state 3 can supply JSON. A malformed string is rethrown as
            // IllegalArgumentException, with the parse error as its cause.
            o = json != null ? new JSONObject(json) : null;
        } catch (JSONException e) {
            throw new IllegalArgumentException(
                    "Unable to build JSONObject from supplied parcel data", e);
        }

        Purchasable purchasable = new Purchasable();
        purchasable.identifier = identifier;
        purchasable.key = key;
        purchasable.iv = iv;
        purchasable.blob = blob;
        purchasable.json = o;
        purchasable.extra = obfData;

        return purchasable;
    }

    public Purchasable[] createPurchasableArray(int size) {
        // The new array holds size null slots.
        return new Purchasable[size];
    }

}
