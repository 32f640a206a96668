/*
 * Resets the shared KeyManager by clearing its key pair before queuing a request that reports to
 * the callback.
 */
package tv.zalvetra.keymanager;

import android.content.Context;

public class KeyManagerInitializer {
    public static void init(Context context, KeyCallback callback) {
        KeyManager km = KeyManager.getInstance();
        km.clearKeyPair();
        km.enqueueRequest(context, callback);
    }
}
