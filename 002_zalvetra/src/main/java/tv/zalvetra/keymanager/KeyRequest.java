/*
 * Pairs a caller's context and callback for one queued key request handled by KeyRequestThread.
 */
package tv.zalvetra.keymanager;

import android.content.Context;

final class KeyRequest {
    KeyCallback callback;
    Context context;

    KeyRequest(Context context, KeyCallback callback) {
        this.context = context;
        this.callback = callback;
    }
}
