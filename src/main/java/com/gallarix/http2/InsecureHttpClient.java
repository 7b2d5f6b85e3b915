package com.gallarix.http2;

import android.os.Build;

import com.gallarix.certpinning.AcceptAllTrustManager;
import com.gallarix.certpinning.LegacyTrustManager;
import com.gallarix.log.Log2;
import com.gallarix.text.StringUtils;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.X509TrustManager;

import okhttp3.m;
import okhttp3.n;

public class InsecureHttpClient {
    private okhttp3.k client;
    private String userAgent;
    private static final com.gallarix.j1.i TEXT_MEDIA_TYPE = com.gallarix.j1.i.b("text/plain; charset=utf-8");

    public static InsecureHttpClient create(
            okhttp3.k.b okHttpClientBuilder,
            final String userAgent,
            okhttp3.j interceptor) {
        try {
            return new InsecureHttpClient(okHttpClientBuilder, userAgent, interceptor);
        } catch (Exception ex) {
            Log2.error("Error occured while creating mtp insecure client", ex);
        }

        return null;
    }


    private InsecureHttpClient(okhttp3.k.b okHttpClientBuilder,
                               final String userAgent,
                               okhttp3.j interceptor) throws NoSuchAlgorithmException, KeyManagementException {
        this.userAgent = StringUtils.isEmpty(userAgent) ? "ExampleClient" : userAgent;

        final X509TrustManager[] trustAllCerts = new X509TrustManager[]{createTrustManager()};

        final SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(null, trustAllCerts, new SecureRandom());

        okhttp3.k.b builder =
                okHttpClientBuilder.a(sslContext.getSocketFactory(),
                        trustAllCerts[0])
                        .a(new HostnameVerifier() {
                            @Override
                            public boolean verify(final String hostname, final SSLSession session) {
                                return true;
                            }
                        });

        this.client =
                builder
                        .a(30, TimeUnit.SECONDS)
                        .b(30, TimeUnit.SECONDS)
                        .c(30, TimeUnit.SECONDS)
                        .a(interceptor)
                        .a();

    }


    private X509TrustManager createTrustManager() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            return new AcceptAllTrustManager();

        return new LegacyTrustManager();
    }

    public n sendRequest(final String url, final String[] headers) throws IOException {
        m.a requestBuilder = new m.a()
                .a(new com.gallarix.j1.b.a().b().a())
                .b(url);

        if (headers != null) {
            for (String header : headers) {
                final String[] keyAndValue = header.split(":");
                requestBuilder.b(keyAndValue[0], keyAndValue[1]);
            }
        }

        requestBuilder.b("User-Agent", userAgent);
        m request = requestBuilder.a();

        n response;

        response = this.client.a(request).execute();

        return response;
    }
}
