package tv.zalvetra.console.api;

import android.os.Bundle;

/**
 * Interface used to communicate asynchronous return values.
 * @param <T>
 */
public interface ResultCallback<T> {
    void onCancel();
    /**
     * The argument is of type T, whatever its parameter name suggests.
     */
    void onSuccess(T receipt);
    void onFailure(int errorCode, String message, Bundle optional);
}
