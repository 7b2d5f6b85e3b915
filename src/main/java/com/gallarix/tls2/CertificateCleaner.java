package com.gallarix.tls2;

import com.gallarix.platform.Platform;

import java.security.cert.Certificate;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.X509TrustManager;

public abstract class CertificateCleaner {
  /**
   * Returns a cleaner for the X509 trust manager {@code trustManager}.
   */
  public static CertificateCleaner fromTrustManager(X509TrustManager trustManager) {
    // The platform decides which cleaner implementation is used for the trust manager.
    return Platform.get().createCertificateCleaner(trustManager);
  }

  /**
   * Returns a cleaned chain for {@code chain}.
   *
   * @throws SSLPeerUnverifiedException if the chain cannot be cleaned.
   */
  public abstract List<Certificate> cleanChain(List<Certificate> chain, String hostname)
      throws SSLPeerUnverifiedException;
}
