/*
 * Marshals calls to a remote community content service over Binder. Each method obtains a request
 * and a reply Parcel and writes the interface descriptor followed by its arguments in a fixed
 * order. It then sends them with a transaction code from CommunityContentServiceStub, rethrows any
 * exception the service reports, and reads the result back. Non-null Parcelable arguments and
 * results travel behind an int presence flag, booleans travel as ints, and listeners travel as
 * their binders. The argument order and the transaction codes must match what the receiving side
 * reads, or it will decode the wrong fields; the only state shared by all methods is the remote
 * binder stored by the constructor.
 */
package tv.zalvetra.console.internal;

import android.net.Uri;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

import tv.zalvetra.console.api.content.OuyaMod;
import tv.zalvetra.console.api.content.OuyaModScreenshot;

/**
 * Every method here calls transact with flags 0, a two-way call, so the calling thread waits until
 * the service has written its reply. Calling any of them from the main thread therefore blocks it
 * for the whole round trip.
 */
class CommunityContentServiceProxy implements CommunityContentService {

	/**
	 * Binder of the service side; every transaction in this class goes through it, and asBinder
	 * hands it back unchanged.
	 */
	private IBinder remote;
	
    /**
     * The target is stored without a check, so a null target only fails later, with a
     * NullPointerException at the first transact.
     */
    CommunityContentServiceProxy(IBinder target) {
        remote = target;
    }

    /**
     * Lets the proxy be passed around or compared as the underlying binder, as IInterface
     * requires.
     */
    @Override
    public IBinder asBinder()
    {
        return remote;
    }

    @Override
    public boolean isAvailable() throws RemoteException {
		// Parcels come from the platform pool, so both are recycled in the finally block whether
		// the call succeeds or throws; forgetting that would leak pooled parcels.
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();

		// The false start only gives the variable a value; if transact or readException throws,
		// the exception propagates and this value is never returned.
		boolean result = false;
		try {
		    // The descriptor is written first in every request in this class, so the receiver can
		    // check it against its own before reading any argument.
		    data.writeInterfaceToken("tv.zalvetra.console.internal.ICommunityContentService");
		    remote.transact(CommunityContentServiceStub.TRANSACTION_isAvailable, data, reply, 0);
		    // readException rethrows an exception the service wrote into the reply, and it must
		    // run before any result is read because that status sits at the front of the reply.
		    reply.readException();
		    // Booleans come back as ints: 0 gives false and any other value, 1 or 2 alike, gives
		    // true.
		    result = 0 != reply.readInt();
		} finally {
		    reply.recycle();
		    data.recycle();
		}

		return result;
    }

    /**
     * Returns as soon as the service has replied, and the reply is only checked for an exception,
     * so any search results can reach the caller only through the listener's binder.
     */
    @Override
    public void search(String searchTerms,
            String sort,
            String tags,
            int startIndex,
            int maxCount,
            final SearchListener searchListener
            ) throws RemoteException
    {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();

		try {
		    data.writeInterfaceToken("tv.zalvetra.console.internal.ICommunityContentService");
		    data.writeString(searchTerms);
		    data.writeString(sort);
		    data.writeString(tags);
		    // For startIndex 20 and maxCount 10 the request holds the descriptor, the three
		    // strings, 20, 10 and then the listener binder, and the service must read them in
		    // exactly that order.
		    data.writeInt(startIndex);
		    data.writeInt(maxCount);
			// A null listener is sent as a null binder rather than skipped, so the slot is still
			// written and the field layout stays the same.
			data.writeStrongBinder(null != searchListener ? searchListener.asBinder() : null);

		    remote.transact(CommunityContentServiceStub.TRANSACTION_search, data, reply, 0);
		    reply.readException();
		} finally {
		    reply.recycle();
		    data.recycle();
		}				
    }

    /**
     * Same shape as search but keyed by package name and content id; the listener binder is the
     * only path for anything the service sends back.
     */
    @Override
    public void get(String packageName,
            String contentId,
            final SearchListener getListener
            ) throws RemoteException
    {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();

		try {
		    data.writeInterfaceToken("tv.zalvetra.console.internal.ICommunityContentService");
		    data.writeString(packageName);
		    data.writeString(contentId);
			data.writeStrongBinder(null != getListener ? getListener.asBinder() : null);

		    remote.transact(CommunityContentServiceStub.TRANSACTION_get, data, reply, 0);
		    reply.readException();
		} finally {
		    reply.recycle();
		    data.recycle();
		}								
    }

