/*
 * Thread that adds itself to ConnectionManager.threads when constructed and removes itself when
 * its run() returns or throws, with both list edits locked on that list.
 */
package tv.zalvetra.connection;

final class TrackedThread extends Thread {

    TrackedThread(Runnable runnable) {
        super(runnable);

        synchronized (ConnectionManager.threads) {
            ConnectionManager.threads.add(this);
        }
    }

    @Override
    public void run() {
        try {
            super.run();
        } finally {
            synchronized (ConnectionManager.threads) {
                ConnectionManager.threads.remove(this);
            }
        }
    }
}
