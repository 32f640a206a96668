/*
 * Receives incoming Binder calls for the community content service and turns each one into a call
 * on the abstract methods a subclass implements. The transaction code selects a case in
 * onTransact. That case checks the interface token and reads the arguments from the data parcel in
 * the order the caller wrote them. It then calls the matching method and writes a no-exception
 * header, followed by any result, into the reply. asInterface works the other way, giving callers
 * either the local object or a CommunityContentServiceProxy around a remote binder, and listener
 * arguments are turned into interfaces through the listener stubs' asInterface.
 */
package tv.zalvetra.console.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import tv.zalvetra.console.api.content.OuyaMod;
import tv.zalvetra.console.api.content.OuyaModScreenshot;

/**
 * Subclasses supply the service behaviour; this class only moves arguments and results between
 * parcels and those methods.
 */
public abstract class CommunityContentServiceStub extends Binder implements CommunityContentService
{
	/**
	 * Each code is FIRST_CALL_TRANSACTION plus a fixed position, so isAvailable is 1 + 0 = 1 and
	 * download is 1 + 6 = 7. Callers send these numbers, so renumbering or reordering them changes
	 * which method an existing caller reaches. New calls take the next unused offset, as the
	 * versioned calls at offsets 25 to 30 do.
	 */
	static final int TRANSACTION_isAvailable = (IBinder.FIRST_CALL_TRANSACTION + 0);
	static final int TRANSACTION_search = (IBinder.FIRST_CALL_TRANSACTION + 1);
	static final int TRANSACTION_get = (IBinder.FIRST_CALL_TRANSACTION + 2);
	static final int TRANSACTION_getLocal = (IBinder.FIRST_CALL_TRANSACTION + 3);
	static final int TRANSACTION_getInstalled = (IBinder.FIRST_CALL_TRANSACTION + 4);
	static final int TRANSACTION_getAllInstalled = (IBinder.FIRST_CALL_TRANSACTION + 5);
	static final int TRANSACTION_download = (IBinder.FIRST_CALL_TRANSACTION + 6);
	static final int TRANSACTION_cancelDownload = (IBinder.FIRST_CALL_TRANSACTION + 7);
	static final int TRANSACTION_getDownloadProgress = (IBinder.FIRST_CALL_TRANSACTION + 8);
	static final int TRANSACTION_create = (IBinder.FIRST_CALL_TRANSACTION + 9);
	static final int TRANSACTION_save = (IBinder.FIRST_CALL_TRANSACTION + 10);
	static final int TRANSACTION_delete = (IBinder.FIRST_CALL_TRANSACTION + 11);
	static final int TRANSACTION_publish = (IBinder.FIRST_CALL_TRANSACTION + 12);
	static final int TRANSACTION_unpublish = (IBinder.FIRST_CALL_TRANSACTION + 13);
	static final int TRANSACTION_edit = (IBinder.FIRST_CALL_TRANSACTION + 14);
	static final int TRANSACTION_rate = (IBinder.FIRST_CALL_TRANSACTION + 15);
	static final int TRANSACTION_flag = (IBinder.FIRST_CALL_TRANSACTION + 16);
	static final int TRANSACTION_newFile = (IBinder.FIRST_CALL_TRANSACTION + 17);
	static final int TRANSACTION_openFile = (IBinder.FIRST_CALL_TRANSACTION + 18);
	static final int TRANSACTION_deleteFile = (IBinder.FIRST_CALL_TRANSACTION + 19);
	static final int TRANSACTION_createScreenshot = (IBinder.FIRST_CALL_TRANSACTION + 20);
	static final int TRANSACTION_deleteScreenshot = (IBinder.FIRST_CALL_TRANSACTION + 21);
	static final int TRANSACTION_getLocalScreenshots = (IBinder.FIRST_CALL_TRANSACTION + 22);
	static final int TRANSACTION_loadScreenshot = (IBinder.FIRST_CALL_TRANSACTION + 23);
	static final int TRANSACTION_deleteAll = (IBinder.FIRST_CALL_TRANSACTION + 24);
	static final int TRANSACTION_searchVersioned = (IBinder.FIRST_CALL_TRANSACTION + 25);
	static final int TRANSACTION_getVersioned = (IBinder.FIRST_CALL_TRANSACTION + 26);
	static final int TRANSACTION_getLocalVersioned = (IBinder.FIRST_CALL_TRANSACTION + 27);
	static final int TRANSACTION_getInstalledVersioned = (IBinder.FIRST_CALL_TRANSACTION + 28);
	static final int TRANSACTION_getAllInstalledVersioned = (IBinder.FIRST_CALL_TRANSACTION + 29);
	static final int TRANSACTION_createVersioned = (IBinder.FIRST_CALL_TRANSACTION + 30);
	/**
	 * Interface token that callers write first and enforceInterface checks in every call case. It
	 * is also the key attachInterface registers, so both sides must use the same string.
	 */
	private static final String DESCRIPTOR = "tv.zalvetra.console.internal.ICommunityContentService";

