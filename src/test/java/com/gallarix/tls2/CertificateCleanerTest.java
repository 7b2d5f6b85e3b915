package com.gallarix.tls2;

import static org.junit.Assert.assertEquals;

import java.security.cert.Certificate;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;

import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;
import org.junit.Test;

public class CertificateCleanerTest {
    private final HeldCertificate root = new HeldCertificate.Builder().certificateAuthority(1).commonName("root").build();
    private final HeldCertificate intermediate = new HeldCertificate.Builder().certificateAuthority(0)
            .commonName("intermediate").signedBy(root).build();
    private final HeldCertificate leaf = new HeldCertificate.Builder().commonName("leaf").signedBy(intermediate).build();
    private final HeldCertificate stranger = new HeldCertificate.Builder().commonName("stranger").build();

    private CertificateCleaner cleanerTrusting(HeldCertificate trusted) {
        return CertificateCleaner.fromTrustManager(
                new HandshakeCertificates.Builder().addTrustedCertificate(trusted.certificate()).build().trustManager());
    }

    @Test
    public void followsSignaturesToTheTrustedRootAndDropsTheRest() throws Exception {
        List<Certificate> cleaned = cleanerTrusting(root).cleanChain(
                Arrays.asList(leaf.certificate(), stranger.certificate(), intermediate.certificate()), "leaf");
        assertEquals(Arrays.asList(leaf.certificate(), intermediate.certificate(), root.certificate()), cleaned);
    }

    @Test(expected = SSLPeerUnverifiedException.class)
    public void chainNotReachingATrustedCertificateIsRefused() throws Exception {
        cleanerTrusting(stranger).cleanChain(Arrays.asList(leaf.certificate(), intermediate.certificate()), "leaf");
    }
}
