package com.gallarix.core.common.utils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.gallarix.core.common.http.IHttpResponse;
import com.gallarix.core.common.http.IMtpHttpClient;
import com.gallarix.core.model.IExternalMitmSite;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.X509Certificate;
import java.util.List;

/**
 * Network utils interface
 */
public interface INetworkUtils {

    /**
     * A key string for callers to pass around; nothing in this interface reads it.
     */
    String SHOULD_CHECK_SELF_REDIRECT = "should_check_self_redirect";

    /**
     * Checks if the current connection is redirected to a captive portal.
     *
     * @param url - the url we try to access
     * @return ICaptiveResult with the result of this method
     */
    ICaptiveResult isCaptive(String url);

    /**
     * Takes a response the caller already holds, plus its url, and may throw encoding or
     * digest-algorithm exceptions that the one-argument form does not declare.
     */
    ICaptiveResult isCaptive(IHttpResponse response, String url) throws UnsupportedEncodingException, NoSuchAlgorithmException;

    /**
     * Checks if Wifi is currently connected.
     *
     * @return Whether Wifi is connected
     */
    boolean isWifiConnected();

    /**
     * This provides the secured http client
     */
    IMtpHttpClient getMtpHttpClient();

    /**
     * This provides an http client without public key
     */
    IMtpHttpClient getMtpHttpClientNoPublicKey();

    /**
     * Counterpart of httpGet that matches getMtpHttpClientNoPublicKey; both may throw IOException.
     */
    IHttpResponse httpGetNoPublicKey(String uri, String[] headers) throws IOException;

    IHttpResponse httpGet(String uri, String[] headers) throws IOException;

    String headersListToString(List<String> headersList);

    ConnectivityType getConnectivityType();

    JsonElement printCert(X509Certificate[] chain);

    List<IExternalMitmSite> getExternalMitmSites();

    String getMitmSiteDomain();

    boolean shouldCheckExternalSites();

    boolean getBooleanKey(String checkSelfRedirect);

    JsonObject addDefaultConnectionData(JsonObject connectionData);

    JsonObject addDefaultConnectionData(JsonObject connectionData, ICaptiveResult capativeResult);

    JsonElement getWifiDetails();

    /**
     * Returns nothing, so whatever it adds has to go into the given connectionData object.
     */
    void addConnectionData(JsonObject connectionData, ICaptiveResult captiveResult);

    boolean canCheckMitm();
}
