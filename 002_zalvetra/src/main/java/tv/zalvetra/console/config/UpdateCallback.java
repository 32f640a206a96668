/*
 * Collects the single answer the updater service sends for one update request. onResult, onError
 * and onCancelled each set answered and wake waiters under the shared lock.
 * ServiceBinder.requestUpdate blocks in awaitResult until that happens. answered is never reset,
 * so one instance serves one request.
 */
package tv.zalvetra.console.config;

import android.os.Bundle;

import tv.zalvetra.systemupdater.UpdateInformationListenerStub;

public class UpdateCallback extends UpdateInformationListenerStub {
    private final Object lock = new Object();
    /**
     * Only onResult sets this, so it stays null after an error or a cancellation.
     */
    private String result = null;
    private int errorCode;
    private String errorMessage;
    private boolean answered;

    public String getResult() {
        return result;
    }

    /**
     * Blocks until onResult, onError or onCancelled has answered, or returns at once if one has.
     */
    void awaitResult() throws InterruptedException {
        synchronized (lock) {
            // Re-checking the flag after each wake-up guards against spurious wake-ups and covers
            // answers that arrived before the wait began.
            while (!answered) {
                lock.wait();
            }
        }
    }

    @Override
    public void onResult(String result) {
        synchronized (lock) {
            this.result = result;
            answered = true;
            lock.notifyAll();
        }
    }

    @Override
    public void onError(int errorCode, String errorMessage, Bundle extraData) {
        synchronized (lock) {
            this.errorCode = errorCode;
            this.errorMessage = errorMessage;
            answered = true;
            lock.notifyAll();
        }
    }

    @Override
    public void onCancelled() {
        synchronized (lock) {
            answered = true;
            lock.notifyAll();
        }
    }
}
