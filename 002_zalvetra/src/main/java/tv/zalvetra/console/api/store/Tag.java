/*
 * Holds a tag's name and title, read from JSON with null for missing keys and carried between
 * components as a Parcelable. The private Parcel constructor reads the strings in the order
 * writeToParcel writes them, name then title, so the two must always change together.
 */
package tv.zalvetra.console.api.store;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * A store tag that apps are listed under: an element of the "tags" array.
 */
public class Tag implements Parcelable {
    private final String name;
    private final String title;

    public Tag(JSONObject json) {
        name = json.optString("name", null);
        title = json.optString("title", null);
    }

    private Tag(Parcel in) {
        name = in.readString();
        title = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(title);
    }

    /**
     * Used by the platform to rebuild single tags and arrays of tags from a Parcel.
     */
    public static final Parcelable.Creator<Tag> CREATOR = new Parcelable.Creator<Tag>() {
        @Override
        public Tag createFromParcel(Parcel in) {
            return new Tag(in);
        }

        @Override
        public Tag[] newArray(int size) {
            return new Tag[size];
        }
    };
}
