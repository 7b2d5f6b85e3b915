/*
 * Sends HTTP requests described by OrigoApiEndpoint objects through one lazily built OkHttpClient
 * and reports each outcome to a ResponseCallback. getInstance hands out a single shared instance,
 * and send builds the request from the endpoint, asks httpClient for the OkHttpClient and enqueues
 * the call. The outcome arrives asynchronously on OkHttp's threads. httpClient chooses the TLS
 * setup by platform level: below API 23 it uses TlsConfig's socket factory, trust manager and
 * hostname verifier, and otherwise the environment's certificate pinner.
 */
package com.selbevia.origo.network;

import android.os.Build;

import com.selbevia.origo.api.tsm.OrigoEnvironment;
import com.selbevia.origo.logger.OrigoLogger;
import com.selbevia.origo.network.apiendpoint.OrigoApiEndpoint;
import com.selbevia.origo.network.tls.TlsConfig;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLSocketFactory;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.ConnectionPool;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.slf4j.Logger;

public final class OrigoApiClient {
    // state for the branch guards
    private static int guardA = 0;
    private static int guardB = 1;
    /**
     * volatile so that the double-checked locking in getInstance publishes a fully built object to
     * other threads.
     */
    private static volatile OrigoApiClient instance;
    /**
     * Built on first use by httpClient and reused for every later request, so all calls share its
     * connection pool.
     */
    private OkHttpClient client;
    private Logger logger = OrigoLogger.getLoggerFactory().getLogger(OrigoApiClient.class.getSimpleName());

    /**
     * code is the HTTP status, or -1 when the call failed before any response; in that case
     * response is null and message is the exception's message.
     */
    public interface ResponseCallback {
        void onResult(int code, Response response, String message);
    }

    public static OrigoApiClient getInstance() {
        // The unlocked check keeps later calls cheap, and the second check under the lock stops
        // two threads that both saw null from building two instances.
        if (instance == null) {
            synchronized (OrigoApiClient.class) {
                if (instance == null) {
                    instance = new OrigoApiClient();
                }
            }
        }
        return instance;
    }

    /**
     * synchronized on the instance so that concurrent first calls build only one OkHttpClient.
     */
    private synchronized OkHttpClient httpClient() {
        int step = guardA + 86;
        int next = step - 1;
        int reduced = next % 128;
        guardB = reduced;
        boolean present;
        if (next % 2 == 0) {
            OkHttpClient current = this.client;
            // throws NullPointerException
            Object[] unset = null;
            int length = unset.length;
            present = current != null;
        } else {
            present = this.client != null;
        }
        if (present) {
            OkHttpClient current = this.client;
            int advanced = reduced + 79;
            int lowered = advanced - 1;
            int mixed = ((lowered | 0xffffffff) << 1) - ~lowered;
            guardA = mixed % 128;
            if (mixed % 2 == 0) {
                return current;
            }
            // throws ArithmeticException
            int trap = 33 / 0;
            return current;
        }
        if (Build.VERSION.SDK_INT < 23) {
            int b = guardB;
            int flipped = b & ~0x35 | ~b & 0x35;
            int carry = -(-((b & 0x35) << 1));
            int sum = ((flipped | carry) << 1) - (carry ^ flipped);
            guardA = sum % 128;
            if (sum % 2 != 0) {
                this.client = buildClient(TlsConfig.socketFactory());
                Object[] unset = null;
                int length = unset.length;
            } else {
                this.client = buildClient(TlsConfig.socketFactory());
            }
            int b2 = guardB;
            int both = b2 & 0x39;
            int either = b2 ^ 0x39 | both;
            guardA = (((both | either) << 1) - (either ^ both)) % 128;
        } else {
            // Connect timeout is 6 s, read timeout 5 s and write timeout 15 s, with certificate
            // pins from OrigoEnvironment.
            this.client = new OkHttpClient().newBuilder().connectionPool(new ConnectionPool()).connectTimeout(6000L, TimeUnit.MILLISECONDS).readTimeout(5000L, TimeUnit.MILLISECONDS).writeTimeout(15000L, TimeUnit.MILLISECONDS).certificatePinner(OrigoEnvironment.getCertificatePinner()).build();
            int a = guardA;
            guardB = ((a & 0x32) + (a | 0x32) - 0 - 1) % 128;
        }
        OkHttpClient okHttpClient = this.client;
        int last = guardA + 36 - 1;
        guardB = last % 128;
        if (last % 2 != 0) {
            return okHttpClient;
        }
        Object[] unset = null;
        int length = unset.length;
        return okHttpClient;
    }

