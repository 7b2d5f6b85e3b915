package com.gallarix.tls2;

import java.security.GeneralSecurityException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;

/**
 * Cleans a certificate chain by following signatures from the server's certificate
 * until a trusted, self-signed root is reached.
 *
 * <p>At each step the last certificate of the cleaned chain is checked against the
 * {@link TrustRootFinder}; if no trusted issuer is known, the remaining certificates of
 * the original chain are searched for one that signed it.
 */
public final class BasicCertificateCleaner extends CertificateCleaner {
  private final TrustRootFinder trustRootFinder;

  public BasicCertificateCleaner(TrustRootFinder trustRootFinder) {
    this.trustRootFinder = trustRootFinder;
  }

  @SuppressWarnings("Duplicates")
  @Override
  public List<Certificate> cleanChain(List<Certificate> chain, String hostname)
      throws SSLPeerUnverifiedException {
    Deque<Certificate> queue = new ArrayDeque<>(chain);
    List<Certificate> cleanedChain = new ArrayList<>();
    // The first certificate is taken as the leaf. An empty chain throws NoSuchElementException
    // here.
    cleanedChain.add(queue.removeFirst());

    boolean foundTrustRoot = false;
    // At most 9 steps are tried; a longer chain ends in the exception below.
    for (int c = 0; c < 9; c++) {
      X509Certificate toVerify = (X509Certificate) cleanedChain.get(cleanedChain.size() - 1);

      X509Certificate trustedCert = trustRootFinder.findIssuer(toVerify);
      if (trustedCert != null) {
        // When the leaf itself is the trusted certificate, it is not added a second time.
        if (cleanedChain.size() > 1 || !toVerify.equals(trustedCert)) {
          cleanedChain.add(trustedCert);
        }
        // A self-signed trusted certificate is a root, so the chain is complete.
        if (verifySignature(trustedCert, trustedCert)) {
          return cleanedChain;
        }
        // A trusted intermediate: keep climbing from it, and remember that trust was reached.
        foundTrustRoot = true;
        continue;
      }

      boolean foundValidSignature = false;

      for (Iterator<Certificate> i = queue.iterator(); i.hasNext(); ) {
        X509Certificate candidate = (X509Certificate) i.next();
        if (verifySignature(toVerify, candidate)) {
          // Used certificates are removed so none is appended twice.
          i.remove();
          cleanedChain.add(candidate);
          foundValidSignature = true;
          break;
        }
      }

      if (!foundValidSignature) {
        // Once a trusted certificate is in the chain, running out of signers still returns the
        // chain.
        if (foundTrustRoot) {
          return cleanedChain;
        }
        throw new SSLPeerUnverifiedException("Failed to find a trusted cert that signed " + toVerify);
      }
    }

    throw new SSLPeerUnverifiedException("Certificate chain too long: " + cleanedChain);
  }

  @Override public boolean equals(Object other) {
    if (other == this) return true;
    return other instanceof BasicCertificateCleaner && ((BasicCertificateCleaner) other).trustRootFinder.equals(this.trustRootFinder);
  }

  @Override public int hashCode() {
    return trustRootFinder.hashCode();
  }

  /**
   * Returns true if {@code toVerify} was signed by {@code signingCert}'s public key.
   */
  private boolean verifySignature(X509Certificate toVerify, X509Certificate signingCert) {
    // A mismatched issuer name rejects the signer without a costly signature check.
    if (!toVerify.getIssuerDN().equals(signingCert.getSubjectDN())) return false;
    try {
      toVerify.verify(signingCert.getPublicKey());
      return true;
    } catch (GeneralSecurityException verifyFailed) {
      return false;
    }
  }
}