    /**
     * Unlike get, the result comes back within this call, decoded straight from the reply.
     */
    @Override
    public OuyaMod getLocal(
          String packageName,
          String contentId
        ) throws RemoteException
    {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();

		OuyaMod _result;
		try {
		    data.writeInterfaceToken("tv.zalvetra.console.internal.ICommunityContentService");
		    data.writeString(packageName);
		    data.writeString(contentId);

		    remote.transact(CommunityContentServiceStub.TRANSACTION_getLocal, data, reply, 0);
		    reply.readException();
		    // The reply puts an int presence flag before the object: 0 gives null, and any other
		    // value means an OuyaMod follows and is rebuilt by its CREATOR.
		    if (0 != reply.readInt()) {
		        _result = tv.zalvetra.console.api.content.OuyaMod.CREATOR.createFromParcel(reply);
		    } else {
		        _result = null;
		    }
		} finally {
		    reply.recycle();
		    data.recycle();
		}

		return _result;		
    }

    /**
     * Returns a raw List, so callers cast the elements themselves.
     */
    @Override
    public List getInstalled(String packageName) throws RemoteException
    {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        List _result;
        try {
            data.writeInterfaceToken("tv.zalvetra.console.internal.ICommunityContentService");
            data.writeString(packageName);

            remote.transact(CommunityContentServiceStub.TRANSACTION_getInstalled, data, reply, 0);
            reply.readException();
            // readArrayList unparcels each element with this class's class loader, so every
            // element class the service writes must be visible to that loader.
            _result = reply.readArrayList(getClass().getClassLoader());
        } finally {
            reply.recycle();
            data.recycle();
        }

        return _result;
    }

    /**
     * Same as getInstalled without a package name; the request carries only the descriptor.
     */
    @Override
    public List getAllInstalled() throws RemoteException
    {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        List _result;
        try {
            data.writeInterfaceToken("tv.zalvetra.console.internal.ICommunityContentService");

            remote.transact(CommunityContentServiceStub.TRANSACTION_getAllInstalled, data, reply, 0);
            reply.readException();
            _result = reply.readArrayList(getClass().getClassLoader());
        } finally {
            reply.recycle();
            data.recycle();
        }

        return _result;
    }

    @Override
    public long download(OuyaMod mod) throws RemoteException
    {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        long _result;
        try {
            data.writeInterfaceToken("tv.zalvetra.console.internal.ICommunityContentService");
            // Nullable argument form used for every mod below: write 1 and then the object's own
            // fields, or write 0 alone. A null mod therefore sends just the descriptor and a
            // single 0.
            if (mod!=null) {
                data.writeInt(1);
                mod.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }

            remote.transact(CommunityContentServiceStub.TRANSACTION_download, data, reply, 0);
            reply.readException();
            // The long is whatever the service writes for this download and is returned unchanged.
            _result = reply.readLong();
        } finally {
            reply.recycle();
            data.recycle();
        }

        return _result;
    }

    /**
     * Sends the mod in the nullable form and reads back nothing but a possible exception.
     */
    @Override
    public void cancelDownload(OuyaMod mod) throws RemoteException
    {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            data.writeInterfaceToken("tv.zalvetra.console.internal.ICommunityContentService");
            if (mod!=null) {
                data.writeInt(1);
                mod.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }

            remote.transact(CommunityContentServiceStub.TRANSACTION_cancelDownload, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Returns the raw int the service writes; no range is checked on this side.
     */
    @Override
    public int getDownloadProgress(OuyaMod mod)
            throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        int _result;
        try {
            data.writeInterfaceToken("tv.zalvetra.console.internal.ICommunityContentService");
            if (mod!=null) {
                data.writeInt(1);
                mod.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }

            remote.transact(CommunityContentServiceStub.TRANSACTION_getDownloadProgress, data, reply, 0);
            reply.readException();
            _result = reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }

        return _result;
    }

    /**
     * Asks the service for a new object; the reply uses the same presence flag as getLocal, so
     * null is a possible result.
     */
    @Override
    public OuyaMod create() throws RemoteException
    {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        OuyaMod _result;
        try {
            data.writeInterfaceToken("tv.zalvetra.console.internal.ICommunityContentService");

            remote.transact(CommunityContentServiceStub.TRANSACTION_create, data, reply, 0);
            reply.readException();
            if (0 != reply.readInt()) {
                _result = tv.zalvetra.console.api.content.OuyaMod.CREATOR.createFromParcel(reply);
            } else {
                _result = null;
            }
        } finally {
            reply.recycle();
            data.recycle();
        }

        return _result;
    }

    /**
     * The reply holds two values in this order: the boolean outcome, then a presence flag for the
     * saved state of the mod.
     */
    @Override
    public boolean save(OuyaMod mod) throws RemoteException
    {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        boolean _result;
        try {
            data.writeInterfaceToken("tv.zalvetra.console.internal.ICommunityContentService");
            if (mod!=null) {
                data.writeInt(1);
                mod.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }

            remote.transact(CommunityContentServiceStub.TRANSACTION_save, data, reply, 0);
            reply.readException();
            _result = 0 != reply.readInt();
            // When this flag is nonzero the service has written the mod back, and readFromParcel
            // overwrites the caller's object in place, so any field the service changed appears in
            // the same instance that was passed in.
            if (0 != reply.readInt()){
                mod.readFromParcel(reply);
            }
        } finally {
            reply.recycle();
            data.recycle();
        }

        return _result;
    }

    /**
     * Sends the mod in the nullable form and turns the reply int into the returned boolean.
     */
    @Override
    public boolean delete(OuyaMod mod) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        boolean _result;
        try {
            data.writeInterfaceToken("tv.zalvetra.console.internal.ICommunityContentService");
            if (mod!=null) {
                data.writeInt(1);
                mod.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }

            remote.transact(CommunityContentServiceStub.TRANSACTION_delete, data, reply, 0);
            reply.readException();
            _result = 0 != reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }

        return _result;
    }

