/*
 * Listener methods for an API call's start and for its result or error response.
 */
package tv.zalvetra.console.http;

public interface ApiCallback {
    void onStart();
    void onResult(ApiResponse result);
    void onError(ApiResponse result);
}
