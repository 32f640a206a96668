/*
 * Models the store's front-page tree, built recursively from JSON or written depth first into a
 * Parcel. Each node owns a list of nodes of the same type. The CREATOR rebuilds the tree from that
 * stream, so writeToParcel and the reading side must keep the same field order.
 */
package tv.zalvetra.console.api.store;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A section of the store's front page, with its child sections.
 */
public class StoreSection implements Parcelable {
    private final String name;
    private final String title;
    private final ArrayList<StoreSection> children;

    /**
     * Keeps the given list itself rather than a copy, so later changes the caller makes to it show
     * through here.
     */
    public StoreSection(String name, String title, ArrayList<StoreSection> children) {
        this.name = name;
        this.title = title;
        this.children = children;
    }

    /** Reads a section object: name, title and an optional "children" array of sections. */
    public StoreSection(JSONObject json) throws JSONException {
        // The explicit null default makes a missing key give null rather than an empty string.
        name = json.optString("name", null);
        title = json.optString("title", null);
        // Always non-null on this path, so a section with no "children" key gets an empty list.
        children = new ArrayList<StoreSection>();
        JSONArray jsonChildren = json.optJSONArray("children");
        if (jsonChildren != null) {
            for (int i = 0; i < jsonChildren.length(); i++) {
                // Recurses once per nesting level; an element that is not an object makes
                // getJSONObject throw JSONException, which aborts the whole parse.
                children.add(new StoreSection(jsonChildren.getJSONObject(i)));
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // StoreSectionCreator reads name, title, the child count, then each child the same way.
        dest.writeString(name);
        dest.writeString(title);
        // A leaf writes a count of 0, which is what ends the recursion on the reading side.
        dest.writeInt(children.size());
        for (StoreSection child : children) {
            child.writeToParcel(dest, flags);
        }
    }

    @SuppressWarnings("unchecked")
    public static final Parcelable.Creator<StoreSection> CREATOR = new StoreSectionCreator();
}
