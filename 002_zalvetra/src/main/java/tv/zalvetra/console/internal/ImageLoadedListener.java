/*
 * Binder callback that reports either a loaded Bitmap or a failure without details.
 */
package tv.zalvetra.console.internal;

public interface ImageLoadedListener extends android.os.IInterface {
    void onLoaded(android.graphics.Bitmap b) throws android.os.RemoteException;

    void onFailure() throws android.os.RemoteException;
}
