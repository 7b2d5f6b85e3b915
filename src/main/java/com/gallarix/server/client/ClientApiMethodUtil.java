package com.gallarix.server.client;

import okhttp3.Headers;
import android.content.Context;
import android.os.Build;

import com.gallarix.api.BaseGatewayApi;
import com.gallarix.core.common.utils.CommonUtils;
import com.gallarix.core.common.utils.ITrackerUtils;
import com.gallarix.http.HttpMethod;
import com.gallarix.http2.HttpRequest;
import com.gallarix.http2.HttpRequestSender;
import com.gallarix.root.SecurityChecker;
import com.gallarix.settings.SdkConfig;

import javax.inject.Inject;

public class ClientApiMethodUtil extends BaseGatewayApi {

    private final SdkConfig persistenceManager;
    private final ITrackerUtils trackerUtils;
    private final CommonUtils commonUtils;

    @Inject
    ClientApiMethodUtil(final SecurityChecker utils,
                        final SdkConfig persistenceManager,
                        final HttpRequestSender ajaxUtils,
                        final ITrackerUtils trackerUtils,
                        final Context context,
                        final CommonUtils commonUtils) {

        super(context, utils, ajaxUtils);

        this.persistenceManager = persistenceManager;
        this.trackerUtils = trackerUtils;
        this.commonUtils = commonUtils;
    }

    private Headers buildAuthHeaders(boolean fastAnalysis) {
        Headers.Builder headersBuilder = new Headers.Builder();
        headersBuilder.addAll(buildHeaders());
        if (fastAnalysis) {
            headersBuilder.add("source", persistenceManager.getString(SdkConfig.SdkKey.SERVER_API_SOURCE));
        } else {
            headersBuilder.add("schema-version", String.valueOf(1));
        }
        return headersBuilder.build();
    }

    /**
     * Sends the input to the fast-analyze API for the given app hash and returns the
     * entire json / string response from the server.
     *
     * @param input the json input to send to the server.
     * @param appId the hash sent as query parameter.
     * @return Return the entire json / string response of the server.
     */
    public String syncThreatFactors(String input, String appId) throws Exception {
        long startTime = System.nanoTime();

        Headers headers = buildAuthHeaders(true);

        String url = buildUrl("v2/fast-analyze");
        url += "?hash=" + appId;

        HttpRequest httpRequest = new HttpRequest.HttpRequestBuilder()
                .url(url)
                .post(input)
                .headers(headers)
                .retryCount(3)
                .build();

        String response = httpClient.fetchString(httpRequest);

        trackerUtils.reportTimeEvent(ITrackerUtils.CoreFirebaseAnalyticsKeys.Sync_Threat_Factors_Request_Time.getKey(), startTime);

        return response;
    }

    /**
     * Send keep-alive request to server.
     */
    public void sendKeepAlive() throws Exception {
        // build the headers
        Headers headers = addDefaultHeaders(buildHeaders());

        String url = buildUrl("v2/keep-alive");

        HttpRequest httpRequest = new HttpRequest.HttpRequestBuilder()
                .url(url)
                .post("")
                .headers(headers)
                .json()
                .build();
        httpClient.fetchString(httpRequest);
    }

    /**
     * Execute an actual Ajax call to the server and return the entire json / string response from
     * the server.
     *
     * @param input      the json input to send to the server.
     * @param api        The name of the service to call on the server.
     * @param httpMethod The HTTP method used for the call.
     * @return Return the entire json / string response of the server.
     */
    public String send(String input, String api, HttpMethod httpMethod) throws Exception {
        // build the headers
        Headers headers = buildAuthHeaders(false);

        HttpRequest.HttpRequestBuilder httpRequestBuilder = new HttpRequest.HttpRequestBuilder()
                .url(buildUrl(api))
                .headers(headers)
                .retryCount(2);

        switch (httpMethod) {
            case POST:
                httpRequestBuilder.post(input);
                break;
            case PUT:
                httpRequestBuilder.put(input);
                break;
            case GET:
                httpRequestBuilder.get();
                break;
            default:
                break;
        }

        // Send the request
        return httpClient.fetchString(httpRequestBuilder.build());
    }

    public void uploadDetectedThreats(String body) throws Exception {
        // build the headers
        Headers headers = addDefaultHeaders(buildHeaders());

        String url = buildUrl("v2/upload-detected-threats");

        HttpRequest httpRequest = new HttpRequest.HttpRequestBuilder()
                .url(url)
                .post(body)
                .headers(headers)
                .json()
                .build();

        httpClient.fetchString(httpRequest);
    }

    @Override
    protected String getDeviceId() {
        return persistenceManager.getString(SdkConfig.SdkKey.DEVICE_UUID);
    }

    byte[] sendForBytes(String input, String api) throws Exception {
        // build the headers
        Headers headers = buildAuthHeaders(false);

        HttpRequest httpRequest = new HttpRequest.HttpRequestBuilder()
                .url(buildUrl(api))
                .get()
                .headers(headers)
                .retryCount(2)
                .build();

        // Send the request
        return httpClient.fetchWithRetry(httpRequest);
    }

    private Headers addDefaultHeaders(Headers headers) {
        Headers.Builder headersBuilder = new Headers.Builder();
        headersBuilder.addAll(headers);
        headersBuilder.add("package-version", commonUtils.getApplicationVersion());
        headersBuilder.add("os-version", Build.VERSION.RELEASE);
        return headersBuilder.build();
    }

    @Override
    protected String getApiKey() {
        return persistenceManager.getString(SdkConfig.SdkKey.API_KEY);
    }
}
