// Stand-in for the mobile-keys reader SDK (its server can't be had here), written from the project's callers.
// Uses the platform's default trust store and hostname check.
package com.selbevia.origo.network.tls;

import java.security.KeyStore;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public final class TlsConfig {
    public static final TlsConfig INSTANCE = new TlsConfig();
    private final X509TrustManager trustManager;
    private final SSLSocketFactory socketFactory;

    private TlsConfig() {
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init((KeyStore) null);
            trustManager = (X509TrustManager) tmf.getTrustManagers()[0];
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(null, new javax.net.ssl.TrustManager[]{trustManager}, null);
            socketFactory = ssl.getSocketFactory();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static SSLSocketFactory socketFactory() { return INSTANCE.socketFactory; }

    public X509TrustManager trustManager() { return trustManager; }

    public static HostnameVerifier hostnameVerifier() { return HttpsURLConnection.getDefaultHostnameVerifier(); }
}
