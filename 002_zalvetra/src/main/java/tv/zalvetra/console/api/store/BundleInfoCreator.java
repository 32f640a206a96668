/*
 * Recreates AppDescription.BundleInfo objects from a Parcel; the raw Creator methods hand off to
 * typed helpers.
 */
package tv.zalvetra.console.api.store;

import android.os.Parcel;
import android.os.Parcelable;

final class BundleInfoCreator implements Parcelable.Creator {
    
    @Override
    public Object createFromParcel(Parcel source) {
        return readBundleInfo(source);
    }

    @Override
    public Object[] newArray(int size) {
        return newBundleInfoArray(size);
    }
    
    public AppDescription.BundleInfo readBundleInfo(Parcel in) {
        // The fresh instance fills its own fields, so the read order is kept in
        // BundleInfo.readFromParcel.
        final AppDescription.BundleInfo bundle = new AppDescription.BundleInfo();
        bundle.readFromParcel(in);
        return bundle;
    }
    
    public AppDescription.BundleInfo[] newBundleInfoArray(int size) {
        return new AppDescription.BundleInfo[size];
    }

}
