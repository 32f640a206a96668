/*
 * Turns tag-list callback transactions into calls on the subclass's onSuccess, onFailure or
 * onCancel. The constructor registers the object under the descriptor, so asInterface returns it
 * directly within the process, while other binders get a TagListListenerProxy. Each onTransact
 * branch enforces the descriptor, unpacks the arguments in written order, calls the method and
 * writes a no-exception reply.
 */
package tv.zalvetra.console.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class TagListListenerStub extends Binder implements TagListListener {
    public TagListListenerStub() {
        this.attachInterface(this, "tv.zalvetra.console.internal.ITagListListener");
    }

    /**
     * Cast an IBinder object into an TagListListener interface,
     * generating a proxy if needed.
     */
    public static TagListListener asInterface(IBinder obj) {
        if ((obj==null)) {
            return null;
        }
        // A local object registered here skips marshalling; anything else is proxied.
        IInterface iin = obj.queryLocalInterface("tv.zalvetra.console.internal.ITagListListener");
        if (((iin!=null)&&(iin instanceof TagListListener))) {
            return ((TagListListener)iin);
        }
        return new TagListListenerProxy(obj);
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
                // Replies to an identity query with the descriptor.
                reply.writeString("tv.zalvetra.console.internal.ITagListListener");
                return true;
            }
            case TRANSACTION_onSuccess:
            {
                data.enforceInterface("tv.zalvetra.console.internal.ITagListListener");
                java.util.List<tv.zalvetra.console.api.store.Tag> _arg0;
                // The list is rebuilt item by item with Tag.CREATOR; a null list on the wire
                // yields null.
                _arg0 = data.createTypedArrayList(tv.zalvetra.console.api.store.Tag.CREATOR);
                this.onSuccess(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_onFailure:
            {
                data.enforceInterface("tv.zalvetra.console.internal.ITagListListener");
                int _arg0;
                _arg0 = data.readInt();
                java.lang.String _arg1;
                _arg1 = data.readString();
                android.os.Bundle _arg2;
                // The Bundle is present only when the preceding int is nonzero.
                if ((0!=data.readInt())) {
                    _arg2 = android.os.Bundle.CREATOR.createFromParcel(data);
                }
                else {
                    _arg2 = null;
                }
                this.onFailure(_arg0, _arg1, _arg2);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_onCancel:
            {
                // Cancel has no arguments, so only the descriptor is checked.
                data.enforceInterface("tv.zalvetra.console.internal.ITagListListener");
                this.onCancel();
                reply.writeNoException();
                return true;
            }
        }
        // Other codes go to Binder's default handling.
        return super.onTransact(code, data, reply, flags);
    }

    /**
     * These are offsets from FIRST_CALL_TRANSACTION: success 0, failure 1, cancel 2; the proxy
     * must agree.
     */
    static final int TRANSACTION_onSuccess = (IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_onFailure = (IBinder.FIRST_CALL_TRANSACTION + 1);
    static final int TRANSACTION_onCancel = (IBinder.FIRST_CALL_TRANSACTION + 2);
}
