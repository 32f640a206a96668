/*
 * Reports an outcome: failure with a numeric code and message, or completion.
 */
package tv.zalvetra.keymanager;

public interface KeyCallback {
    void onError(int code, String message);
    void onComplete();
}
