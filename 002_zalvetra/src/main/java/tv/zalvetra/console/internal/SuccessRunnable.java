/*
 * Task that holds a result until the main looper runs it, then passes it to the owner's callback
 * onSuccess; the result is stored as Object.
 */
package tv.zalvetra.console.internal;

/* package */ class SuccessRunnable implements Runnable {


    SuccessRunnable(ResultDispatcher owner, Object result) {

                super();
                this.owner = owner;
                this.result = result;
    }

    @Override
    public void run() {

                owner.callback.onSuccess(result);
    }
    final Object result;
    final ResultDispatcher owner;
}
