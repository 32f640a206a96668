/*
 * Wraps a ServerTask in a ConnectionHandler and owns the shared list of threads that TrackedThread
 * maintains.
 */
package tv.zalvetra.connection;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

final public class ConnectionManager {

    static final List<Thread> threads = new ArrayList<Thread>();

    public void connect(final Context context, final ServerTask task) {
        final ConnectionHandler handler = new ConnectionHandler(this, context, task);
        // The constructor registers this thread in threads, and its run() removes it again on
        // return.
        final Thread thread = new TrackedThread(handler);

        // Runs the handler on the calling thread
        thread.run();
    }
}
