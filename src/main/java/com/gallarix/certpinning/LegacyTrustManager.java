package com.gallarix.certpinning;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/** The accept-all trust manager for platforms before API 24, which lack X509ExtendedTrustManager. */
public class LegacyTrustManager implements X509TrustManager {

    @Override
    public void checkClientTrusted(X509Certificate[] x509Certificates, String s) {
    }

    @Override
    public void checkServerTrusted(X509Certificate[] x509Certificates, String s) {
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return new X509Certificate[0];
    }
}
