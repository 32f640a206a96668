/*
 * Shared HTTP layer for the app's API calls. One lazily built Apache DefaultHttpClient, backed by
 * a thread-safe pooled connection manager, serves every instance. Each public method wraps its
 * arguments in a GET, POST, PUT or DELETE request and passes it to executeRequest. executeRequest
 * copies the headers, registers basic credentials for the host, runs the request and turns the
 * response into an HttpResult. The request and response interceptors, the debugEnabled flag and
 * requestCounter are static state shared with the other classes here.
 */
package tv.zalvetra.console.http;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import tv.zalvetra.console.api.billing.ApiClient;
import tv.zalvetra.console.config.DeviceInfo;
import tv.zalvetra.console.config.SystemProperties;
import tv.zalvetra.console.config.Config;

public class HttpTransport {
    /**
     * A plain static counter that RequestLoggingInterceptor reads and increments for each request,
     * giving matching request and response log lines the same number.
     */
    static long requestCounter = 0;
    /**
     * Read by both interceptors and by CountingGzipInputStream to decide whether to log;
     * DebugFlagUpdater keeps it in step with Config after startup.
     */
    static boolean debugEnabled = false;

    static {
        // Registering the listener makes later config changes update the flag; the direct read on
        // the next line sets its starting value.
        Config.addObserver(new DebugFlagUpdater());
        debugEnabled = Config.isDebug();
    }

    private static String userAgent = null;

    /**
     * Built once and then cached. It joins four values with spaces: the HARDWARE_VERSION property,
     * ro.boot.hardware_version (or unknown when that is missing), the SOFTWARE_VERSION property
     * and the build number. A missing Java system property appears as the text null.
     */
    public static String getUserAgent() {
        if (userAgent == null) {
            StringBuilder builder = new StringBuilder();
            builder.append(System.getProperty("HARDWARE_VERSION"));
            builder.append(" ").append(SystemProperties.get("ro.boot.hardware_version", "unknown"));
            builder.append(" ").append(System.getProperty("SOFTWARE_VERSION"));
            builder.append(" ").append(DeviceInfo.getBuildNumber());
            userAgent = builder.toString();
        }
        return userAgent;
    }

    private static final HttpRequestInterceptor requestInterceptor = new RequestLoggingInterceptor();
    private static final HttpResponseInterceptor responseInterceptor = new ResponseInterceptor();

    private static AbstractHttpClient client;

    /**
     * Creates the client on the first call and returns that same instance afterwards, so every
     * setting made in createClient applies to all requests.
     */
    public static AbstractHttpClient getClient() {
        if (client == null) {
            client = createClient();
        }
        return client;
    }

    private static AbstractHttpClient createClient() {
        final SchemeRegistry supportedSchemes = new SchemeRegistry();

        supportedSchemes.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        // The https socket factory depends on the environment; createSocketFactory makes the
        // choice.
        supportedSchemes.register(new Scheme("https", createSocketFactory(), 443));

        final HttpParams params = createParams();
        // The thread-safe manager lets this single client serve requests from the dispatcher's
        // pool at the same time, within the connection limits set in createParams.
        DefaultHttpClient client = new DefaultHttpClient(new ThreadSafeClientConnManager(params, supportedSchemes), params);
        client.addRequestInterceptor(requestInterceptor);
        client.addResponseInterceptor(responseInterceptor);

        return client;
    }

    private static HttpParams createParams() {
        final HttpParams params = new BasicHttpParams();
        final int DEFAULT_TIMEOUT = 5 * 1000; // milliseconds

        // Set the timeout in milliseconds until a connection is established.
        HttpConnectionParams.setConnectionTimeout(params, DEFAULT_TIMEOUT);
        // Set the default socket timeout (SO_TIMEOUT)
        // in milliseconds which is the timeout for waiting for data.
        final int SO_TIMEOUT = 30 * 1000;

        HttpConnectionParams.setSoTimeout(params, SO_TIMEOUT);

        // Sets the maximum number of total open connections.
        final int MAX_TOTAL_CONNECTIONS = 128;

        // Up to 128 pooled connections overall, while MaxConnectionsPerRoute caps each host at 32.
        ConnManagerParams.setMaxTotalConnections(params, MAX_TOTAL_CONNECTIONS);

        // Sets the maximum number of concurrent connections per host.
        ConnManagerParams.setMaxConnectionsPerRoute(params,
                new MaxConnectionsPerRoute());
        return params;
    }

    private static SocketFactory createSocketFactory() {
        // The platform's default factory is returned unless the test-environment branch below
        // replaces it.
        SSLSocketFactory factory = SSLSocketFactory.getSocketFactory();
        if (ApiClient.isTestEnvironment()) {
            try {
                KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
                trustStore.load(null, null);
                factory = new TrustAllSocketFactory(trustStore);

                factory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
            } catch (GeneralSecurityException e) {
                // If building the replacement fails, the default factory obtained above is kept
                // and returned.
                Log.w("HTTP", "Caught exception: " + e.getClass().getSimpleName(), e);
            } catch (IOException e) {
                Log.w("HTTP", "Caught exception: " + e.getClass().getSimpleName(), e);
            }
        }
        return factory;
    }

