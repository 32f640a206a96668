/*
 * Rebuilds AppDetails objects from a Parcel by reading every field in one fixed order. The writing
 * side must use the same order and encodings, or each later field is read from the wrong bytes.
 * The raw Parcelable.Creator methods only hand off to the typed readAppDetails and
 * newAppDetailsArray.
 */
package tv.zalvetra.console.api.store;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import tv.zalvetra.console.api.Product;

final class AppDetailsCreator implements Parcelable.Creator {

    @Override
    public Object createFromParcel(Parcel source) {
        return readAppDetails(source);
    }

    @Override
    public Object[] newArray(int size) {
        return newAppDetailsArray(size);
    }

    public AppDetails readAppDetails(Parcel in) {
        final String uuid = in.readString();
        final String name = in.readString();
        final String description = in.readString();
        final String developer = in.readString();
        final Long updated = in.readLong();
        final String category = in.readString();
        final String imageUrl = in.readString();
        final ArrayList<String> screenshotUrls = new ArrayList<String>();
        in.readStringList(screenshotUrls);
        final Long size = in.readLong();
        final String version = in.readString();
        final String packageName = in.readString();
        final String iconUrl = in.readString();
        // Booleans are stored as single bytes, and only the value 1 reads as true, so 0 or any
        // other byte gives false.
        final Boolean trial = in.readByte() == 1;
        final String trialMode = in.readString();
        final Boolean hidden = in.readByte() == 1;
        final Boolean enabled = in.readByte() == 1;
        final String currency = in.readString();
        Product product = null;
        // An int flag comes before the product: 1 means a Product follows and is read in place,
        // while any other value leaves product null and reads nothing more for it.
        if (in.readInt() == 1) {
            product = Product.CREATOR.createFromParcel(in);
        }
        final double rating = in.readDouble();
        final int reviews = in.readInt();
        return new AppDetails(uuid, name, description, developer, updated, category, imageUrl, screenshotUrls, size, version,
            packageName, iconUrl, trial, trialMode, hidden, enabled, currency, product, rating, reviews);
    }

    public AppDetails[] newAppDetailsArray(int size) {
        return new AppDetails[size];
    }

}
