/*
 * Indexes trusted certificates by subject name. findIssuer matches a certificate's issuer name
 * against that index, then confirms the match with a signature check. The constructor fills the
 * map once, and findIssuer only reads it.
 */
package com.gallarix.tls2;

import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

/**
 * An in-memory index of trusted certificates by subject, used to find the trusted
 * issuer of a certificate.
 */
public final class TrustRootIndex implements TrustRootFinder {
  private final Map<X500Principal, Set<X509Certificate>> trustedCertsByPrincipal = new LinkedHashMap<>();

  public TrustRootIndex(X509Certificate... trustedCerts) {
    for (X509Certificate trustedCert : trustedCerts) {
      X500Principal subject = trustedCert.getSubjectX500Principal();
      Set<X509Certificate> subjectCerts = trustedCertsByPrincipal.get(subject);
      if (subjectCerts == null) {
        // Several trusted certificates can share a subject. The linked set keeps them in
        // constructor order and drops duplicates.
        subjectCerts = new LinkedHashSet<>(1);
        trustedCertsByPrincipal.put(subject, subjectCerts);
      }
      subjectCerts.add(trustedCert);
    }
  }

  @SuppressWarnings("Duplicates")
  @Override
  public X509Certificate findIssuer(X509Certificate cert) {
    X500Principal issuer = cert.getIssuerX500Principal();
    Set<X509Certificate> issuerCerts = trustedCertsByPrincipal.get(issuer);
    if (issuerCerts == null) return null;
    for (X509Certificate c : issuerCerts) {
      PublicKey publicKey = c.getPublicKey();
      try {
        // A name match alone is not enough. The first candidate whose public key verifies the
        // signature is returned, and any failure moves on to the next candidate.
        cert.verify(publicKey);
        return c;
      } catch (Exception ignored) {
      }
    }
    return null;
  }

  @Override public boolean equals(Object other) {
    if (other == this) return true;
    return other instanceof TrustRootIndex && ((TrustRootIndex) other).trustedCertsByPrincipal.equals(this.trustedCertsByPrincipal);
  }

  @Override public int hashCode() {
    return trustedCertsByPrincipal.hashCode();
  }
}
