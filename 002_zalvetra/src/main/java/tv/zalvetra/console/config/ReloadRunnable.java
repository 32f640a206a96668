/*
 * Runs on the main looper after the properties file is deleted, reloading it and notifying
 * listeners, which also restarts watching.
 */
package tv.zalvetra.console.config;

import android.util.Log;

class ReloadRunnable implements Runnable
{
    final PropertiesFileObserver observer;

    ReloadRunnable(PropertiesFileObserver observer) {
        this.observer = observer;
    }

    @Override
    public void run() {
        Log.d(Config.TAG, "Reloading config after delete...");
        Config.loadProperties(true);
    }
}
