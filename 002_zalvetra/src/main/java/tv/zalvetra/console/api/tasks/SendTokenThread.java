/*
 * Worker thread that runs AddCreditCardTask.sendRequest with the token, reaching the task through
 * the callback's field.
 */
package tv.zalvetra.console.api.tasks;

class SendTokenThread extends Thread {
    final OneTimeTokenCallback callback;
    final OneTimeToken token;

    SendTokenThread(final OneTimeTokenCallback callback, final OneTimeToken token) {
        this.callback = callback;
        this.token = token;
    }

    @Override
    public void run() {
        super.run();
        callback.addCardTask.sendRequest(token);
    }
}
