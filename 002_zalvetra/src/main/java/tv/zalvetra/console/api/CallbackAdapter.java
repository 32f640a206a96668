/*
 * Makes onCancel a final no-op, so subclasses cannot react to cancellation.
 */
package tv.zalvetra.console.api;

public abstract class CallbackAdapter<T> implements ResultCallback<T> {

    @Override
    public final void onCancel() {
    }

}
