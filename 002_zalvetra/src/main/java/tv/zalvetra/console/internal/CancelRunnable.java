/*
 * Task that ResultDispatcher posts to the main looper; when it runs, it calls onCancel on the
 * dispatcher's callback.
 */
package tv.zalvetra.console.internal;

/* package */ class CancelRunnable implements Runnable {


    CancelRunnable(ResultDispatcher owner) {

                super();
                this.owner = owner;
    }

    @Override
    public void run() {

                owner.callback.onCancel();
    }
    final ResultDispatcher owner;
}