    /**
     * Takes a ready HttpGet, so its URI has already been parsed and no URISyntaxException can
     * arise here, unlike the other methods.
     */
    public HttpResult get(HttpGet get, Map<String, String> headers, String username, String password) {
        return executeRequest(headers, username, password, get, get.getURI().getHost());
    }

    public HttpResult postFile(String url, Map<String, String> headers, File file, String username, String password)
            throws URISyntaxException {
        URI uri = new URI(url);
        HttpPost post = new HttpPost(uri);
        MultipartEntity mpEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
        // The file is sent as the only part of the form, named file.
        mpEntity.addPart("file", new FileBody(file));
        post.setEntity(mpEntity);
        return executeRequest(headers, username, password, post, uri.getHost());
    }

    public HttpResult postStream(String url, Map<String, String> headers, InputStream stream, String username, String password)
            throws URISyntaxException {
        URI uri = new URI(url);
        HttpPost post = new HttpPost(uri);
        MultipartEntityBuilder mpEntityBuilt = MultipartEntityBuilder.create();
        mpEntityBuilt.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
        // The stream is sent as a binary part named file, with no explicit content type or
        // filename.
        mpEntityBuilt.addBinaryBody("file", stream);
        post.setEntity(mpEntityBuilt.build());
        return executeRequest(headers, username, password, post, uri.getHost());
    }

    public HttpResult postEntity(String url, Map<String, String> headers, HttpEntity entity, String username, String password)
            throws URISyntaxException {
        URI uri = new URI(url);
        HttpPost post = new HttpPost(uri);
        post.setEntity(entity);
        return executeRequest(headers, username, password, post, uri.getHost());
    }

    public HttpResult postString(String url, Map<String, String> headers, String stringEntity, String username, String password)
            throws URISyntaxException {
        URI uri = new URI(url);
        HttpPost post = new HttpPost(uri);
        // The string body is encoded as UTF-8.
        post.setEntity(new StringEntity(stringEntity, "UTF-8"));
        return executeRequest(headers, username, password, post, uri.getHost());
    }

    public HttpResult putString(String url, Map<String, String> headers, String stringEntity, String username, String password)
            throws URISyntaxException {
        URI uri = new URI(url);
        HttpPut put = new HttpPut(uri);
        put.setEntity(new StringEntity(stringEntity, "UTF-8"));
        return executeRequest(headers, username, password, put, uri.getHost());
    }

    public HttpResult putEntity(String url, Map<String, String> headers, HttpEntity entity, String username, String password)
            throws URISyntaxException {
        URI uri = new URI(url);
        HttpPut put = new HttpPut(uri);
        put.setEntity(entity);
        return executeRequest(headers, username, password, put, uri.getHost());
    }

    public HttpResult delete(String url, Map<String, String> headers, String username, String password)
            throws URISyntaxException {
        URI uri = new URI(url);
        HttpDelete delete = new HttpDelete(uri);
        return executeRequest(headers, username, password, delete, uri.getHost());
    }

    /**
     * Every IOException, including timeouts and host-resolution failures, is logged and rethrown
     * inside a RuntimeException, so callers see no checked I/O exception. The finally block
     * consumes any remaining entity content, which returns the connection to the pool even when
     * building the result fails.
     */
    private HttpResult executeRequest(Map<String, String> headers, String username, String password,
            HttpRequestBase request, String hostName) {
        HttpResponse response = null;
        try {
            // headers must not be null; an empty map adds nothing. setHeader replaces any header
            // of the same name already on the request.
            for (Map.Entry<String, String> header : headers.entrySet()) {
                request.setHeader(header.getKey(), header.getValue());
            }
            AbstractHttpClient client = getClient();
            // Credentials go into the shared client's provider, so once set for a host they stay
            // there for later requests to that host as well.
            addCredentials(client, hostName, username, password);
            response = client.execute(request);
            return new HttpResult(response);
        } catch (IOException e) {
            Log.w("HTTP", "Caught exception: " + e.getClass().getSimpleName(), e);
            throw new RuntimeException(e);
        } finally {
            if (response != null && response.getEntity() != null) {
                try {
                    response.getEntity().consumeContent();
                } catch (IOException e) {
                    Log.w("HTTP", "Caught exception: " + e.getClass().getSimpleName(), e);
                }
            }
        }
    }

    private void addCredentials(AbstractHttpClient client, String hostName, String username, String password) {
        // Both values must be non-null and non-empty; otherwise nothing is registered and any
        // earlier credentials for the host remain in effect.
        if (username != null && !username.isEmpty() && password != null && !password.isEmpty()) {
            UsernamePasswordCredentials credentials = new UsernamePasswordCredentials(username, password);
            // The scope is limited to the given host on port 443.
            client.getCredentialsProvider().setCredentials(new AuthScope(hostName, 443), credentials);
        }
    }
}
