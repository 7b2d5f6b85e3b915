package com.gallarix.http2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import com.gallarix.core.common.http.CertificatePinningException;
import com.gallarix.core.common.http.InvalidCertificateException;
import com.gallarix.core.common.utils.CommonUtils;
import com.gallarix.core.common.utils.NetworkUtils;
import com.gallarix.core.common.utils.SdkNetworkUtils;
import com.gallarix.database.BasicThreatDao;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyStore;
import java.util.Collections;
import java.util.Set;

import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** PinnedHttpClient against a loopback HTTPS server whose self-signed certificate the JVM trusts. */
@RunWith(RobolectricTestRunner.class)
public class PinnedHttpClientTest {

    private final HeldCertificate cert = new HeldCertificate.Builder()
            .addSubjectAlternativeName("localhost").addSubjectAlternativeName("127.0.0.1").build();
    private final MockWebServer server = new MockWebServer();
    private NetworkUtils networkUtils;
    private boolean whitelisted;

    @Before
    public void setUp() throws Exception {
        // The device trusts the server's certificate (as the OS store would trust a real CA).
        File store = File.createTempFile("trust", ".p12");
        KeyStore ks = KeyStore.getInstance("PKCS12");
        ks.load(null, null);
        ks.setCertificateEntry("server", cert.certificate());
        try (FileOutputStream out = new FileOutputStream(store)) {
            ks.store(out, "changeit".toCharArray());
        }
        System.setProperty("javax.net.ssl.trustStore", store.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");

        server.useHttps(new HandshakeCertificates.Builder().heldCertificate(cert).build().sslSocketFactory(), false);
        server.enqueue(new MockResponse().setBody("ok"));
        server.start();

        BasicThreatDao whitelist = new BasicThreatDao() {
            @Override
            public boolean isWhiteListed(String sha) {
                return whitelisted;
            }
        };
        networkUtils = new SdkNetworkUtils(null, null, null, null, new CommonUtils(RuntimeEnvironment.getApplication()),
                null, null, whitelist, null, null, null);
    }

    @After
    public void tearDown() throws IOException {
        server.shutdown();
        untrust();
    }

    private static void untrust() {
        System.clearProperty("javax.net.ssl.trustStore");
        System.clearProperty("javax.net.ssl.trustStorePassword");
        System.clearProperty("javax.net.ssl.trustStoreType");
    }

    private static Throwable causeOf(Throwable t, Class<?> type) {
        while (t != null && !type.isInstance(t)) {
            t = t.getCause();
        }
        return t;
    }

    private PinnedHttpClient client(Set<String> pins) throws Exception {
        return new PinnedHttpClient(new OkHttpClient.Builder(), "test-agent", pins, networkUtils, 5,
                chain -> chain.proceed(chain.request()));
    }

    @Test
    public void matchingPinIsAccepted() throws Exception {
        String pin = new BigInteger(1, cert.certificate().getPublicKey().getEncoded()).toString(16);
        try (Response response = client(Collections.singleton(pin)).get(server.url("/policy").toString(),
                new String[]{"Referer:https://example.org/app"})) {
            assertEquals("ok", response.body().string());
        }
        RecordedRequest request = server.takeRequest();
        assertEquals("test-agent", request.getHeader("User-Agent"));
        assertEquals("https://example.org/app", request.getHeader("Referer"));
    }

    @Test
    public void otherPinIsRefused() throws Exception {
        try {
            client(Collections.singleton("abcdef")).get(server.url("/policy").toString(), null).close();
            fail("handshake should fail");
        } catch (IOException expected) {
            Throwable t = causeOf(expected, CertificatePinningException.class);
            assertEquals(CertificatePinningException.class, t == null ? null : t.getClass());
        }
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void withoutPinsAnUntrustedServerPassesOnlyWhenWhitelisted() throws Exception {
        untrust();
        try {
            client(null).get(server.url("/").toString(), null).close();
            fail("untrusted certificate should be refused");
        } catch (IOException expected) {
            assertNotNull(causeOf(expected, InvalidCertificateException.class));
        }
        whitelisted = true;
        try (Response response = client(null).get(server.url("/").toString(), null)) {
            assertEquals("ok", response.body().string());
        }
    }
}
