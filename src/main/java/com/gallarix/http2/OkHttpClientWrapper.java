/*
 * Adapts an OkHttp client to IHttpClient through two request paths. get, post and put go through
 * executeRequest, which takes a URL string, "name:value" header strings and optional query
 * parameters, and sends a JSON body for POST, PUT and DELETE. execute takes a built HttpRequest
 * and copies its headers, method and body. Both paths disable caching and run the call on the
 * calling thread, and the caller must close the returned Response.
 */
package com.gallarix.http2;

import okhttp3.CacheControl;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import com.gallarix.core.common.http.IHttpClient;
import com.gallarix.http.HttpMethod;
import com.gallarix.text.StringUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;


public class OkHttpClientWrapper implements IHttpClient {
    private static final MediaType JSON_MEDIA_TYPE = MediaType.get("application/json; charset=utf-8");
    private static final MediaType ZIP_MEDIA_TYPE = MediaType.get("application/zip");

    private final OkHttpClient client;
    private final String userAgent;
    /**
     * CacheControl is immutable, so this one instance serves every call to execute.
     */
    private final CacheControl cacheControl = new CacheControl.Builder().noCache().build();

    public OkHttpClientWrapper(OkHttpClient.Builder okHttpClientBuilder,
            final String userAgent,
            Interceptor interceptor) {
        this.userAgent = StringUtils.isEmpty(userAgent) ? "ExampleMobileSDK" : userAgent;

        // The timeouts and interceptor are set on the caller's builder, which is changed in place.
        this.client = okHttpClientBuilder
                .connectTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(interceptor)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();
    }

    /**
     * Returns null rather than throwing when the URL cannot be parsed, so callers of get, post and
     * put must handle null.
     */
    public Response executeRequest(String url, final String[] headers, HttpMethod method, String body, HashMap<String, String> urlParams) throws IOException {
        HttpUrl httpUrl = buildUrl(url, urlParams);

        if (httpUrl == null)
            return null;

        // Header strings are added after this, so a "Cache-Control" entry among them replaces the
        // no-cache value.
        Request.Builder builder = new Request.Builder()
                .cacheControl(new CacheControl.Builder().noCache().build())
                .url(httpUrl);

        addHeaders(builder, headers);
        // The body's media type supplies Content-Type for POST, PUT and DELETE when the request is
        // sent.
        applyBody(method, body, builder);


        Request request = builder.build();
        return this.client.newCall(request).execute();
    }

    @Override
    public Response execute(HttpRequest httpRequest) throws IOException {

        // Headers are copied first; cacheControl then overwrites any Cache-Control they held.
        final Request.Builder builder = new Request.Builder()
                .headers(httpRequest.headers())
                .cacheControl(cacheControl)
                .url(httpRequest.url());

        // Without keep-alive the request asks the server to close the connection after the
        // response, so the socket is not reused.
        if (!httpRequest.isKeepAlive()) {
            builder.header("Connection", "close");
        }
        // POST, PUT and DELETE call requestBody(), which throws IllegalStateException... [see next
        // line]
        switch (httpRequest.method()) {
            case POST:
                builder.post(httpRequest.requestBody());
                break;
            case PUT:
                builder.put(httpRequest.requestBody());
                break;
            case DELETE:
                builder.delete(httpRequest.requestBody());
                break;
            case GET:
                break;
        }

        final Request request = builder.build();

        return this.client.newCall(request).execute();
    }

    @Override
    public Response get(String target, final String[] headers) throws IOException {
        return executeRequest(target, headers, HttpMethod.GET, null, null);
    }

    @Override
    public Response post(String target, String payload, final String[] headers) throws IOException {
        return executeRequest(target, headers, HttpMethod.POST, payload, null);
    }

    @Override
    public Response put(String target, String payload, final String[] headers) throws IOException {
        return executeRequest(target, headers, HttpMethod.PUT, payload, null);
    }

    /**
     * Splits at the first colon only; a string without a colon is skipped silently instead of
     * failing.
     */
    private void addHeaders(Request.Builder request, final String[] headers) {
        if (headers != null) {
            for (String header : headers) {
                final String[] keyAndValue = header.split(":", 2);
                if (keyAndValue.length == 2) {
                    request.header(keyAndValue[0], keyAndValue[1]);
                }
            }
        }
    }

    private HttpUrl buildUrl(String url, HashMap<String, String> urlParams) {
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null)
            return null;

        HttpUrl.Builder builder = httpUrl.newBuilder();

        if (urlParams != null) {
            for (Map.Entry<String, String> entry : urlParams.entrySet()) {
                builder.addQueryParameter(entry.getKey(), entry.getValue());
            }
        }

        return builder.build();
    }

    /**
     * A null body becomes "{}", so a POST or PUT without a payload still sends an empty JSON
     * object typed application/json; charset=utf-8. For GET the body is built but never attached.
     */
    private void applyBody(HttpMethod httpMethod, String body, Request.Builder builder) {

        if (body == null)
            body = "{}";

        RequestBody requestBody = RequestBody.create(JSON_MEDIA_TYPE, body);

        switch (httpMethod) {
            case POST:
                builder.post(requestBody);
                break;
            case PUT:
                builder.put(requestBody);
                break;
            case DELETE:
                builder.delete(requestBody);
                break;
            case GET:
                builder.get();
                break;
        }
    }

}
