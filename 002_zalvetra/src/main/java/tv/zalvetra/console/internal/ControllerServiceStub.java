/*
 * Server side of a Binder interface with one transaction: it reads an int code, maps it through
 * translateCode from ServiceCodeMapper, and writes the result back. Subclasses supply
 * translateCode. Callers must write the same descriptor string that the constructor registers, or
 * enforceInterface rejects the call.
 */
package tv.zalvetra.console.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class ControllerServiceStub extends Binder
        implements ServiceCodeMapper {

    public ControllerServiceStub() {
        attachInterface(this, "tv.zalvetra.console.internal.IControllerServiceDefinition");
    }

    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
        switch (code) {
        case INTERFACE_TRANSACTION:
            reply.writeString("tv.zalvetra.console.internal.IControllerServiceDefinition");
            return true;
        case 1:
          data.enforceInterface("tv.zalvetra.console.internal.IControllerServiceDefinition");
          int localCode = data.readInt();
          localCode = translateCode(localCode);
          // The no-exception marker is written before the int, so the caller must read them in
          // that order.
          reply.writeNoException();
          reply.writeInt(localCode);
          return true;
      }
      // Any other code goes to Binder's default handling.
      return super.onTransact(code, data, reply, flags);
    }
}
