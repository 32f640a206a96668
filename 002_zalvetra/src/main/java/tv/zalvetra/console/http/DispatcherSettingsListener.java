/*
 * Config listener bound to one RequestDispatcher; on each configuration change it refreshes the
 * dispatcher's multithreaded flag, which executeTask reads to choose between its thread pool and
 * the serial executor.
 */
package tv.zalvetra.console.http;

import tv.zalvetra.console.config.Config;
import tv.zalvetra.console.config.ConfigListener;

class DispatcherSettingsListener implements ConfigListener {

    final RequestDispatcher dispatcher;

    DispatcherSettingsListener(RequestDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public void onConfigChanged() {
        dispatcher.multithreaded = Config.isMultithreadHttpRequests();
    }

}
