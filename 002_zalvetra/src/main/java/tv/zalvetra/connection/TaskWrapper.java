/*
 * Delegates run and isReady unchanged to the wrapped task; the ConnectionManager argument is
 * accepted but not stored.
 */
package tv.zalvetra.connection;

final class TaskWrapper implements ServerTask {

    private ServerTask task;

    TaskWrapper(ConnectionManager manager, ServerTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.run();
    }

    @Override
    public boolean isReady() {
        return task.isReady();
    }
}
