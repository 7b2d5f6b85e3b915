/*
 * Wraps an OkHttp client whose TLS trust comes from a pinned trust manager built from the given
 * public keys, and sends requests through it. The constructor finishes configuring the caller's
 * builder and builds the one client used by both request paths. execute takes a prepared
 * HttpRequest with its own headers, method and body. get, post and put go through sendRequest,
 * which builds the request from a URL, optional JSON and colon-separated header strings. Every
 * request carries a no-cache Cache-Control and this client's User-Agent.
 */
package com.gallarix.http2;

import android.os.Build;

import com.gallarix.certpinning.PinnedExtendedTrustManager;
import com.gallarix.certpinning.PinnedTrustManager;
import com.gallarix.core.common.http.IMtpHttpClient;
import com.gallarix.core.common.utils.NetworkUtils;
import com.gallarix.http.HttpMethod;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Base Http Client based on OkHttp
 */
public abstract class BaseHttpClient implements IMtpHttpClient {

    /**
     * Used for every JSON body that sendRequest attaches; the charset parameter makes OkHttp
     * encode the string as UTF-8.
     */
    private static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");
    private static final MediaType MEDIA_TYPE_ZIP = MediaType.parse("application/zip");

    private final String userAgent;
    private final NetworkUtils networkUtils;
    private final OkHttpClient client;
    /**
     * Reused by execute for every request; sendRequest builds an equal no-cache instance on each
     * call.
     */
    private final CacheControl cacheControl = new CacheControl.Builder().noCache().build();


    /**
     * The builder passed in is changed in place and then built. The single readTimeoutSec value
     * sets the connect, read and write timeouts alike, so 20 gives 20 seconds for each.
     */
    protected BaseHttpClient(OkHttpClient.Builder okHttpClientBuilder, String userAgent, Set<String> publicKeys, NetworkUtils networkUtils, boolean retryOnConnection, long readTimeoutSec, Interceptor timeOutAwareClient) throws CertificateException, NoSuchAlgorithmException, KeyManagementException {
        this.userAgent = userAgent;
        this.networkUtils = networkUtils;

        // networkUtils must already be assigned here because createTrustManager passes it on. The
        // array holds the single pinned manager, so the same object goes to SSLContext.init and,
        // cast back, to sslSocketFactory, which in OkHttp takes the trust manager together with
        // the socket factory.
        TrustManager[] trustManagers = { createTrustManager(publicKeys)};

        final SSLContext sslContext = SSLContext.getInstance("TLS");
        // Null key managers and a null SecureRandom select the provider defaults; only the trust
        // side is replaced.
        sslContext.init(null, trustManagers, null);

        // Plain and HTTP-to-HTTPS redirects are both disabled, so a 3xx response comes back to the
        // caller instead of being followed. The given interceptor is registered as an application
        // interceptor.
        okHttpClientBuilder
                .retryOnConnectionFailure(retryOnConnection)
                .followRedirects(false)
                .followSslRedirects(false)
                .connectTimeout(readTimeoutSec, TimeUnit.SECONDS)
                .readTimeout(readTimeoutSec, TimeUnit.SECONDS)
                .writeTimeout(readTimeoutSec, TimeUnit.SECONDS)
                .sslSocketFactory(sslContext.getSocketFactory(), (X509TrustManager) trustManagers[0])
                .addInterceptor(timeOutAwareClient);

        this.client = okHttpClientBuilder.build();
    }

    /**
     * Uses PinnedExtendedTrustManager on Android N (API 24) and above and PinnedTrustManager below
     * it; both receive the same NetworkUtils and key set.
     */
    private X509TrustManager createTrustManager(Set<String> publicKeys) throws CertificateException {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return new PinnedExtendedTrustManager(networkUtils, publicKeys);
        } else {
            return new PinnedTrustManager(networkUtils, publicKeys);
        }
    }

    /**
     * Execute the http request.
     *
     * @param pinnedHttpRequest - request parameters
     * @return OkHttp Response
     * @throws IOException
     */
    public Response execute(final HttpRequest pinnedHttpRequest) throws IOException {

        // create base builder.
        final Request.Builder builder = new Request.Builder()
                .headers(pinnedHttpRequest.headers())
                .cacheControl(cacheControl)
                .url(pinnedHttpRequest.url())
                .header("User-Agent", userAgent);

        // header() replaces earlier values of the same name, so, like User-Agent above,
        // Connection: close overrides any Connection header copied from the request.
        if (!pinnedHttpRequest.isKeepAlive()) {
            builder.header("Connection", "close");
        }

        // add request body
        switch (pinnedHttpRequest.method()) {
            // POST and PUT send the request's own body and DELETE goes out without one. GET and
            // any other method leave the builder at OkHttp's default of GET.
            case POST:
                builder.post(pinnedHttpRequest.requestBody());
                break;
            case PUT:
                builder.put(pinnedHttpRequest.requestBody());
                break;
            case DELETE:
                builder.delete();
                break;
            default:
                break;

        }

        final Request request = builder.build();

        // Runs synchronously on the calling thread; the caller owns the returned Response and has
        // to close it.
        return client.newCall(request).execute();
    }

    /**
     * put, get and post all delegate to sendRequest; get passes a null body.
     */
    public Response put(String url, String json, String[] headersKeyValueArray) throws IOException {
        return sendRequest(HttpMethod.PUT, url, json, headersKeyValueArray);
    }

    @Override
    public Response get(String url, final String[] headersKeyValueArray) throws IOException {
        return sendRequest(HttpMethod.GET, url, null, headersKeyValueArray);
    }

    @Override
    public Response post(final String url, final String json, final String[] headersKeyValueArray) throws IOException {
        return sendRequest(HttpMethod.POST, url, json, headersKeyValueArray);
    }

    private Response sendRequest(HttpMethod httpMethod, final String url, final String json2send, final String[] headersKeyValueArray) throws IOException {
        // Builds a new no-cache CacheControl on each call instead of reusing the field; the header
        // sent is the same.
        final Request.Builder httpRequest = new Request.Builder().cacheControl(new CacheControl.Builder().noCache().build()).url(url);

        // GET gets no body at all, since OkHttp rejects a body on GET.
        if (!httpMethod.equals(HttpMethod.GET)) {
            RequestBody body;
            // A null json still yields a body, an empty one with no media type, because OkHttp
            // requires a non-null body for POST and PUT.
            if (json2send != null) {
                // HTTP2 Request body
                body = RequestBody.create(MEDIA_TYPE_JSON, json2send);
            } else {
                // create empty request body.
                body = RequestBody.create(null, new byte[0]);
            }

            // Only POST and PUT attach the body built above.
            switch (httpMethod) {
                case POST:
                    httpRequest.post(body);
                    break;
                case PUT:
                    httpRequest.put(body);
                    break;
                default:
                    break;

            }
        }

        // Each entry is split on the first ':' only, so the value keeps any later ':' and
        // "Accept:text/plain" sends Accept with text/plain. An entry without ':' throws
        // ArrayIndexOutOfBoundsException.
        if (headersKeyValueArray != null) {
            for (String headerKeyValue : headersKeyValueArray) {
                String keyValuePair[] = headerKeyValue.split(":", 2);
                httpRequest.header(keyValuePair[0], keyValuePair[1]);
            }
        }
        // Set after the caller's headers, so a User-Agent entry in headersKeyValueArray is always
        // replaced by this client's value.
        httpRequest.header("User-Agent", userAgent);

        final Request request = httpRequest.build();
        return client.newCall(request).execute();
    }
}
