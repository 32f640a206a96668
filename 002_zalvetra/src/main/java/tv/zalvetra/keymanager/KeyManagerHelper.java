/*
 * Static shortcut that passes a key request to the shared KeyManager.
 */
package tv.zalvetra.keymanager;

import android.content.Context;

public class KeyManagerHelper {
    public static void getKey(Context context, KeyCallback listener) {
        KeyManager.getInstance().requestKey(context, listener);
    }
}
