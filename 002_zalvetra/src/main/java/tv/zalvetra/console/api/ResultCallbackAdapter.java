package tv.zalvetra.console.api;

/**
 * Convenience base class for callbacks that do not need to react to
 * {@link #onComplete()}.
 */
public abstract class ResultCallbackAdapter<T> extends ApiCallback<T> {
    /**
     * Completion is ignored; subclasses still supply the remaining ApiCallback methods.
     */
    @Override
    public void onComplete() {}
}
