/*
 * Decides how a ServerTask is run. A task that is not yet ready runs at once on the current
 * thread, while a ready task first asks KeyManagerHelper for a key and is started on a new tracked
 * thread once that request completes.
 */
package tv.zalvetra.connection;

import android.content.Context;
import android.util.Log;


import tv.zalvetra.keymanager.KeyCallback;
import tv.zalvetra.keymanager.KeyManagerHelper;

final class ConnectionHandler implements Runnable, KeyCallback {

    private Context context;
    private TaskWrapper task;

    public ConnectionHandler(ConnectionManager manager, Context context, ServerTask task) {
        this.context = context;
        this.task = new TaskWrapper(manager, task);
    }

    @Override
    public void run() {
        if(!task.isReady()) {
            task.run();
        } else {
            // Key requests are serialized across all handlers by locking the class object.
            synchronized (ConnectionHandler.class) {
                KeyManagerHelper.getKey(context, this);
            }
        }
    }

    @Override
    public void onComplete() {
        final Thread thread = new TrackedThread(task);
        thread.start();
    }

    @Override
    public void onError(int code, String message) {
        Log.e("OUYAConnection", "Unable to talk to server : " + message + " (" + code + ")");
    }
}
