/*
 * Binder interface for asking whether a system update is available and for starting one, reporting
 * back through a listener.
 */
package tv.zalvetra.systemupdater;

import android.os.IInterface;
import android.os.RemoteException;

public interface ISystemUpdaterService extends IInterface {
    boolean isUpdateAvailable(String developerId) throws RemoteException;

    void startUpdate(boolean force, boolean updateOverMobileNetwork, IUpdateInformationListener listener) throws RemoteException;
}
