/*
 * Stand-in for the console vendor's "hypervisor" system service interface (android.a.a), which only the
 * console's own firmware provides. ExitGameReceiver casts getSystemService("hypervisor") to it on the
 * console's own hardware and asks it to close a game's component.
 */
package android.a;

import android.content.ComponentName;
import android.os.RemoteException;

public interface a {
    /** Closes the given component's app. */
    void a(ComponentName component) throws RemoteException;
}
