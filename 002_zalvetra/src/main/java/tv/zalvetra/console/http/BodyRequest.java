/*
 * Collects form parameters in a map guarded by its own lock and turns them into the request body
 * and its Content-Type header on demand. addParameter may run on any thread, and getRequestBody
 * sees a consistent set because both hold the same lock.
 */
package tv.zalvetra.console.http;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A request that sends its parameters as a form-encoded body. A repeated key replaces the earlier
 * value, and a null value is not sent.
 */
public abstract class BodyRequest extends BaseRequest {
    private static final String LOG_TAG = BodyRequest.class.getSimpleName();

    /**
     * Insertion-ordered: replacing a key keeps its first position, so adding a=1, b=2, then a=3
     * yields "a=3&b=2".
     */
    private final Map<String, String> mParameters = new LinkedHashMap<String, String>();

    public void addParameter(String key, String value) {
        synchronized (mParameters) {
            if (value == null) {
                // Passing null is how a caller withdraws a parameter it added earlier.
                mParameters.remove(key);
            } else {
                mParameters.put(key, value);
            }
        }
    }

    @Override
    public Map<String, String> getHeaders() {
        final Map<String, String> headers = super.getHeaders();
        // Adds to whatever headers the base class returns, replacing any Content-Type already
        // there.
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        return headers;
    }

    /** The parameters as "k=v&k2=v2", URL-encoded; empty, never null, when there are none. */
    @Override
    public String getRequestBody() {
        final StringBuilder sb = new StringBuilder();
        synchronized (mParameters) {
            for (Map.Entry<String, String> param : mParameters.entrySet()) {
                try {
                    // The separator goes before every pair except the first, so there is no
                    // trailing '&'.
                    if (sb.length() > 0) {
                        sb.append('&');
                    }
                    sb.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                    sb.append('=');
                    // URLEncoder turns spaces into '+' and escapes '&' and '=', so a value like "a
                    // b&c" becomes "a+b%26c" and cannot split a pair.
                    sb.append(URLEncoder.encode(param.getValue(), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    Log.e(LOG_TAG, "Error encoding parameter " + param.getKey(), e);
                }
            }
        }
        return sb.toString();
    }
}
