/*
 * Wraps an IBinder so it can be written into a Parcel as a Parcelable; writeToParcel stores only
 * the binder reference, and CREATOR rebuilds the wrapper on the reading side.
 */
package tv.zalvetra.console.service.iap;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Carries a binder, such as a client's listener, inside an Intent extra.
 */
public class ParcelableBinderWrapper implements Parcelable {
    private final IBinder binder;

    public ParcelableBinderWrapper(IBinder binder) {
        this.binder = binder;
    }

    public IBinder getBinder() {
        return binder;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written, only a binder.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // BinderWrapperCreator reads the binder back first.
        dest.writeStrongBinder(binder);
    }

    @SuppressWarnings("unchecked")
    public static final Parcelable.Creator<ParcelableBinderWrapper> CREATOR = new BinderWrapperCreator();
}
