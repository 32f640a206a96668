/*
 * Builds the DELETE request that unbinds a console, naming the console in the URL path.
 */
package tv.zalvetra.console.api.store;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import tv.zalvetra.console.http.DeleteRequest;

/**
 * Simple DELETE request for deregistering a console
 */
public class DeregisterConsoleRequest extends DeleteRequest {
    private final String consoleId;

    public DeregisterConsoleRequest(String consoleId) {
        this.consoleId = consoleId;
    }

    @Override
    public String getUrlPath() {
        String result = "";
        // The id is URL-encoded so that slashes or spaces cannot change the path; if encoding
        // throws, an empty path is returned.
        try {
            result = "/api/v1/consoles/" + URLEncoder.encode(consoleId, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.wtf("DeregisterConsoleRequest", "could not encode URL", e);
        }
        return result;
    }
}