    /**
     * Sends the mod, the two strings and the listener binder in that order; the boolean is the
     * immediate reply, while anything the service reports later can only come through the
     * listener.
     */
    @Override
    public boolean publish(OuyaMod mod,
            String challenge,
            String response,
            final PublishListener publishListener)
            throws RemoteException
    {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        boolean _result;
        try {
            data.writeInterfaceToken("tv.zalvetra.console.internal.ICommunityContentService");
            if (mod!=null) {
                data.writeInt(1);
                mod.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            // The strings follow the mod's fields, so their position depends on how much the mod
            // wrote.
            data.writeString(challenge);
            data.writeString(response);
            data.writeStrongBinder(null != publishListener ? publishListener.asBinder() : null);

            remote.transact(CommunityContentServiceStub.TRANSACTION_publish, data, reply, 0);
            reply.readException();
            _result = 0 != reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }

        return _result;
    }

    /**
     * Same pattern as publish without the two strings: mod, then listener binder, then an
     * immediate boolean reply.
     */
    @Override
    public boolean unpublish(OuyaMod mod,
            final UnpublishListener unpublishListener) throws RemoteException
    {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        boolean _result;
        try {
            data.writeInterfaceToken("tv.zalvetra.console.internal.ICommunityContentService");
            if (mod!=null) {
                data.writeInt(1);
                mod.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            data.writeStrongBinder(null != unpublishListener ? unpublishListener.asBinder() : null);

            remote.transact(CommunityContentServiceStub.TRANSACTION_unpublish, data, reply, 0);
            reply.readException();
            _result = 0 != reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }

        return _result;
    }

    /**
     * Sends the mod and only checks the reply for an exception.
     */
    @Override
    public void edit(OuyaMod mod) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            data.writeInterfaceToken("tv.zalvetra.console.internal.ICommunityContentService");
            if (mod!=null) {
                data.writeInt(1);
                mod.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }

            remote.transact(CommunityContentServiceStub.TRANSACTION_edit, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Same request layout as edit, sent under its own transaction code.
     */
    @Override
    public void rate(OuyaMod mod) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            data.writeInterfaceToken("tv.zalvetra.console.internal.ICommunityContentService");
            if (mod!=null) {
                data.writeInt(1);
                mod.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }

            remote.transact(CommunityContentServiceStub.TRANSACTION_rate, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Same request layout as edit and rate, sent under its own transaction code.
     */
    @Override
    public void flag(OuyaMod mod) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            data.writeInterfaceToken("tv.zalvetra.console.internal.ICommunityContentService");
            if (mod!=null) {
                data.writeInt(1);
                mod.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }

            remote.transact(CommunityContentServiceStub.TRANSACTION_flag, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * The path is written after the mod's presence flag and fields, and the reply is a Uri behind
     * the usual presence flag, or null.
     */
    @Override
    public Uri newFile(OuyaMod mod, String path) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        Uri _result;
        try {
            data.writeInterfaceToken("tv.zalvetra.console.internal.ICommunityContentService");
            if (mod!=null) {
                data.writeInt(1);
                mod.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            data.writeString(path);

            remote.transact(CommunityContentServiceStub.TRANSACTION_newFile, data, reply, 0);
            reply.readException();
            if (0 != reply.readInt()) {
                // The Uri is rebuilt with the platform's Uri.CREATOR, which reads the form
                // Uri.writeToParcel produces.
                _result = android.net.Uri.CREATOR.createFromParcel(reply);
            } else {
                _result = null;
            }
        } finally {
            reply.recycle();
            data.recycle();
        }

        return _result;
    }

    /**
     * Same request layout and reply decoding as newFile, sent under a different transaction code.
     */
    @Override
    public Uri openFile(OuyaMod mod, String path) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        Uri _result;
        try {
            data.writeInterfaceToken("tv.zalvetra.console.internal.ICommunityContentService");
            if (mod!=null) {
                data.writeInt(1);
                mod.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            data.writeString(path);

            remote.transact(CommunityContentServiceStub.TRANSACTION_openFile, data, reply, 0);
            reply.readException();
            if (0 != reply.readInt()) {
                _result = android.net.Uri.CREATOR.createFromParcel(reply);
            } else {
                _result = null;
            }
        } finally {
            reply.recycle();
            data.recycle();
        }

        return _result;
    }

    /**
     * Mod then path, as in newFile, but the reply is only checked for an exception.
     */
    @Override
    public void deleteFile(OuyaMod mod, String path) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            data.writeInterfaceToken("tv.zalvetra.console.internal.ICommunityContentService");
            if (mod!=null) {
                data.writeInt(1);
                mod.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            data.writeString(path);

            remote.transact(CommunityContentServiceStub.TRANSACTION_deleteFile, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Same layout as newFile; a zero presence flag in the reply gives null.
     */
    @Override
    public Uri createScreenshot(OuyaMod mod, String path) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        Uri _result;
        try {
            data.writeInterfaceToken("tv.zalvetra.console.internal.ICommunityContentService");
            if (mod!=null) {
                data.writeInt(1);
                mod.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            data.writeString(path);

            remote.transact(CommunityContentServiceStub.TRANSACTION_createScreenshot, data, reply, 0);
            reply.readException();
            if (0 != reply.readInt()) {
                _result = android.net.Uri.CREATOR.createFromParcel(reply);
            } else {
                _result = null;
            }
        } finally {
            reply.recycle();
            data.recycle();
        }

        return _result;
    }

    /**
     * Mod then path; nothing is read from the reply beyond a possible exception.
     */
    @Override
    public void deleteScreenshot(
            OuyaMod mod,
            String path) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            data.writeInterfaceToken("tv.zalvetra.console.internal.ICommunityContentService");
            if (mod!=null) {
                data.writeInt(1);
                mod.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            data.writeString(path);

            remote.transact(CommunityContentServiceStub.TRANSACTION_deleteScreenshot, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Sends only the mod and gets back an array of Uris.
     */
    @Override
    public Uri[] getLocalScreenshots(OuyaMod mod) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        Uri[] _result;
        try {
            data.writeInterfaceToken("tv.zalvetra.console.internal.ICommunityContentService");
            if (mod!=null) {
                data.writeInt(1);
                mod.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }

            remote.transact(CommunityContentServiceStub.TRANSACTION_getLocalScreenshots, data, reply, 0);
            reply.readException();
            // createTypedArray reads a length and then each element behind its own presence flag;
            // a negative length yields null rather than an empty array, so callers must handle
            // both.
            _result = reply.createTypedArray(android.net.Uri.CREATOR);
        } finally {
            reply.recycle();
            data.recycle();
        }

        return _result;
    }

    /**
     * The screenshot object uses the same presence flag as a mod, and the call returns after the
     * reply, so a loaded image can only reach the caller through the listener binder.
     */
    @Override
    public void loadScreenshot(
            OuyaModScreenshot modScreenshot,
            final ImageLoadedListener imageLoadedListener) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            data.writeInterfaceToken("tv.zalvetra.console.internal.ICommunityContentService");
            if (modScreenshot != null) {
                data.writeInt(1);
                modScreenshot.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            // As with the other listeners, null is written as a null binder so the slot is still
            // present.
            data.writeStrongBinder(null != imageLoadedListener ? imageLoadedListener.asBinder() : null);

            remote.transact(CommunityContentServiceStub.TRANSACTION_loadScreenshot, data, reply, 0);

            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Sends only the package name; the reply is checked for an exception and nothing else.
     */
    @Override
    public void deleteAll(
            String packageName
            ) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            data.writeInterfaceToken("tv.zalvetra.console.internal.ICommunityContentService");
            data.writeString(packageName);

            remote.transact(CommunityContentServiceStub.TRANSACTION_deleteAll, data, reply, 0);

            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    //----- versioned stuff ---------------------------------------------------------------------

    @Override
    public void searchVersioned(
                                String searchTerms,
                                String sort,
                                String tags,
                                int startIndex,
                                int maxCount,
                                final SearchListener searchListener,
                                int apiVersion
    ) throws RemoteException
    {
        // Same request as search with apiVersion appended as the final int after the listener
        // binder; writing it anywhere else would shift every field the service reads.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            data.writeInterfaceToken("tv.zalvetra.console.internal.ICommunityContentService");
            data.writeString(searchTerms);
            data.writeString(sort);
            data.writeString(tags);
            data.writeInt(startIndex);
            data.writeInt(maxCount);
            data.writeStrongBinder(null != searchListener ? searchListener.asBinder() : null);
            data.writeInt(apiVersion);

            remote.transact(CommunityContentServiceStub.TRANSACTION_searchVersioned, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void getVersioned(
                             String packageName,
                             String contentId,
                             final SearchListener getListener,
                             int apiVersion
    ) throws RemoteException
    {
        // Layout of get followed by a trailing apiVersion int; results can only come through the
        // listener.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            data.writeInterfaceToken("tv.zalvetra.console.internal.ICommunityContentService");
            data.writeString(packageName);
            data.writeString(contentId);
            data.writeStrongBinder(null != getListener ? getListener.asBinder() : null);
            data.writeInt(apiVersion);

            remote.transact(CommunityContentServiceStub.TRANSACTION_getVersioned, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public OuyaMod getLocalVersioned(
                                     String packageName,
                                     String contentId,
                                     int apiVersion
    ) throws RemoteException
    {
        // Layout of getLocal followed by apiVersion; the reply is decoded exactly as in getLocal,
        // with 0 in the flag giving null.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        OuyaMod _result;
        try {
            data.writeInterfaceToken("tv.zalvetra.console.internal.ICommunityContentService");
            data.writeString(packageName);
            data.writeString(contentId);
            data.writeInt(apiVersion);

            remote.transact(CommunityContentServiceStub.TRANSACTION_getLocalVersioned, data, reply, 0);
            reply.readException();
            if (0 != reply.readInt()) {
                _result = tv.zalvetra.console.api.content.OuyaMod.CREATOR.createFromParcel(reply);
            } else {
                _result = null;
            }
        } finally {
            reply.recycle();
            data.recycle();
        }

        return _result;
    }

    @Override
    public List getInstalledVersioned(String packageName,
                                      int apiVersion
    ) throws RemoteException
    {
        // apiVersion follows the package name; the reply list is read with this class's loader as
        // in getInstalled.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        List _result;
        try {
            data.writeInterfaceToken("tv.zalvetra.console.internal.ICommunityContentService");
            data.writeString(packageName);
            data.writeInt(apiVersion);

            remote.transact(CommunityContentServiceStub.TRANSACTION_getInstalledVersioned, data, reply, 0);
            reply.readException();
            _result = reply.readArrayList(getClass().getClassLoader());
        } finally {
            reply.recycle();
            data.recycle();
        }

        return _result;
    }

    @Override
    public List getAllInstalledVersioned(
            int apiVersion
    ) throws RemoteException
    {
        // Only the descriptor and apiVersion are sent, and a raw List comes back.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        List _result;
        try {
            data.writeInterfaceToken("tv.zalvetra.console.internal.ICommunityContentService");
            data.writeInt(apiVersion);

            remote.transact(CommunityContentServiceStub.TRANSACTION_getAllInstalledVersioned, data, reply, 0);
            reply.readException();
            _result = reply.readArrayList(getClass().getClassLoader());
        } finally {
            reply.recycle();
            data.recycle();
        }

        return _result;
    }

    @Override
    public OuyaMod createVersioned(int apiVersion
    ) throws RemoteException
    {
        // Versioned form of create; a zero presence flag in the reply gives null.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        OuyaMod _result;
        try {
            data.writeInterfaceToken("tv.zalvetra.console.internal.ICommunityContentService");
            data.writeInt(apiVersion);

            remote.transact(CommunityContentServiceStub.TRANSACTION_createVersioned, data, reply, 0);
            reply.readException();
            if (0 != reply.readInt()) {
                _result = tv.zalvetra.console.api.content.OuyaMod.CREATOR.createFromParcel(reply);
            } else {
                _result = null;
            }
        } finally {
            reply.recycle();
            data.recycle();
        }

        return _result;
    }

}
