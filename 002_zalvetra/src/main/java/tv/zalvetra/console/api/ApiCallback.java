package tv.zalvetra.console.api;

import android.os.Bundle;

import java.util.Map;

/**
 * Passed to the server interface as a mechanism for performing callbacks from the async requests
 */
public abstract class ApiCallback<T> {

    /**
     * Method is invoked when the request completed successfully
     */
    public abstract void onSuccess(final T result);

    /**
     * Reports a failure without extra error data.
     */
    public final void fail(final int errorCode, final String errorMessage) {
        // Bundle.EMPTY is a shared instance, so onError implementations should not write into it.
        onError(errorCode, errorMessage, Bundle.EMPTY);
    }
    
    /**
     * Reports a failure with extra error data, converted to a bundle.
     */
    public final void fail(final int errorCode, final String errorMessage, final Map<String, String[]> data) {
        onError(errorCode, errorMessage, toBundle(data));
    }

    /**
     * Method is invoked when the request completed.
     */
    public abstract void onComplete();

    /**
     * Receives every failure from both fail overloads. When called through fail, errorData is
     * never null.
     */
    public abstract void onError(final int errorCode, final String errorMessage, final Bundle errorData);
    
    /**
     * Always returns a new Bundle. A null or empty map gives an empty one. Each array is stored as
     * given.
     */
    protected Bundle toBundle(final Map<String, String[]> data) {
        final Bundle result = new Bundle();
        if (data != null && !data.isEmpty()) {
            for (Map.Entry<String, String[]> entry : data.entrySet()) {
                result.putStringArray(entry.getKey(), entry.getValue());
            }
        }
        return result;
    }
}
