/*
 * Delivers image-loading outcomes that arrive over Binder to the subclass's onLoaded or onFailure.
 * The constructor registers the object under DESCRIPTOR, so asInterface returns it directly within
 * the process; remote binders are wrapped in ImageLoadedListenerProxy. onTransact checks the
 * descriptor for each call before reading any arguments.
 */
package tv.zalvetra.console.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class ImageLoadedListenerStub extends Binder implements ImageLoadedListener {
    public ImageLoadedListenerStub() {
        this.attachInterface(this, "tv.zalvetra.console.internal.ICCImageLoadedListener");
    }

    /**
     * Cast an IBinder object into an tv.zalvetra.console.internal.ICCImageLoadedListener interface,
     * generating a proxy if needed.
     */
    public static ImageLoadedListener asInterface(IBinder obj) {
        if ((obj==null)) {
            return null;
        }
        IInterface iin = obj.queryLocalInterface("tv.zalvetra.console.internal.ICCImageLoadedListener");
        if (((iin!=null)&&(iin instanceof ImageLoadedListener))) {
            return ((ImageLoadedListener)iin);
        }
        return new ImageLoadedListenerProxy(obj);
    }

    @Override 
    public IBinder asBinder()
    {
        return this;
    }

    @Override 
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
    {
        switch (code)
        {
            case INTERFACE_TRANSACTION:
            {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            case TRANSACTION_onLoaded:
            {
                data.enforceInterface(DESCRIPTOR);
                android.graphics.Bitmap _arg0;
                // An int flag precedes the Bitmap. A value of 0 means null was sent, and onLoaded
                // receives null; otherwise Bitmap.CREATOR rebuilds the image from the data that
                // follows.
                if ((0!=data.readInt())) {
                    _arg0 = android.graphics.Bitmap.CREATOR.createFromParcel(data);
                }
                else {
                    _arg0 = null;
                }
                this.onLoaded(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_onFailure:
            {
                // onFailure has no arguments, so nothing more is read after the descriptor check.
                data.enforceInterface(DESCRIPTOR);
                this.onFailure();
                reply.writeNoException();
                return true;
            }
        }
        return super.onTransact(code, data, reply, flags);
    }

    /**
     * This one descriptor string serves the constructor's registration, onTransact and the
     * identity reply. asInterface repeats the same text inline, so the two must stay equal.
     */
    private static final String DESCRIPTOR = "tv.zalvetra.console.internal.ICCImageLoadedListener";
    static final int TRANSACTION_onLoaded = (IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_onFailure = (IBinder.FIRST_CALL_TRANSACTION + 1);
}
