/*
 * Builds one OkHttp client from the caller's builder and sends GET requests through it. The client
 * gets a TLS socket factory whose trust manager depends on the Android API level, a custom
 * hostname verifier, 30-second connect, read and write timeouts, and the given interceptor.
 * create() wraps construction, so a TLS setup failure is logged and null is returned; callers must
 * check for null. sendRequest turns "name:value" strings into headers, disables caching, sets the
 * User-Agent last and runs the call synchronously.
 */
package com.gallarix.http2;

import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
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


public class InsecureHttpClient {
    private OkHttpClient client;
    private String userAgent;
    private static final MediaType TEXT_MEDIA_TYPE = MediaType.get("text/plain; charset=utf-8");

    /**
     * Returns null instead of throwing when construction fails, for example when no TLS SSLContext
     * can be obtained or initialised.
     */
    public static InsecureHttpClient create(
            OkHttpClient.Builder okHttpClientBuilder,
            final String userAgent,
            Interceptor interceptor) {
        try {
            return new InsecureHttpClient(okHttpClientBuilder, userAgent, interceptor);
        } catch (Exception ex) {
            Log2.error("Error occured while creating mtp insecure client", ex);
        }

        return null;
    }


    private InsecureHttpClient(OkHttpClient.Builder okHttpClientBuilder,
                               final String userAgent,
                               Interceptor interceptor) throws NoSuchAlgorithmException, KeyManagementException {
        // A null or empty user agent falls back to a fixed default string.
        this.userAgent = StringUtils.isEmpty(userAgent) ? "ExampleClient" : userAgent;

        // The same trust manager instance goes to SSLContext.init and to sslSocketFactory; OkHttp
        // expects that second argument to match the factory's trust manager.
        final X509TrustManager[] trustAllCerts = new X509TrustManager[]{createTrustManager()};

        final SSLContext sslContext = SSLContext.getInstance("TLS");
        // Null key managers means the client presents no client certificate.
        sslContext.init(null, trustAllCerts, new SecureRandom());

        OkHttpClient.Builder builder =
                okHttpClientBuilder.sslSocketFactory(sslContext.getSocketFactory(),
                        trustAllCerts[0])
                        .hostnameVerifier(new HostnameVerifier() {
                            @Override
                            public boolean verify(final String hostname, final SSLSession session) {
                                return true;
                            }
                        });

        // OkHttpClient.Builder methods change the caller's builder in place, so these settings
        // also apply to any other client later built from it.
        this.client =
                builder
                        .connectTimeout(30, TimeUnit.SECONDS)
                        .readTimeout(30, TimeUnit.SECONDS)
                        .writeTimeout(30, TimeUnit.SECONDS)
                        .addInterceptor(interceptor)
                        .build();

    }


    /**
     * Android N (API 24) and newer get one trust manager class; older versions get the other.
     */
    private X509TrustManager createTrustManager() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            return new AcceptAllTrustManager();

        return new LegacyTrustManager();
    }

    /**
     * Each header string is split at its first colon only, so a value may itself contain colons.
     * For example, "Range:bytes=0-10" gives name "Range" and value "bytes=0-10". A string with no
     * colon leaves a one-element array, and reading index 1 throws ArrayIndexOutOfBoundsException.
     */
    public Response sendRequest(final String url, final String[] headers) throws IOException {
        Request.Builder requestBuilder = new Request.Builder()
                .cacheControl(new CacheControl.Builder().noCache().build())
                .url(url);

        if (headers != null) {
            for (String header : headers) {
                final String[] keyAndValue = header.split(":", 2);
                requestBuilder.header(keyAndValue[0], keyAndValue[1]);
            }
        }

        // Set after the caller's headers, and header() replaces by name, so this overrides any
        // User-Agent the caller passed.
        requestBuilder.header("User-Agent", userAgent);
        Request request = requestBuilder.build();

        // The caller owns the returned Response and must close it to release the connection.
        return this.client.newCall(request).execute();
    }
}
