/*
 * Holds the success flag that a server reply reports.
 */
package tv.zalvetra.console.api.response;

/**
 * A server reply that reports whether the call succeeded.
 */
public class ApiResponse {
    private final boolean success;

    public ApiResponse(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
