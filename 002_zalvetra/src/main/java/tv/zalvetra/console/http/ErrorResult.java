/*
 * An ApiResponse whose finish calls getBody, discarding the value, and returns the same instance.
 */
package tv.zalvetra.console.http;

public class ErrorResult extends ApiResponse {
    public ErrorResult(int statusCode, String body) {
        super(statusCode, body);
    }

    @Override
    public ApiResponse finish() {
        getBody();
        return this;
    }
}
