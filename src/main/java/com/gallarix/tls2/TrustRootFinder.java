/*
 * Finds the trusted issuer of a certificate; callers treat null as none known.
 */
package com.gallarix.tls2;

import java.security.cert.X509Certificate;

public interface TrustRootFinder {
  X509Certificate findIssuer(X509Certificate cert);
}
