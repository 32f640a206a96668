/*
 * Receives the outcome of an unpublish. onTransact decodes either a success carrying the mod, or a
 * failure carrying the mod, an error code and a message, and calls the subclass's onSuccess or
 * onFailure. Passing a null binder to asInterface gives null. A binder registered in this process
 * is returned directly, and any other binder is wrapped in an UnpublishListenerProxy.
 */
package tv.zalvetra.console.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class UnpublishListenerStub extends Binder implements UnpublishListener
{
	static final int TRANSACTION_onSuccess = (IBinder.FIRST_CALL_TRANSACTION + 0);
	static final int TRANSACTION_onFailure = (IBinder.FIRST_CALL_TRANSACTION + 1);
	private static final String DESCRIPTOR = "tv.zalvetra.console.internal.ICCUnpublishListener";

	public UnpublishListenerStub()
	{
		this.attachInterface(this, DESCRIPTOR);
	}

	public static UnpublishListener asInterface(IBinder binder)
	{
		if (binder == null)
		{
			return null;
		}

		IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
		
		return (iInterface!=null && iInterface instanceof UnpublishListener) ?
				(UnpublishListener) iInterface : new UnpublishListenerProxy(binder);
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

			case TRANSACTION_onSuccess:
			{
				data.enforceInterface(DESCRIPTOR);
				tv.zalvetra.console.api.content.OuyaMod _arg0;

				// A zero flag means the mod was sent as null. Any other value means its fields
				// follow, and OuyaMod.CREATOR rebuilds it.
				if ((0 != data.readInt()))
				{
					_arg0 = tv.zalvetra.console.api.content.OuyaMod.CREATOR.createFromParcel(data);
				}
				else
				{
					_arg0 = null;
				}

				this.onSuccess(_arg0);
				reply.writeNoException();
				return true;
			}

			case TRANSACTION_onFailure:
			{
				data.enforceInterface(DESCRIPTOR);
				tv.zalvetra.console.api.content.OuyaMod _arg0;

				if ((0 != data.readInt()))
				{
					_arg0 = tv.zalvetra.console.api.content.OuyaMod.CREATOR.createFromParcel(data);
				}
				else
				{
					_arg0 = null;
				}

				// The error code and the message are read only after the mod, in the order they
				// were written.
				int _arg1 = data.readInt();
				java.lang.String _arg2 = data.readString();
				this.onFailure(_arg0, _arg1, _arg2);
				reply.writeNoException();
				return true;
			}
		}

		return super.onTransact(code, data, reply, flags);
	}
}
