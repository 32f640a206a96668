/*
 * Service-side binder base for the accounts interface. It registers itself as the local
 * implementation of the interface descriptor, so callers in the same process reach it directly.
 * onTransact unmarshals remote calls into the four abstract methods and writes their results.
 * Subclasses such as AccountBinder supply those methods.
 */
package tv.zalvetra.accounts;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class AccountsInterfaceStub extends Binder implements IAccountsInterface {

    public AccountsInterfaceStub() {
        // Registers this object under the descriptor, so queryLocalInterface returns it to callers
        // in the same process.
        attachInterface(this, "tv.zalvetra.accounts.IAccountsInterface");
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
        // Each case checks the descriptor and reads the arguments in the order the caller wrote
        // them. It then calls the method and writes the no-exception marker before any return
        // value; changing this order breaks existing callers.
        switch (code) {
            case INTERFACE_TRANSACTION: {
                // Answers descriptor queries with the interface name.
                reply.writeString("tv.zalvetra.accounts.IAccountsInterface");
                return true;
            }
            case TRANSACTION_setPinHash: {
                data.enforceInterface("tv.zalvetra.accounts.IAccountsInterface");
                String accountName = data.readString();
                String pinHash = data.readString();
                setPinHash(accountName, pinHash);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_hasPinHash: {
                data.enforceInterface("tv.zalvetra.accounts.IAccountsInterface");
                String accountName = data.readString();
                boolean result = hasPinHash(accountName);
                reply.writeNoException();
                // The boolean travels as an int: 1 for true, 0 for false.
                reply.writeInt((result ? 1 : 0));
                return true;
            }
            case TRANSACTION_setAgeGate: {
                data.enforceInterface("tv.zalvetra.accounts.IAccountsInterface");
                String accountName = data.readString();
                String ageGate = data.readString();
                setAgeGate(accountName, ageGate);
                reply.writeNoException();
                return  true;
            }
            case TRANSACTION_getAgeGate: {
                data.enforceInterface("tv.zalvetra.accounts.IAccountsInterface");
                String result = getAgeGate(data.readString());
                reply.writeNoException();
                reply.writeString(result);
                return true;
            }
            default: {
                // Unknown codes go to Binder's default handling.
                return super.onTransact(code, data, reply, flags);
            }
        }
    }

    /**
     * Codes count up from FIRST_CALL_TRANSACTION in interface order; a proxy must send the same
     * numbers, so they must not be renumbered.
     */
    static final int TRANSACTION_setPinHash = (IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_hasPinHash = (IBinder.FIRST_CALL_TRANSACTION + 1);
    static final int TRANSACTION_setAgeGate = (IBinder.FIRST_CALL_TRANSACTION + 2);
    static final int TRANSACTION_getAgeGate = (IBinder.FIRST_CALL_TRANSACTION + 3);
}
