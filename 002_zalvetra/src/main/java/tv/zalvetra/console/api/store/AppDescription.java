/*
 * Describes an app as the store lists it: an id, a title, a package name and the bundles it is
 * sold in. An instance is built from a JSON object, from three strings or from a parcel. merge
 * fills only the gaps in this description from another one, so values already present always win.
 * The parcel form writes the three strings and then the bundle list, and reading it back needs
 * that same order.
 */
package tv.zalvetra.console.api.store;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One app as the store lists it: an element of the "apps" array.
 */
public class AppDescription implements Parcelable {
    String uuid;
    String title;
    String packageName;
    /**
     * Starts empty and is never null, so merge and writeTypedList can use it without a check.
     */
    ArrayList<BundleInfo> bundles = new ArrayList<BundleInfo>();

    public AppDescription(JSONObject json) throws JSONException {
        // A missing key gives null, which marks a field that merge may fill later.
        uuid = json.optString("uuid", null);
        title = json.optString("title", null);
        packageName = json.optString("packageName", null);
        // An absent "bundles" key leaves the list empty instead of failing.
        JSONArray jsonBundles = json.optJSONArray("bundles");
        if (jsonBundles != null) {
            for (int i = 0; i < jsonBundles.length(); i++) {
                // getJSONObject throws JSONException if an element is not an object, and the
                // constructor passes that exception on.
                bundles.add(new BundleInfo(jsonBundles.getJSONObject(i)));
            }
        }
    }

    /**
     * Built without bundles; AppDetails uses this constructor for its summary description.
     */
    AppDescription(String uuid, String title, String packageName) {
        this.uuid = uuid;
        this.title = title;
        this.packageName = packageName;
    }

    AppDescription(Parcel in) {
        uuid = in.readString();
        title = in.readString();
        packageName = in.readString();
        // Reads into the existing empty list in the order writeToParcel wrote it, using
        // BundleInfo.CREATOR for each element.
        in.readTypedList(bundles, BundleInfo.CREATOR);
    }

    public String getPackageName() {
        return packageName;
    }

    public String getTitle() {
        return title;
    }

    /** Fills what this description lacks from the other one, such as a missing title. */
    public void merge(AppDescription other) {
        if (other == null) {
            return;
        }
        if (uuid == null) {
            uuid = other.uuid;
        }
        if (title == null) {
            title = other.title;
        }
        if (packageName == null) {
            packageName = other.packageName;
        }
        // Bundles are copied only when this has none, and the lists then share the same BundleInfo
        // objects.
        if (bundles.isEmpty()) {
            bundles.addAll(other.bundles);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uuid);
        dest.writeString(title);
        dest.writeString(packageName);
        // Written last, after the three strings, to match the Parcel constructor's reading order.
        dest.writeTypedList(bundles);
    }

    public static final Parcelable.Creator<AppDescription> CREATOR = new Parcelable.Creator<AppDescription>() {
        @Override
        public AppDescription createFromParcel(Parcel in) {
            return new AppDescription(in);
        }

        @Override
        public AppDescription[] newArray(int size) {
            return new AppDescription[size];
        }
    };

    /**
     * A bundle that the app is sold in: an element of the app's "bundles" array.
     */
    public static class BundleInfo implements Parcelable {
        /**
         * Null when the JSON element has no "uuid" key.
         */
        String uuid;
        String title;

        public BundleInfo() {
        }

        BundleInfo(JSONObject json) {
            uuid = json.optString("uuid", null);
            title = json.optString("title", null);
        }

        /**
         * Fills an existing instance in place, reading in the order writeToParcel writes.
         */
        public void readFromParcel(Parcel in) {
            uuid = in.readString();
            title = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(uuid);
            dest.writeString(title);
        }

        /**
         * AppDescription's typed-list reading and writing rely on this creator.
         */
        @SuppressWarnings("unchecked")
        public static final Parcelable.Creator<BundleInfo> CREATOR = new BundleInfoCreator();
    }
}
