/*
 * Runnable task that can report whether it is ready to run.
 */
package tv.zalvetra.connection;

public interface ServerTask extends Runnable {
    public boolean isReady();
}
