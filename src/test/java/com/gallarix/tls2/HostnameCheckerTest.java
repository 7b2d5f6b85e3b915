package com.gallarix.tls2;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.security.cert.X509Certificate;
import okhttp3.tls.HeldCertificate;
import org.junit.Test;

public class HostnameCheckerTest {
    private final X509Certificate certificate = new HeldCertificate.Builder()
            .addSubjectAlternativeName("*.example.com")
            .addSubjectAlternativeName("api.test.org")
            .addSubjectAlternativeName("10.1.2.3")
            .build()
            .certificate();

    @Test
    public void matchesDnsNamesAndSingleLevelWildcardOnly() {
        HostnameChecker checker = HostnameChecker.INSTANCE;
        assertTrue(checker.matchesCertificate("API.test.org", certificate));
        assertTrue(checker.matchesCertificate("www.example.com", certificate));
        assertFalse(checker.matchesCertificate("a.b.example.com", certificate));
        assertFalse(checker.matchesCertificate("example.com", certificate));
        assertFalse(checker.matchesCertificate("other.org", certificate));
    }

    @Test
    public void ipLiteralsMatchOnlyIpAlternativeNames() {
        assertTrue(HostnameChecker.INSTANCE.matchesCertificate("10.1.2.3", certificate));
        assertFalse(HostnameChecker.INSTANCE.matchesCertificate("10.1.2.4", certificate));
    }
}