	public CommunityContentServiceStub()
	{
		// Registering this object under DESCRIPTOR lets queryLocalInterface find it. That is how
		// asInterface hands in-process callers the object itself, with no parceling at all.
		this.attachInterface(this, DESCRIPTOR);
	}

	/**
	 * Converts a binder received from elsewhere into the service interface. A null binder gives
	 * null. A binder registered in this process under DESCRIPTOR gives the implementation itself,
	 * so calls on it are direct. Any other binder is wrapped in a CommunityContentServiceProxy.
	 */
	public static CommunityContentService asInterface(IBinder binder)
	{
		if (binder == null)
		{
			return null;
		}

		IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
		
		return (iInterface!=null && iInterface instanceof CommunityContentService) ?
				(CommunityContentService) iInterface : new CommunityContentServiceProxy(binder);
	}

	@Override
	public IBinder asBinder()
	{
		// The stub is its own binder, so the same object can be handed to other processes.
		return this;
	}

	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
	{
		// Every call case follows one pattern. It runs enforceInterface first, reads the arguments
		// in the caller's write order, and calls writeNoException before any result, because the
		// caller reads that header before the values. Reading one field too many or too few shifts
		// every later read in the parcel.
		switch (code)
		{
			case INTERFACE_TRANSACTION:
			{
				// Replies with the token itself and skips enforceInterface, because this request
				// only asks which interface the binder implements.
				reply.writeString(DESCRIPTOR);
				return true;
			}

			case TRANSACTION_isAvailable:
			{
				// enforceInterface rejects the call when the token at the start of the parcel is
				// not DESCRIPTOR.
				data.enforceInterface(DESCRIPTOR);
				boolean _result = this.isAvailable();
				reply.writeNoException();
				// Booleans travel as ints: 1 for true and 0 for false.
				reply.writeInt(((_result) ? 1 : 0));
				return true;
			}

			case TRANSACTION_search:
			{
				data.enforceInterface(DESCRIPTOR);
				java.lang.String _arg0;
				_arg0 = data.readString();
				java.lang.String _arg1;
				_arg1 = data.readString();
				java.lang.String _arg2;
				_arg2 = data.readString();
				int _arg3;
				_arg3 = data.readInt();
				int _arg4;
				_arg4 = data.readInt();
				SearchListener _arg5;
				// The listener arrives as a binder and is wrapped by
				// SearchListenerStub.asInterface, so a null binder gives a null listener. Search
				// results go to that listener, and this reply carries only the no-exception
				// header.
				_arg5 = SearchListenerStub.asInterface(data.readStrongBinder());
				this.search(_arg0, _arg1, _arg2, _arg3, _arg4, _arg5);
				reply.writeNoException();
				return true;
			}

			case TRANSACTION_get:
			{
				data.enforceInterface(DESCRIPTOR);
				java.lang.String _arg0;
				_arg0 = data.readString();
				java.lang.String _arg1;
				_arg1 = data.readString();
				SearchListener _arg2;
				_arg2 = SearchListenerStub.asInterface(data.readStrongBinder());
				this.get(_arg0, _arg1, _arg2);
				reply.writeNoException();
				return true;
			}

			case TRANSACTION_getLocal:
			{
				data.enforceInterface(DESCRIPTOR);
				OuyaMod ouyaMod;
				java.lang.String _arg0;
				_arg0 = data.readString();
				java.lang.String _arg1;
				_arg1 = data.readString();
				ouyaMod = this.getLocal(_arg0, _arg1);
				reply.writeNoException();

				// Parcelable results use a presence flag: a lone 0 means null, and 1 is followed
				// by the mod's fields. PARCELABLE_WRITE_RETURN_VALUE tells writeToParcel that the
				// object is a return value.
				if ((ouyaMod != null))
				{
					reply.writeInt(1);
					ouyaMod.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
				}
				else
				{
					reply.writeInt(0);
				}

				return true;
			}

			case TRANSACTION_getInstalled:
			{
				data.enforceInterface(DESCRIPTOR);
				java.util.List _result;
				java.lang.String _arg0;
				_arg0 = data.readString();
				_result = this.getInstalled(_arg0);
				reply.writeNoException();
				// writeList writes the size and then each element tagged with its type. A null
				// list is written as a null marker, so the caller can tell null apart from an
				// empty list.
				reply.writeList(_result);
				return true;
			}

			case TRANSACTION_getAllInstalled:
			{
				data.enforceInterface(DESCRIPTOR);
				java.util.List _result;
				_result = this.getAllInstalled();
				reply.writeNoException();
				reply.writeList(_result);
				return true;
			}

			case TRANSACTION_download:
			{
				data.enforceInterface(DESCRIPTOR);
				long _result;
				tv.zalvetra.console.api.content.OuyaMod _arg0;

				// Mod arguments mirror the result format. A nonzero int means a mod follows and
				// OuyaMod.CREATOR rebuilds it. Zero means the caller passed null, and null is
				// handed to the implementation unchanged.
				if ((0 != data.readInt()))
				{
					_arg0 = OuyaMod.CREATOR.createFromParcel(data);
				}
				else
				{
					_arg0 = null;
				}

				_result = this.download(_arg0);
				reply.writeNoException();
				// The id from download is written as a long, so the caller must read exactly eight
				// bytes here.
				reply.writeLong(_result);
				return true;
			}

			case TRANSACTION_cancelDownload:
			{
				data.enforceInterface(DESCRIPTOR);
				OuyaMod _arg0;

				if ((0 != data.readInt()))
				{
					_arg0 = OuyaMod.CREATOR.createFromParcel(data);
				}
				else
				{
					_arg0 = null;
				}

				this.cancelDownload(_arg0);
				reply.writeNoException();
				return true;
			}

			case TRANSACTION_getDownloadProgress:
			{
				data.enforceInterface(DESCRIPTOR);
				int _result;
				tv.zalvetra.console.api.content.OuyaMod _arg0;

				if ((0 != data.readInt()))
				{
					_arg0 = OuyaMod.CREATOR.createFromParcel(data);
				}
				else
				{
					_arg0 = null;
				}

				_result = this.getDownloadProgress(_arg0);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}

			case TRANSACTION_create:
			{
				data.enforceInterface(DESCRIPTOR);
				OuyaMod ouyaMod;
				ouyaMod = this.create();
				reply.writeNoException();

				if ((ouyaMod != null))
				{
					reply.writeInt(1);
					ouyaMod.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
				}
				else
				{
					reply.writeInt(0);
				}

				return true;
			}

			case TRANSACTION_save:
			{
				data.enforceInterface(DESCRIPTOR);
				boolean _result;
				OuyaMod ouyaMod;

				if ((0 != data.readInt()))
				{
					ouyaMod = OuyaMod.CREATOR.createFromParcel(data);
				}
				else
				{
					ouyaMod = null;
				}

				_result = this.save(ouyaMod);
				reply.writeNoException();
				reply.writeInt(((_result) ? 1 : 0));

				// save is the only call here whose mod argument is written back into the reply.
				// After the boolean result comes the mod, possibly changed by save, under the same
				// presence flag, so the caller gets those changes. The caller must read the
				// boolean before the mod.
				if ((ouyaMod != null))
				{
					reply.writeInt(1);
					ouyaMod.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
				}
				else
				{
					reply.writeInt(0);
				}

				return true;
			}

			case TRANSACTION_delete:
			{
				data.enforceInterface(DESCRIPTOR);
				boolean _result;
				tv.zalvetra.console.api.content.OuyaMod _arg0;

				if ((0 != data.readInt()))
				{
					_arg0 = OuyaMod.CREATOR.createFromParcel(data);
				}
				else
				{
					_arg0 = null;
				}

				_result = this.delete(_arg0);
				reply.writeNoException();
				reply.writeInt(((_result) ? 1 : 0));
				return true;
			}

			case TRANSACTION_publish:
			{
				data.enforceInterface(DESCRIPTOR);
				boolean _result;
				tv.zalvetra.console.api.content.OuyaMod _arg0;

				if ((0 != data.readInt()))
				{
					_arg0 = OuyaMod.CREATOR.createFromParcel(data);
				}
				else
				{
					_arg0 = null;
				}

				// The two strings are read after the mod and before the listener binder, matching
				// publish's parameter order.
				java.lang.String _arg1;
				_arg1 = data.readString();
				java.lang.String _arg2;
				_arg2 = data.readString();
				PublishListener _arg3;
				_arg3 = PublishListenerStub.asInterface(data.readStrongBinder());
				_result = this.publish(_arg0, _arg1, _arg2, _arg3);
				reply.writeNoException();
				reply.writeInt(((_result) ? 1 : 0));
				return true;
			}

			case TRANSACTION_unpublish:
			{
				data.enforceInterface(DESCRIPTOR);
				boolean _result;
				tv.zalvetra.console.api.content.OuyaMod _arg0;

				if ((0 != data.readInt()))
				{
					_arg0 = OuyaMod.CREATOR.createFromParcel(data);
				}
				else
				{
					_arg0 = null;
				}

				UnpublishListener _arg1;
				// The unpublish outcome is delivered through this listener, while the boolean
				// reply is only the immediate return value.
				_arg1 = UnpublishListenerStub.asInterface(data.readStrongBinder());
				_result = this.unpublish(_arg0, _arg1);
				reply.writeNoException();
				reply.writeInt(((_result) ? 1 : 0));
				return true;
			}

			case TRANSACTION_edit:
			{
				data.enforceInterface(DESCRIPTOR);
				tv.zalvetra.console.api.content.OuyaMod _arg0;

				if ((0 != data.readInt()))
				{
					_arg0 = OuyaMod.CREATOR.createFromParcel(data);
				}
				else
				{
					_arg0 = null;
				}

				this.edit(_arg0);
				reply.writeNoException();
				return true;
			}

			case TRANSACTION_rate:
			{
				data.enforceInterface(DESCRIPTOR);
				tv.zalvetra.console.api.content.OuyaMod _arg0;

				if ((0 != data.readInt()))
				{
					_arg0 = OuyaMod.CREATOR.createFromParcel(data);
				}
				else
				{
					_arg0 = null;
				}

				this.rate(_arg0);
				reply.writeNoException();
				return true;
			}

			case TRANSACTION_flag:
			{
				data.enforceInterface(DESCRIPTOR);
				tv.zalvetra.console.api.content.OuyaMod _arg0;

				if ((0 != data.readInt()))
				{
					_arg0 = OuyaMod.CREATOR.createFromParcel(data);
				}
				else
				{
					_arg0 = null;
				}

				this.flag(_arg0);
				reply.writeNoException();
				return true;
			}

			case TRANSACTION_newFile:
			{
				data.enforceInterface(DESCRIPTOR);
				android.net.Uri _result;
				tv.zalvetra.console.api.content.OuyaMod _arg0;

				if ((0 != data.readInt()))
				{
					_arg0 = OuyaMod.CREATOR.createFromParcel(data);
				}
				else
				{
					_arg0 = null;
				}

				java.lang.String _arg1;
				_arg1 = data.readString();
				_result = this.newFile(_arg0, _arg1);
				reply.writeNoException();

				// A null Uri from newFile is sent as a lone 0, the same way a null mod is.
				if ((_result != null))
				{
					reply.writeInt(1);
					_result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
				}
				else
				{
					reply.writeInt(0);
				}

				return true;
			}

			case TRANSACTION_openFile:
			{
				data.enforceInterface(DESCRIPTOR);
				android.net.Uri _result;
				tv.zalvetra.console.api.content.OuyaMod _arg0;

				if ((0 != data.readInt()))
				{
					_arg0 = OuyaMod.CREATOR.createFromParcel(data);
				}
				else
				{
					_arg0 = null;
				}

				java.lang.String _arg1;
				_arg1 = data.readString();
				_result = this.openFile(_arg0, _arg1);
				reply.writeNoException();

				if ((_result != null))
				{
					reply.writeInt(1);
					_result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
				}
				else
				{
					reply.writeInt(0);
				}

				return true;
			}

			case TRANSACTION_deleteFile:
			{
				data.enforceInterface(DESCRIPTOR);
				tv.zalvetra.console.api.content.OuyaMod _arg0;

				if ((0 != data.readInt()))
				{
					_arg0 = OuyaMod.CREATOR.createFromParcel(data);
				}
				else
				{
					_arg0 = null;
				}

				java.lang.String _arg1;
				_arg1 = data.readString();
				this.deleteFile(_arg0, _arg1);
				reply.writeNoException();
				return true;
			}

			case TRANSACTION_createScreenshot:
			{
				data.enforceInterface(DESCRIPTOR);
				android.net.Uri _result;
				tv.zalvetra.console.api.content.OuyaMod _arg0;

				if ((0 != data.readInt()))
				{
					_arg0 = OuyaMod.CREATOR.createFromParcel(data);
				}
				else
				{
					_arg0 = null;
				}

				java.lang.String _arg1;
				_arg1 = data.readString();
				_result = this.createScreenshot(_arg0, _arg1);
				reply.writeNoException();

				if ((_result != null))
				{
					reply.writeInt(1);
					_result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
				}
				else
				{
					reply.writeInt(0);
				}

				return true;
			}

			case TRANSACTION_deleteScreenshot:
			{
				data.enforceInterface(DESCRIPTOR);
				tv.zalvetra.console.api.content.OuyaMod _arg0;

				if ((0 != data.readInt()))
				{
					_arg0 = OuyaMod.CREATOR.createFromParcel(data);
				}
				else
				{
					_arg0 = null;
				}

				java.lang.String _arg1;
				_arg1 = data.readString();
				this.deleteScreenshot(_arg0, _arg1);
				reply.writeNoException();
				return true;
			}

			case TRANSACTION_getLocalScreenshots:
			{
				data.enforceInterface(DESCRIPTOR);
				android.net.Uri[] _result;
				OuyaMod ouyaMod;

				if ((0 != data.readInt()))
				{
					ouyaMod = OuyaMod.CREATOR.createFromParcel(data);
				}
				else
				{
					ouyaMod = null;
				}

				_result = this.getLocalScreenshots(ouyaMod);
				reply.writeNoException();
				// writeTypedArray writes the length and then each Uri with its own presence flag;
				// a null array is written as length -1.
				reply.writeTypedArray(_result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
				return true;
			}

			case TRANSACTION_loadScreenshot:
			{
				data.enforceInterface(DESCRIPTOR);
				OuyaModScreenshot _arg0;

				if ((0 != data.readInt()))
				{
					// The screenshot argument is rebuilt with OuyaModScreenshot.CREATOR rather
					// than OuyaMod's, and the loaded image goes to the ImageLoadedListener instead
					// of this reply.
					_arg0 = OuyaModScreenshot.CREATOR.createFromParcel(data);
				}
				else
				{
					_arg0 = null;
				}

				ImageLoadedListener _arg1;
				_arg1 = ImageLoadedListenerStub.asInterface(data.readStrongBinder());
				this.loadScreenshot(_arg0, _arg1);
				reply.writeNoException();
				return true;
			}

			case TRANSACTION_deleteAll:
			{
				data.enforceInterface(DESCRIPTOR);
				java.lang.String _arg0;
				_arg0 = data.readString();
				this.deleteAll(_arg0);
				reply.writeNoException();
				return true;
			}

			case TRANSACTION_searchVersioned:
			{
				data.enforceInterface(DESCRIPTOR);
				java.lang.String _arg0;
				_arg0 = data.readString();
				java.lang.String _arg1;
				_arg1 = data.readString();
				java.lang.String _arg2;
				_arg2 = data.readString();
				int _arg3;
				_arg3 = data.readInt();
				int _arg4;
				_arg4 = data.readInt();
				SearchListener _arg5;
				_arg5 = SearchListenerStub.asInterface(data.readStrongBinder());
				int _arg6;
				// Each versioned call reads the same arguments, in the same order, as its older
				// counterpart and then one extra int at the end. Here that int comes after the
				// listener binder.
				_arg6 = data.readInt();
				this.searchVersioned(_arg0, _arg1, _arg2, _arg3, _arg4, _arg5, _arg6);
				reply.writeNoException();
				return true;
			}

			case TRANSACTION_getVersioned:
			{
				data.enforceInterface(DESCRIPTOR);
				java.lang.String _arg0;
				_arg0 = data.readString();
				java.lang.String _arg1;
				_arg1 = data.readString();
				SearchListener _arg2;
				_arg2 = SearchListenerStub.asInterface(data.readStrongBinder());
				int _arg3;
				_arg3 = data.readInt();
				this.getVersioned(_arg0, _arg1, _arg2, _arg3);
				reply.writeNoException();
				return true;
			}

			case TRANSACTION_getLocalVersioned:
			{
				data.enforceInterface(DESCRIPTOR);
				OuyaMod ouyaMod;
				java.lang.String _arg0;
				_arg0 = data.readString();
				java.lang.String _arg1;
				_arg1 = data.readString();
				int _arg2;
				_arg2 = data.readInt();
				// The returned mod uses the same presence-flag format as getLocal, so callers of
				// either can decode it the same way.
				ouyaMod = this.getLocalVersioned(_arg0, _arg1, _arg2);
				reply.writeNoException();

				if ((ouyaMod != null))
				{
					reply.writeInt(1);
					ouyaMod.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
				}
				else
				{
					reply.writeInt(0);
				}

				return true;
			}

			case TRANSACTION_getInstalledVersioned:
			{
				data.enforceInterface(DESCRIPTOR);
				java.util.List _result;
				java.lang.String _arg0;
				_arg0 = data.readString();
				int _arg1;
				// This int is passed as the application argument, after the type string.
				_arg1 = data.readInt();
				_result = this.getInstalledVersioned(_arg0, _arg1);
				reply.writeNoException();
				reply.writeList(_result);
				return true;
			}

			case TRANSACTION_getAllInstalledVersioned:
			{
				data.enforceInterface(DESCRIPTOR);
				java.util.List _result;
				int _arg0;
				_arg0 = data.readInt();
				_result = this.getAllInstalledVersioned(_arg0);
				reply.writeNoException();
				reply.writeList(_result);
				return true;
			}

			case TRANSACTION_createVersioned:
			{
				data.enforceInterface(DESCRIPTOR);
				OuyaMod ouyaMod;
				int _arg0;
				_arg0 = data.readInt();
				// As with create, a null result is sent as a lone 0.
				ouyaMod = this.createVersioned(_arg0);
				reply.writeNoException();

				if ((ouyaMod != null))
				{
					reply.writeInt(1);
					ouyaMod.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
				}
				else
				{
					reply.writeInt(0);
				}

				return true;
			}
		}

		// Codes not handled above go to Binder.onTransact, which returns false for codes it does
		// not recognise, so the caller sees the call as unhandled.
		return super.onTransact(code, data, reply, flags);
	}
}
