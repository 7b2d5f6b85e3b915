package com.gallarix.http2;

import com.gallarix.core.common.http.IHttpClient;
import com.gallarix.http.HttpMethod;
import com.gallarix.text.StringUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.m;
import okhttp3.n;

public class OkHttpClientWrapper implements IHttpClient {
    private static final com.gallarix.j1.i JSON_MEDIA_TYPE = com.gallarix.j1.i.b("application/json; charset=utf-8");
    private static final com.gallarix.j1.i ZIP_MEDIA_TYPE = com.gallarix.j1.i.b("application/zip");

    private final okhttp3.k client;
    private final String userAgent;
    private final com.gallarix.j1.b cacheControl = new com.gallarix.j1.b.a().b().a();

    public OkHttpClientWrapper(okhttp3.k.b okHttpClientBuilder,
            final String userAgent,
            okhttp3.j interceptor) {
        this.userAgent = StringUtils.isEmpty(userAgent) ? "ExampleMobileSDK" : userAgent;

        this.client = okHttpClientBuilder
                .a(30, TimeUnit.SECONDS)
                .a(interceptor)
                .b(30, TimeUnit.SECONDS)
                .c(30, TimeUnit.SECONDS)
                .a();
    }

    public n executeRequest(String url, final String[] headers, HttpMethod method, String body, HashMap<String, String> urlParams) throws IOException {
        okhttp3.i httpUrl = buildUrl(url, urlParams);

        if (httpUrl == null)
            return null;

        m.a builder = new m.a()
                .a(new com.gallarix.j1.b.a().b().a())
                .a(httpUrl);

        addHeaders(builder, headers);
        applyBody(method, body, builder);


        m request = builder.a();
        n response;

        response = this.client.a(request).execute();

        return response;
    }

    @Override
    public n execute(HttpRequest httpRequest) throws IOException {

        final m.a builder = new m.a()
                .a(httpRequest.headers())
                .a(cacheControl)
                .a(httpRequest.url());

        if (httpRequest.isKeepAlive()) {
            builder.b("Connection", "close");
        }
        switch (httpRequest.method()) {
            case POST:
                builder.b(httpRequest.requestBody());
                break;
            case PUT:
                builder.c(httpRequest.requestBody());
                break;
            case DELETE:
                builder.a(httpRequest.requestBody());
                break;
            case GET:
                break;
        }

        final m request = builder.a();

        return this.client.a(request).execute();
    }

    @Override
    public n get(String target, final String[] headers) throws IOException {
        return executeRequest(target, headers, HttpMethod.GET, null, null);
    }

    @Override
    public n post(String target, String payload, final String[] headers) throws IOException {
        return executeRequest(target, headers, HttpMethod.POST, payload, null);
    }

    @Override
    public n put(String target, String payload, final String[] headers) throws IOException {
        return executeRequest(target, headers, HttpMethod.PUT, payload, null);
    }

    private void addHeaders(m.a request, final String[] headers) {
        if (headers != null) {
            for (String limitedToMaxPacksStr : headers) {
                final String[] keyAndValue = limitedToMaxPacksStr.split(":");
                request.b(keyAndValue[0], keyAndValue[1]);
            }
        }
    }

    private okhttp3.i buildUrl(String url, HashMap<String, String> urlParams) {
        okhttp3.i httpUrl = okhttp3.i.d(url);
        if (httpUrl == null)
            return null;

        okhttp3.i.a builder = httpUrl.i();

        if (urlParams != null) {
            for (Map.Entry<String, String> entry : urlParams.entrySet()) {
                builder.a(entry.getKey(), entry.getValue());
            }
        }

        return builder.a();
    }

    private void applyBody(HttpMethod httpMethod, String body, m.a builder) {

        if (body == null)
            body = "{}";

        com.gallarix.j1.k requestBody = com.gallarix.j1.k.a(JSON_MEDIA_TYPE, body);

        switch (httpMethod) {
            case POST:
                builder.b(requestBody);
                break;
            case PUT:
                builder.c(requestBody);
                break;
            case DELETE:
                builder.a(requestBody);
                break;
            case GET:
                builder.b();
                break;
        }
    }

}
