/*
 * Base for gateway clients that send authenticated GET calls. request joins the api name to the
 * base URL and merges the caller's headers with a fixed set. That set is built from the SDK
 * version, the subclass's key and device id, and the app's package name. The request then goes to
 * the shared sender with a retry count of 3.
 */
package com.gallarix.api;

import android.content.Context;

import com.gallarix.http2.HttpRequest;
import com.gallarix.http2.HttpRequestSender;
import com.gallarix.root.SecurityChecker;

import okhttp3.Headers;

public abstract class BaseGatewayApi implements GatewayApi {
    protected final HttpRequestSender httpClient;
    private final Context appContext;
    protected final SecurityChecker sdkInfo;

    protected BaseGatewayApi(Context context, SecurityChecker sdkInfo, HttpRequestSender httpClient) {
        this.appContext = context;
        this.sdkInfo = sdkInfo;
        this.httpClient = httpClient;
    }

    protected String buildUrl(String api) {
        // The api name is appended after "prod/" as given, with no encoding or slash handling.
        // The system property gallarix.server.url replaces the base (a run or test on this machine).
        return System.getProperty("gallarix.server.url", "https://us-sdk-api-gateway.example/prod/") + api;
    }

    protected abstract String getDeviceId();

    protected abstract String getApiKey();

    /**
     * Rebuilt on every request, so subclasses may return values that change over time. OkHttp
     * splits the single "Content-Type:application/json" string at the colon. OkHttp's builder
     * throws if the key or device id is null or holds characters not allowed in a header.
     */
    protected Headers buildHeaders() {
        return new Headers.Builder()
                .add("Content-Type:application/json")
                .add("sdk-version", this.sdkInfo.getVersion())
                .add("x-api-key", this.getApiKey())
                // device id
                .add("device-id", this.getDeviceId())
                // application id
                .add("package-name", this.appContext.getPackageName())
                .add("cert-sha", "na")
                .add("platform", "android")
                .build();
    }

    @Override
    public byte[] request(String api, Headers headers) throws Exception {
        String url = buildUrl(api);

        // Caller headers come first and the defaults are appended after them. addAll keeps
        // duplicates, so a caller header with a default's name is sent alongside it rather than
        // replacing it.
        headers = new Headers.Builder()
                .addAll(headers)
                .addAll(buildHeaders())
                .build();

        // Only GET is used, so any input has to travel in the api path or the headers.
        HttpRequest.HttpRequestBuilder builder = new HttpRequest.HttpRequestBuilder()
                .url(url)
                .get()
                .retryCount(3)
                .headers(headers);

        HttpRequest request = builder.build();

        return this.httpClient.fetchWithRetry(request);
    }
}
