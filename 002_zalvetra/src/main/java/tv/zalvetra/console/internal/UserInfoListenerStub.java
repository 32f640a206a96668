/*
 * Dispatches user-info callback transactions to the subclass's onSuccess, onFailure or onCancel.
 * asInterface returns an in-process object found under the descriptor and otherwise wraps the
 * binder in a UserInfoListenerProxy. For each call, onTransact verifies the descriptor, reads the
 * arguments in the order the sender wrote them, invokes the method and writes a no-exception
 * reply; unknown codes fall back to Binder.
 */
package tv.zalvetra.console.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import tv.zalvetra.console.api.UserInfo;

public abstract class UserInfoListenerStub extends Binder implements UserInfoListener {

    /**
     * Cast an IBinder object into an UserInfoListener interface,
     * generating a proxy if needed.
     */
    public static UserInfoListener asInterface(IBinder obj) {
        // A null binder yields a null listener.
        if ((obj==null)) {
            return null;
        }
        // queryLocalInterface finds only an object attached under this exact descriptor in this
        // process.
        IInterface iin = obj.queryLocalInterface("tv.zalvetra.console.internal.IUserInfoListener");
        if (((iin!=null)&&(iin instanceof UserInfoListener))) {
            return ((UserInfoListener)iin);
        }
        return new UserInfoListenerProxy(obj);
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
                reply.writeString("tv.zalvetra.console.internal.IUserInfoListener");
                return true;
            }
            case TRANSACTION_onSuccess:
            {
                data.enforceInterface("tv.zalvetra.console.internal.IUserInfoListener");
                UserInfo _arg0;
                // A nonzero leading int means a UserInfo follows, and UserInfo.CREATOR rebuilds
                // it; 0 means null was sent, and onSuccess receives null.
                if ((0!=data.readInt())) {
                    _arg0 = UserInfo.CREATOR.createFromParcel(data);
                }
                else {
                    _arg0 = null;
                }
                this.onSuccess(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_onFailure:
            {
                data.enforceInterface("tv.zalvetra.console.internal.IUserInfoListener");
                int _arg0;
                // The code comes first, then the reason, then the Bundle behind its int flag; the
                // sender must write them in this order.
                _arg0 = data.readInt();
                java.lang.String _arg1;
                _arg1 = data.readString();
                android.os.Bundle _arg2;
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
                data.enforceInterface("tv.zalvetra.console.internal.IUserInfoListener");
                this.onCancel();
                reply.writeNoException();
                return true;
            }
        }
        return super.onTransact(code, data, reply, flags);
    }

    /**
     * Offsets 0, 1 and 2 from FIRST_CALL_TRANSACTION, in the order success, failure, cancel.
     */
    static final int TRANSACTION_onSuccess = (IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_onFailure = (IBinder.FIRST_CALL_TRANSACTION + 1);
    static final int TRANSACTION_onCancel = (IBinder.FIRST_CALL_TRANSACTION + 2);
}
