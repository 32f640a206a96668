/*
 * Receives search outcomes sent back to the caller. onTransact decodes either a list of mods with
 * a total count or an error code with a message, then calls the subclass's onResults or onError.
 * asInterface gives the service either the local listener or a SearchListenerProxy around a remote
 * binder.
 */
package tv.zalvetra.console.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class SearchListenerStub extends Binder implements SearchListener
{
	static final int TRANSACTION_onResults = (IBinder.FIRST_CALL_TRANSACTION + 0);
	static final int TRANSACTION_onError = (IBinder.FIRST_CALL_TRANSACTION + 1);
	private static final String DESCRIPTOR = "tv.zalvetra.console.internal.ICCSearchListener";

	public SearchListenerStub()
	{
		this.attachInterface(this, DESCRIPTOR);
	}

	public static SearchListener asInterface(IBinder binder)
	{
		if (binder == null)
		{
			return null;
		}

		IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
		
		return (iInterface!=null && iInterface instanceof SearchListener) ?
				(SearchListener) iInterface : new SearchListenerProxy(binder);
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

			case TRANSACTION_onResults:
			{
				data.enforceInterface(DESCRIPTOR);
				// List elements are rebuilt with this class's loader, which therefore has to be
				// able to load every element class the sender wrote.
				java.util.ArrayList _arg0 = data.readArrayList(getClass().getClassLoader());
				int _arg1 = data.readInt();
				this.onResults(_arg0, _arg1);
				reply.writeNoException();
				return true;
			}

			case TRANSACTION_onError:
			{
				data.enforceInterface(DESCRIPTOR);
				int _arg0 = data.readInt();
				java.lang.String _arg1 = data.readString();
				this.onError(_arg0, _arg1);
				reply.writeNoException();
				return true;
			}
		}

		return super.onTransact(code, data, reply, flags);
	}
}
