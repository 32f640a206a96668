package tv.zalvetra.console.http;

import android.util.Log;

import tv.zalvetra.console.config.Config;

public class ApiResponse {
    private static final String logTag = ApiResponse.class.getSimpleName();
    static boolean loggingEnabled = false;

    static {
        Config.addObserver(new ResponseFlagListener());
        // Logging follows the debug flag at class load, and on each config change through
        // ResponseFlagListener.
        loggingEnabled = Config.isDebug();
    }

    protected static boolean isLoggingEnabled() {
        return loggingEnabled;
    }

    private int statusCode;
    protected String body;
    private boolean logged;

    public ApiResponse(final int statusCode, final String body) {
        this.statusCode = statusCode;
        this.body = body;
    }

    /**
     * Gets the status code of the result.
     */
    public int getStatusCode() {
        return statusCode;
    }

    /**
     * The result is successful (status code is 2xx).
     * 
     * @return true if this result represents a successful HTTP response
     */
    public boolean isSuccess() {
        return getStatusCode() >= 200 && getStatusCode() < 300;
    }

    /**
     * Response body as a string.
     */
    public String getBody() {
        // A null body is replaced with an empty string, so getBody never returns null.
        if (body == null) {
            body = "";
        }
        // The body is logged at most once per response, however often it is read.
        if (isLoggingEnabled() && !logged) {
            logged = true;
            Log.d(logTag, '[' + body + ']');
            Log.v("Http", "Response uncompressed len: " + body.length());
        }
        return body;
    }

    /**
     * This returns the same object. Every response built by ApiTask passes through it before
     * delivery.
     */
    public ApiResponse finish() {
        return this;
    }
}
