package com.gallarix.platform;

import com.gallarix.tls2.BasicCertificateCleaner;
import com.gallarix.tls2.CertificateCleaner;
import com.gallarix.tls2.TrustRootIndex;

import javax.net.ssl.X509TrustManager;

/**
 * The TLS platform the SDK runs on; it chooses how certificate chains are cleaned.
 */
public class Platform {

    private static final Platform PLATFORM = new Platform();

    public static Platform get() {
        return PLATFORM;
    }

    /** Cleans chains against the issuers the trust manager accepts. */
    public CertificateCleaner createCertificateCleaner(X509TrustManager trustManager) {
        return new BasicCertificateCleaner(new TrustRootIndex(trustManager.getAcceptedIssuers()));
    }
}
