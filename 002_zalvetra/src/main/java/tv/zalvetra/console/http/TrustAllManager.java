/*
 * An X509TrustManager tied to a TrustAllSocketFactory. Both of its check methods return without
 * throwing for any chain, and it reports no accepted issuers.
 */
package tv.zalvetra.console.http;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

public class TrustAllManager implements X509TrustManager {
    final TrustAllSocketFactory owner;

    public TrustAllManager(TrustAllSocketFactory owner) {
        this.owner = owner;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) {
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) {
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return null;
    }

}
