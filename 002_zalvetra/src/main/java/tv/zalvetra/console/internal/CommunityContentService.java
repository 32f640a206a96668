package tv.zalvetra.console.internal;

import android.net.Uri;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

import tv.zalvetra.console.api.content.OuyaMod;
import tv.zalvetra.console.api.content.OuyaModScreenshot;

/**
 * Each method is bound to a fixed transaction code in CommunityContentServiceStub. OuyaMod,
 * OuyaModScreenshot and Uri values travel behind an int marker, and 0 stands for null, so any of
 * them may be null at either end. Listener arguments cross as binders. When the listener lives in
 * another process, the service receives a proxy, and a null binder arrives as a null listener.
 * save is the only call that sends its mod argument back in the reply after the call, so fields it
 * changes can reach the caller. The Versioned variants take their extra int as the last argument
 * on the wire.
 */
public interface CommunityContentService extends IInterface
{
	/**
	 * Returns whether the service is available.
	 */
	public boolean isAvailable() throws RemoteException;

	/**
	 * Searches for mods; the results are delivered to the listener.
	 */
	public void search(String identifier, String type, String search, int offset, int size, SearchListener listener) throws RemoteException;

	/**
	 * Looks up a single mod; the result is delivered to the listener.
	 */
	public void get(String type, String uid, SearchListener listener) throws RemoteException;

	/**
	 * Returns the local mod for the given uid, or null if not found.
	 */
	public OuyaMod getLocal(String packageType, String uid) throws RemoteException;

	/**
	 * Returns the installed mods of a type.
	 */
	public List getInstalled(String type) throws RemoteException;

	/**
	 * Returns all currently installed mods.
	 */
	public List getAllInstalled() throws RemoteException;

	/**
	 * Starts downloading a mod.
	 */
	public long download(OuyaMod mod) throws RemoteException;

	/**
	 * Cancels a download of the given mod. Nothing is returned, and the mod may arrive as null
	 * like every other OuyaMod argument.
	 */
	public void cancelDownload(OuyaMod mod) throws RemoteException;

	/**
	 * Returns the download progress of a mod.
	 */
	public int getDownloadProgress(OuyaMod mod) throws RemoteException;

	/**
	 * Creates and returns a new mod.
	 */
	public OuyaMod create() throws RemoteException;

	/**
	 * Saves a mod.
	 */
	public boolean save(OuyaMod mod) throws RemoteException;

	/**
	 * Deletes an existing mod
	 */
	public boolean delete(OuyaMod mod) throws RemoteException;

	/**
	 * Publishes a mod; the outcome is reported to the listener.
	 */
	public boolean publish(OuyaMod mod, String challenge, String response, PublishListener listener) throws RemoteException;

	/**
	 * Unpublishes a mod; the outcome is reported to the listener.
	 */
	public boolean unpublish(OuyaMod mod, UnpublishListener listener) throws RemoteException;

	/**
	 * Edits a mod.
	 */
	public void edit(OuyaMod mod) throws RemoteException;

	/**
	 * Rates a mod.
	 */
	public void rate(OuyaMod mod) throws RemoteException;

	/**
	 * Flags a mod.
	 */
	public void flag(OuyaMod mod) throws RemoteException;

	/**
	 * Returns a uri for a new file of the mod.
	 */
	public Uri newFile(OuyaMod mod, String name) throws RemoteException;

	/**
	 * Returns the uri of a file of the mod.
	 */
	public Uri openFile(OuyaMod mod, String name) throws RemoteException;

	/**
	 * Deletes a file of the mod.
	 */
	public void deleteFile(OuyaMod mod, String name) throws RemoteException;

	/**
	 * Returns a uri for a new screenshot of the mod.
	 */
	public Uri createScreenshot(OuyaMod ouyaMod, String fileName) throws RemoteException;

	/**
	 * Deletes the given screenshot from the mod
	 */
	public void deleteScreenshot(OuyaMod ouyaMod, String fileName) throws RemoteException;

	/**
	 * Returns the local screenshot Uris for a locally installed mod
	 */
	public Uri[] getLocalScreenshots(OuyaMod mod) throws RemoteException;

	/**
	 * Loads a screenshot; the image is delivered to the listener.
	 */
	public void loadScreenshot(OuyaModScreenshot screenshot, ImageLoadedListener listener) throws RemoteException;

	/**
	 * Deletes all mods of the given type.
	 */
	public void deleteAll(String type) throws RemoteException;

	/**
	 * Versioned variant of search.
	 */
	public void searchVersioned(String identifier, String type, String search, int offset, int size, SearchListener listener, int version) throws RemoteException;

	/**
	 * Versioned variant of get.
	 */
	public void getVersioned(String type, String uid, SearchListener listener, int version) throws RemoteException;

	/**
	 * Versioned variant of getLocal.
	 */
	public OuyaMod getLocalVersioned(String packageType, String uid, int version) throws RemoteException;

	/**
	 * Versioned variant of getInstalled.
	 */
	public List getInstalledVersioned(String type, int application) throws RemoteException;

	/**
	 * Versioned variant of getAllInstalled.
	 */
	public List getAllInstalledVersioned(int application) throws RemoteException;

	/**
	 * Versioned variant of create.
	 */
	public OuyaMod createVersioned(int version) throws RemoteException;
}
