/*
 * Rebuilds ParcelableBinderWrapper objects from parcels. createFromParcel reads one strong binder
 * and wraps it, and newArray allocates an empty typed array of the requested size; both go through
 * the public helper methods.
 */
package tv.zalvetra.console.service.iap;

import android.os.Parcel;
import android.os.Parcelable;

final class BinderWrapperCreator implements Parcelable.Creator {
    @Override
    public Object createFromParcel(Parcel in) {
        return createBinderWrapper(in);
    }

    @Override
    public Object[] newArray(int size) {
        return newBinderWrapperArray(size);
    }

    public ParcelableBinderWrapper createBinderWrapper(Parcel in) {
        return new ParcelableBinderWrapper(in.readStrongBinder());
    }
    public ParcelableBinderWrapper[] newBinderWrapperArray(int size) {
        return new ParcelableBinderWrapper[size];
    }
}
