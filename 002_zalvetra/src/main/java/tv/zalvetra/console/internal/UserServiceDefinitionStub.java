/*
 * Receives user-account requests over Binder and calls the matching abstract method, which a
 * subclass implements. The constructor registers the object under its descriptor. For each
 * transaction code, onTransact checks the descriptor, reads the string arguments and then the
 * listener binder, converts that binder into a listener with the stub for its type, and calls the
 * method. No branch writes to the reply, so results travel back only through the listener calls
 * the implementation makes.
 */
package tv.zalvetra.console.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class UserServiceDefinitionStub extends Binder implements UserServiceDefinition {
    /**
     * Registration lets in-process callers that look up this descriptor reach the object directly
     * instead of through parceling.
     */
    public UserServiceDefinitionStub() {
        this.attachInterface(this, "tv.zalvetra.console.internal.IUserServiceDefinition");
    }

    @Override 
    public IBinder asBinder()
    {
        return this;
    }

    /**
     * The code selects the branch: for example, FIRST_CALL_TRANSACTION + 8 arrives as
     * redeemVoucher and + 10 as uploadLogFiles.
     */
    @Override 
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
    {
        switch (code)
        {
            // For an identity query, the descriptor is written to the reply so the caller can
            // check which interface it reached.
            case INTERFACE_TRANSACTION:
            {
                reply.writeString("tv.zalvetra.console.internal.IUserServiceDefinition");
                return true;
            }
            case TRANSACTION_requestUsername:
            {
                // A descriptor mismatch throws SecurityException before any argument is read.
                data.enforceInterface("tv.zalvetra.console.internal.IUserServiceDefinition");
                java.lang.String _arg0;
                _arg0 = data.readString();
                StringListener _arg1;
                // The listener arrives as a strong binder. StringListenerStub.asInterface gives
                // the local object, a proxy, or null when no binder was written, and a null
                // listener is passed on as it is.
                _arg1 = StringListenerStub.asInterface(data.readStrongBinder());
                this.requestUsername(_arg0, _arg1);
                // The call returns true with an empty reply, so the caller learns the outcome only
                // when the listener is called back.
                return true;
            }
            case TRANSACTION_addAccount:
            {
                data.enforceInterface("tv.zalvetra.console.internal.IUserServiceDefinition");
                VoidListener _arg0;
                // addAccount carries no data besides the listener binder.
                _arg0 = VoidListenerStub.asInterface(data.readStrongBinder());
                this.addAccount(_arg0);
                return true;
            }
            case TRANSACTION_addCreditCard:
            {
                data.enforceInterface("tv.zalvetra.console.internal.IUserServiceDefinition");
                java.lang.String _arg0;
                // The six strings must be read in the order the proxy writes them: cardholder name,
                // email, card number, security code, expiry month, expiry year. The listener binder
                // comes last.
                _arg0 = data.readString();
                java.lang.String _arg1;
                _arg1 = data.readString();
                java.lang.String _arg2;
                _arg2 = data.readString();
                java.lang.String _arg3;
                _arg3 = data.readString();
                java.lang.String _arg4;
                _arg4 = data.readString();
                java.lang.String _arg5;
                _arg5 = data.readString();
                VoidListener _arg6;
                _arg6 = VoidListenerStub.asInterface(data.readStrongBinder());
                // The arguments are passed in the order they were read, so _arg0 is the cardholder
                // name and _arg5 the expiry year.
                this.addCreditCard(_arg0, _arg1, _arg2, _arg3, _arg4, _arg5, _arg6);
                return true;
            }
            case TRANSACTION_getCreditCardInfo:
            {
                data.enforceInterface("tv.zalvetra.console.internal.IUserServiceDefinition");
                CreditCardInfoListener _arg0;
                // Credit-card info comes back through a CreditCardInfoListener, so that type's
                // stub converts the binder.
                _arg0 = CreditCardInfoListenerStub.asInterface(data.readStrongBinder());
                this.getCreditCardInfo(_arg0);
                return true;
            }
            case TRANSACTION_addLike:
            {
                data.enforceInterface("tv.zalvetra.console.internal.IUserServiceDefinition");
                java.lang.String _arg0;
                // The like key comes first, then the listener binder.
                _arg0 = data.readString();
                VoidListener _arg1;
                _arg1 = VoidListenerStub.asInterface(data.readStrongBinder());
                this.addLike(_arg0, _arg1);
                return true;
            }
            case TRANSACTION_removeLike:
            {
                data.enforceInterface("tv.zalvetra.console.internal.IUserServiceDefinition");
                java.lang.String _arg0;
                // Same layout as addLike: a key string, then the listener binder.
                _arg0 = data.readString();
                VoidListener _arg1;
                _arg1 = VoidListenerStub.asInterface(data.readStrongBinder());
                this.removeLike(_arg0, _arg1);
                return true;
            }
            case TRANSACTION_getUserLikes:
            {
                data.enforceInterface("tv.zalvetra.console.internal.IUserServiceDefinition");
                StringListener _arg0;
                // Only a listener binder is read; the likes come back through it as a string.
                _arg0 = StringListenerStub.asInterface(data.readStrongBinder());
                this.getUserLikes(_arg0);
                return true;
            }
            case TRANSACTION_addCreditCardWithZipCode:
            {
                data.enforceInterface("tv.zalvetra.console.internal.IUserServiceDefinition");
                java.lang.String _arg0;
                // Same layout as addCreditCard, with the zip code read seventh, before the
                // listener.
                _arg0 = data.readString();
                java.lang.String _arg1;
                _arg1 = data.readString();
                java.lang.String _arg2;
                _arg2 = data.readString();
                java.lang.String _arg3;
                _arg3 = data.readString();
                java.lang.String _arg4;
                _arg4 = data.readString();
                java.lang.String _arg5;
                _arg5 = data.readString();
                java.lang.String _arg6;
                _arg6 = data.readString();
                VoidListener _arg7;
                _arg7 = VoidListenerStub.asInterface(data.readStrongBinder());
                // Eight arguments in read order: the six card strings, the zip code and the
                // listener.
                this.addCreditCardWithZipCode(_arg0, _arg1, _arg2, _arg3, _arg4, _arg5, _arg6, _arg7);
                return true;
            }
            case TRANSACTION_redeemVoucher:
            {
                data.enforceInterface("tv.zalvetra.console.internal.IUserServiceDefinition");
                java.lang.String _arg0;
                // The voucher code is the only string before the listener.
                _arg0 = data.readString();
                StringListener _arg1;
                _arg1 = StringListenerStub.asInterface(data.readStrongBinder());
                this.redeemVoucher(_arg0, _arg1);
                return true;
            }
            case TRANSACTION_redeemAndApplyVoucher:
            {
                data.enforceInterface("tv.zalvetra.console.internal.IUserServiceDefinition");
                java.lang.String _arg0;
                // Same layout as redeemVoucher; only the transaction code, + 9 instead of + 8,
                // tells the two apart.
                _arg0 = data.readString();
                StringListener _arg1;
                _arg1 = StringListenerStub.asInterface(data.readStrongBinder());
                this.redeemAndApplyVoucher(_arg0, _arg1);
                return true;
            }
            case TRANSACTION_uploadLogFiles:
            {
                data.enforceInterface("tv.zalvetra.console.internal.IUserServiceDefinition");
                VoidListener _arg0;
                // Only the listener binder is read; there are no other arguments.
                _arg0 = VoidListenerStub.asInterface(data.readStrongBinder());
                this.uploadLogFiles(_arg0);
                return true;
            }
        }
        // Codes with no branch above, such as FIRST_CALL_TRANSACTION + 11, go to Binder's default
        // handling.
        return super.onTransact(code, data, reply, flags);
    }

    /**
     * Each method owns one code from FIRST_CALL_TRANSACTION + 0 to + 10, for example addCreditCard at
     * + 2 and requestUsername at + 0. The proxy must use the same numbers, and no two may
     * collide.
     */
    static final int TRANSACTION_addCreditCard = (IBinder.FIRST_CALL_TRANSACTION + 2);
    static final int TRANSACTION_requestUsername = (IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_redeemVoucher = (IBinder.FIRST_CALL_TRANSACTION + 8);
    static final int TRANSACTION_getUserLikes = (IBinder.FIRST_CALL_TRANSACTION + 6);
    static final int TRANSACTION_addAccount = (IBinder.FIRST_CALL_TRANSACTION + 1);
    static final int TRANSACTION_removeLike = (IBinder.FIRST_CALL_TRANSACTION + 5);
    static final int TRANSACTION_addCreditCardWithZipCode = (IBinder.FIRST_CALL_TRANSACTION + 7);
    static final int TRANSACTION_getCreditCardInfo = (IBinder.FIRST_CALL_TRANSACTION + 3);
    static final int TRANSACTION_redeemAndApplyVoucher = (IBinder.FIRST_CALL_TRANSACTION + 9);
    static final int TRANSACTION_addLike = (IBinder.FIRST_CALL_TRANSACTION + 4);
    static final int TRANSACTION_uploadLogFiles = (IBinder.FIRST_CALL_TRANSACTION + 10);
}
