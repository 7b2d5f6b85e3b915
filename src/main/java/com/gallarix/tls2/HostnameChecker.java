package com.gallarix.tls2;

import com.gallarix.net.HostnameUtils;

import java.security.cert.Certificate;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;

/**
 * A HostnameVerifier that matches the host against the subject alternative names
 * of the peer certificate.
 */
public final class HostnameChecker implements HostnameVerifier {
  public static final HostnameChecker INSTANCE = new HostnameChecker();

  private HostnameChecker() {
  }

  private boolean verifyHostName(String hostName, X509Certificate peerCertificate) {
    // Lowercased because matchesHostname lowercases only the pattern.
    String lowerCaseHostName = hostName.toLowerCase(Locale.US);
    List<String> names = getSubjectAltNames(peerCertificate, TYPE_DNS_NAME);
    for (String altName : names) {
      if (matchesHostname(lowerCaseHostName, altName)) {
        return true;
      }
    }

    return false;
  }

  private boolean verifyIpAddress(String ipAddress, X509Certificate certificate) {
    List<String> altIpAddresses = getSubjectAltNames(certificate, TYPE_IP_ADDRESS);
    for (int i = 0, size = altIpAddresses.size(); i < size; i++) {
      if (ipAddress.equalsIgnoreCase(altIpAddresses.get(i))) {
        return true;
      }
    }
    return false;
  }

  public boolean matchesCertificate(String host, X509Certificate certificate) {
    // IP literals are compared only with IP-address alternative names, other hosts only with DNS
    // names.
    return HostnameUtils.isIpAddress(host) ? verifyIpAddress(host, certificate) : verifyHostName(host, certificate);
  }

  @Override public boolean verify(String host, SSLSession session) {
    try {
      Certificate[] certificates = session.getPeerCertificates();
      // The first peer certificate is the server's own. An unverified peer throws
      // SSLPeerUnverifiedException, an SSLException, so the result is false.
      X509Certificate certificate = (X509Certificate) certificates[0];

      return matchesCertificate(host, certificate);
    } catch (SSLException e) {
      return false;
    }
  }

  /**
   * Returns all IP address and DNS subject alternative names of {@code certificate}.
   */
  public static List<String> getAllSubjectAltNames(X509Certificate certificate) {
    List<String> altIpaNames = getSubjectAltNames(certificate, TYPE_IP_ADDRESS);
    List<String> altDnsNames = getSubjectAltNames(certificate, TYPE_DNS_NAME);
    List<String> result = new ArrayList<>(altIpaNames.size() + altDnsNames.size());
    result.addAll(altIpaNames);
    result.addAll(altDnsNames);
    return result;
  }

  /**
   * GeneralName tags from X.509: 2 is dNSName, 7 is iPAddress.
   */
  private static final int TYPE_DNS_NAME = 2;
  private static final int TYPE_IP_ADDRESS = 7;

  /**
   * Returns a list of {@code type} subject alternative names from {@code certificate}. {@code type}
   * is 2 for DNS names and 7 for IP addresses. Subject alternative names of other types, and
   * alternative names with invalid formats are skipped. Returns an empty list if the
   * certificate's alternative names cannot be extracted.
   */
  private static List<String> getSubjectAltNames(
      X509Certificate certificate, int type) {
    List<String> result = new ArrayList<>();
    try {
      Collection<?> subjectAltNames = certificate.getSubjectAlternativeNames();
      if (subjectAltNames == null) {
        return Collections.emptyList();
      }
      for (Object subjectAltName : subjectAltNames) {
        List<?> entry = (List<?>) subjectAltName;
        // Entries without both a type and a value are skipped, not treated as errors.
        if (entry == null || entry.size() < 2) {
          continue;
        }
        Integer altNameType = (Integer) entry.get(0);
        if (altNameType == null) {
          continue;
        }
        if (altNameType == type) {
          String m = (String) entry.get(1);
          if (m != null) {
            result.add(m);
          }
        }
      }
      return result;
    } catch (CertificateParsingException e) {
      return Collections.emptyList();
    }
  }

  /**
   * Returns {@code true} if {@code hostname} matches the name or pattern {@code cn}.
   *
   * @param hostname the hostname; either a fully-qualified domain name, or a literal IP address.
   * @param cn the name or pattern from an X.509 cert.
   */
  public boolean matchesHostname(String hostname, String cn) {
    // Empty names, a leading dot or a trailing double dot never match.
    if (hostname == null || hostname.length() == 0 || hostname.startsWith(".")
        || hostname.endsWith("..")) {
      return false;
    }
    if (cn == null || cn.length() == 0 || cn.startsWith(".") || cn.endsWith("..")) {
      return false;
    }

    // Normalize hostname and common name to end with a dot
    if (!hostname.endsWith(".")) {
      hostname += '.';
    }
    if (!cn.endsWith(".")) {
      cn += '.';
    }
    cn = cn.toLowerCase(Locale.US);

    if (!cn.contains("*")) {
      // not a wildcard pattern. hostnames and common names must match exactly.
      return hostname.equals(cn);
    }

    // only a single leading "*." wildcard is supported
    if (cn.startsWith("*.") && cn.indexOf('*', 1) == -1) {
      if (hostname.length() < cn.length()) {
        // hostname is not long enough.
        return false;
      }

      if ("*.".equals(cn)) {
        // a bare "*." pattern matches nothing.
        return false;
      }

      // the suffixes of the common name and hostname should match
      String suffix = cn.substring(1); // the part after "*"
      if (!hostname.endsWith(suffix)) {
        return false;
      }

      // the hostname and common name might match, but there's a possibility they
      // don't, i.e. foo.bar.example.com is not matched if common name is
      // *.example.com. check to see if there are any '.' between the "*" and the
      // remainder of the host name.
      int suffixStartIndexInHostname = hostname.length() - suffix.length();
      if (suffixStartIndexInHostname <= 0) {
        return true;
      }

      int lastDotIndex = hostname.lastIndexOf('.', suffixStartIndexInHostname - 1);
      return lastDotIndex == -1;
    }
    return false;
  }
}
