/*
 * Single worker thread that serves key requests one at a time, in arrival order. It sleeps on its
 * own monitor while the queue is empty and waits out any generation in progress. It then either
 * completes the request or starts a new key generation through KeyManager.
 */
package tv.zalvetra.keymanager;

import android.util.Log;

import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class KeyRequestThread extends Thread {
    final KeyManager keyManager;
    private List<KeyRequest> pendingRequests = Collections.synchronizedList(new ArrayList());

    KeyRequestThread(KeyManager manager) {
        this.keyManager = manager;
    }

    @Override
    public void run() {
        // isAlive is always true inside the running thread, so the loop never ends. Exceptions are
        // logged and the next pass continues.
        while (isAlive()) {
            try {
                synchronized (this) {
                    // Checked under the same monitor that enqueue notifies on, so a request added
                    // between the check and wait() cannot be missed.
                    if (this.pendingRequests.isEmpty()) {
                        try {
                            wait();
                        } catch (InterruptedException e) {
                        }
                    }
                }
                if (!this.pendingRequests.isEmpty()) {
                    // Give a running generation up to 60 seconds to finish
                    int i = 60;
                    while (this.keyManager.generating && i > 0) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException ie) {
                        }
                        i--;
                    }
                    // i is 0 only after all sixty one-second sleeps, even if generation ended
                    // during the last one. The pair is then cleared, so this request generates a
                    // fresh one.
                    if (i == 0) {
                        Log.w("KeyManager", "Forcing key refresh. Generation has been in progress for >60s");
                        this.keyManager.clearKeyPair();
                    }
                    // processRequest returns once the upload has started, so the next request
                    // waits above on generating and then finds the registered key.
                    processRequest(this.pendingRequests.remove(0));
                }
            } catch (Exception e2) {
                Log.e("KeyManager", "Key generation thread threw an exception", e2);
            }
        }
    }

    void enqueue(KeyRequest request) {
        synchronized (this) {
            this.pendingRequests.add(request);
            notifyAll();
        }
    }

    private void processRequest(KeyRequest request) {
        if (this.keyManager.keyPair != null) {
            if (request.callback != null) {
                request.callback.onComplete();
            }
        } else {
            try {
                this.keyManager.generateKey(request.context, request.callback, 3);
            } catch (GeneralSecurityException e) {
                if (request.callback != null) {
                    request.callback.onError(3003, "Exception during key generation request processing");
                }
            }
        }
    }
}
