/*
 * Base for API requests. It builds the full URL from the base URL, the path and sorted,
 * URL-encoded query parameters. It holds a per-request header map that is seeded with device
 * headers at construction, and it caches one HttpGet for GET requests. Subclasses supply the path,
 * parameters, body, credentials and execute. Debug logging follows Config's debug flag, which
 * DebugFlagListener keeps current.
 */
package tv.zalvetra.console.http;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.apache.http.client.methods.HttpGet;

import tv.zalvetra.console.config.Config;

public abstract class BaseRequest implements ApiRequest {
    private static final String LOG_TAG = BaseRequest.class.getSimpleName();
    /**
     * Package-visible so DebugFlagListener can write it; read through getDebug.
     */
    static boolean sDebug = false;

    static {
        Config.addObserver(new DebugFlagListener());
        sDebug = Config.isDebug();
    }

    protected static boolean getDebug() {
        return sDebug;
    }

    protected static final String AUTH_TOKEN = "auth_token";
    protected static final String REQUEST_PATH = "path";

    protected int mRetries = 1;
    protected String baseUrl = "";
    /**
     * Created on the first addHeader; both header accessors lock this object.
     */
    private Map<String, String> mDefaultHeaders;
    protected HttpGet httpGet;

    public BaseRequest() {
        HttpHeaderUtils.addDeviceHeaders(this);
    }

    @Override
    public String getUrlString() {
        StringBuilder sb = new StringBuilder();
        sb.append(baseUrl);
        sb.append(getUrlPath());
        SortedMap<String, String> paramMap = getUrlParameters();
        // Example: parameters {b=2, a="x y"} give "?a=x+y&b=2". Keys come in sorted order, spaces
        // encode as +, and a null value becomes an empty one.
        if (paramMap.size() > 0) {
            sb.append("?");
            for (Map.Entry<String, String> param : paramMap.entrySet()) {
                try {
                    String key = URLEncoder.encode(param.getKey(), "UTF-8");
                    String value = URLEncoder.encode(param.getValue() == null ? "" : param.getValue(),
                            "UTF-8");
                    sb.append(key);
                    sb.append('=');
                    sb.append(value);
                    sb.append("&");
                } catch (UnsupportedEncodingException e) {
                    String error = String.format("Error encoding string: %s, %s", param.getKey(),
                            param.getValue());
                    Log.e(LOG_TAG, error, e);
                }
            }
            // Always appends an extra "&"
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    @Override
    public void setBaseUrl(String url) {
        baseUrl = url;
    }

    /**
     * Returns a new empty map on each call; subclasses add to the map that super returns, so it
     * must stay mutable.
     */
    public SortedMap<String, String> getUrlParameters() {
        return new TreeMap<String, String>();
    }

    public Map<String, String> getHeaders() {
        synchronized (this) {
            // Callers get a copy, so FilePostRequest can remove Content-Type without changing the
            // stored headers.
            Map<String, String> headerMap = new HashMap<String, String>();
            if (null != mDefaultHeaders)
                headerMap.putAll(mDefaultHeaders);

            return headerMap;
        }
    }

    @Override
    public void addHeader(String key, String value) {
        synchronized (this) {
            if (null == mDefaultHeaders)
                mDefaultHeaders = new HashMap<String, String>();

            // A repeated key replaces the earlier value, so each header name holds one value.
            mDefaultHeaders.put(key, value);
        }
    }

    public String getRequestBody() {
        return null;
    }

    public String getUsername() {
        return null;
    }

    public String getPassword() {
        return null;
    }

    public int getRetries() {
        return mRetries;
    }

    public HttpGet getHttpGet() throws URISyntaxException {
        // Built from the URL on the first call and reused until reset, so later URL changes do not
        // reach it before then.
        if (httpGet == null) {
            httpGet = new HttpGet(new URI(getUrlString()));
        }
        return httpGet;
    }

    public void abortGetRequest() {
        // Aborts on a new thread without waiting; does nothing if no HttpGet has been built.
        if (httpGet != null) {
            new GetAborter(this).start();
        }
    }

    public ApiResponse constructApiResponse(final int statusCode, final String jsonString) {
        return new ErrorResult(statusCode, jsonString);
    }

    public void reset() {
        httpGet = null;
    }

}
