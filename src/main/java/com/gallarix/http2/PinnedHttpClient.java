/*
 * Adds no behaviour of its own: it is a BaseHttpClient that also declares IHttpClient and fixes
 * one constructor flag.
 */
package com.gallarix.http2;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import com.gallarix.core.common.http.IHttpClient;
import com.gallarix.core.common.utils.NetworkUtils;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.Set;

public class PinnedHttpClient extends BaseHttpClient implements IHttpClient {


    public PinnedHttpClient(
            final OkHttpClient.Builder okHttpClientBuilder,
            final String userAgent,
            final Set<String> publicKeys,
            final NetworkUtils networkUtils,
            long timeoutInSeconds,
            final Interceptor interceptor
    ) throws CertificateException, NoSuchAlgorithmException, KeyManagementException {

        // Forwards every argument unchanged, placing a fixed false between networkUtils and the
        // timeout. The checked exceptions come from this superclass constructor.
        super(okHttpClientBuilder, userAgent,
                publicKeys, networkUtils,
                false,
                timeoutInSeconds,
                interceptor);

    }
}
