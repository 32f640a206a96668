package tv.zalvetra.console.internal;

import android.os.IInterface;
import android.os.RemoteException;

import tv.zalvetra.console.api.content.OuyaMod;

/**
 * Either callback may receive a null mod when the sender wrote the zero marker in place of one.
 */
public interface UnpublishListener extends IInterface
{
	/**
	 * The unpublish succeeded for this mod
	 */
	public void onSuccess(OuyaMod mod) throws RemoteException;

	/**
	 * The unpublish failed, with this error code
	 */
	public void onFailure(OuyaMod mod, int errorCode, String message) throws RemoteException;
}
