package tv.zalvetra.console.internal;

import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

/**
 * Callers in another process reach an implementation through SearchListenerStub.asInterface, which
 * wraps the binder in a proxy.
 */
public interface SearchListener extends IInterface
{
	/**
	 * Called with the found mods and the total number of matches.
	 */
	public void onResults(List mods, int total) throws RemoteException;

	/**
	 * The get or search failed, with this error code
	 */
	public void onError(int errorCode, String message) throws RemoteException;
}