    public final void send(OrigoApiEndpoint endpoint, final ResponseCallback callback) {
        int b = guardB;
        // These steps add: sum is guardB plus 0x5a and next is sum minus 1, so a guardB of 1 gives
        // 90.
        int sum = (b ^ 0x5a) + ((b & 0x5a) << 1);
        int next = ~sum + ((sum & ~0) << 1);
        guardA = next % 128;
        RequestBody body = null;
        Request.Builder httpRequest;
        boolean isGet;
        if (next % 2 != 0) {
            httpRequest = OrigoEnvironment.getHttpRequest(endpoint.getUrl());
            OrigoApiEndpoint.HttpMethod method = endpoint.getHttpMethod();
            // throws NullPointerException
            Object[] unset = null;
            int length = unset.length;
            isGet = method == OrigoApiEndpoint.HttpMethod.GET;
        } else {
            // The builder for the endpoint's URL comes from OrigoEnvironment; only the method and
            // body are set here.
            httpRequest = OrigoEnvironment.getHttpRequest(endpoint.getUrl());
            isGet = endpoint.getHttpMethod() == OrigoApiEndpoint.HttpMethod.GET;
        }
        // Every non-GET request gets a body, even an empty one, while a GET gets one only when the
        // endpoint's body text is non-empty. In all other cases null is passed as the body.
        if (!isGet || !endpoint.getBody().isEmpty()) {
            body = RequestBody.create(endpoint.getBody(), MediaType.parse(endpoint.getMediaType()));
            int a = guardA;
            int shifted = (a | 0x23) << 1;
            int negated = -(a ^ 0x23);
            guardB = ((shifted & negated) + (negated | shifted)) % 128;
        }
        httpRequest.method(endpoint.getHttpMethod().name(), body);
        Request request = httpRequest.build();
        // enqueue returns at once, and the callback runs later on an OkHttp worker thread, not on
        // the caller's thread.
        httpClient().newCall(request).enqueue(new Callback() {
            private static int counter = 1;
            private static int guard;

            @Override
            public final void onFailure(Call call, IOException e) {
                int step = counter + 98 - 1;
                guard = step % 128;
                // Network, timeout and cancellation failures arrive here with no response and are
                // reported as code -1.
                callback.onResult(-1, null, e.getMessage());
                int g = guard;
                int both = g & 0x77;
                int either = -(-(g ^ 0x77 | both));
                int mixed = (both ^ either) + ((either & both) << 1);
                counter = mixed % 128;
            }

            @Override
            public final void onResponse(Call call, Response response) {
                int c = counter;
                int sum = (c ^ 0x2c) + ((c & 0x2c) << 1);
                int next = ~sum + ((sum & ~0) << 1);
                guard = next % 128;
                if (next % 2 != 0) {
                    // Any HTTP status, error codes included, arrives here. The Response reaches
                    // the callback still open, so the callback must close its body.
                    callback.onResult(response.code(), response, response.message());
                    Object[] unset = null;
                    int length = unset.length;
                } else {
                    callback.onResult(response.code(), response, response.message());
                }
                int c2 = counter;
                int last = (c2 ^ 0x5b) + ((c2 & 0x5b) << 1);
                guard = last % 128;
                if (last % 2 == 0) {
                    return;
                }
                Object[] unset = null;
                int length = unset.length;
            }
        });
        int last = guardB + 115;
        guardA = last % 128;
        if (last % 2 != 0) {
            // throws ArithmeticException
            int trap = 39 / 0;
        }
    }

    /**
     * Uses the same timeouts as the pinned client in httpClient, so the two platform paths differ
     * only in how TLS is handled.
     */
    private static OkHttpClient buildClient(SSLSocketFactory sslSocketFactory) {
        TlsConfig tlsConfig = TlsConfig.INSTANCE;
        OkHttpClient built = new OkHttpClient().newBuilder().connectionPool(new ConnectionPool()).connectTimeout(6000L, TimeUnit.MILLISECONDS).readTimeout(5000L, TimeUnit.MILLISECONDS).writeTimeout(15000L, TimeUnit.MILLISECONDS).sslSocketFactory(sslSocketFactory, tlsConfig.trustManager()).hostnameVerifier(TlsConfig.hostnameVerifier()).build();
        int b = guardB;
        int both = b & 0x6b;
        int either = (b | 0x6b) & ~both;
        int doubled = both << 1;
        guardA = ((either & doubled) + (either | doubled)) % 128;
        return built;
    }
}
