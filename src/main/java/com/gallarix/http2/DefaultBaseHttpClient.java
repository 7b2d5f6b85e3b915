package com.gallarix.http2;

import com.gallarix.core.common.utils.NetworkUtils;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.Set;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

public class DefaultBaseHttpClient extends BaseHttpClient {

    public DefaultBaseHttpClient(OkHttpClient.Builder okHttpClientBuilder, String userAgent, Set<String> publicKeys, NetworkUtils networkUtils, Interceptor timeOutAwareClient) throws CertificateException, NoSuchAlgorithmException, KeyManagementException {
        // Always enables retryOnConnection and uses 20 seconds for every timeout the base
        // constructor applies.
        super(okHttpClientBuilder, userAgent, publicKeys, networkUtils, true, 20, timeOutAwareClient);
    }
}
