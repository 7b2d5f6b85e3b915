/*
 * Adapts an OkHttp Response to IHttpResponse by forwarding each call to it.
 */
package com.gallarix.http2;

import okhttp3.Response;
import com.gallarix.core.common.http.IHttpResponse;
import com.gallarix.core.common.http.IHttpResponseHeaders;

import java.io.IOException;
import java.security.cert.Certificate;
import java.util.List;


public class OkHttpResponseWrapper implements IHttpResponse {
    private final Response response;

    public OkHttpResponseWrapper(Response response) {
        this.response = response;
    }

    @Override
    public String body() throws IOException {
        // string() reads the whole body into memory and closes it, so the body can be read only
        // once.
        return response.body().string();
    }

    @Override
    public void close() {
        response.close();
    }

    @Override
    public int code() {
        return response.code();
    }

    @Override
    public List<Certificate> handshakePeerCertificates() {
        return response.handshake().peerCertificates();
    }

    @Override
    public IHttpResponseHeaders headers() {
        // Builds a new wrapper on every call, over the response's headers.
        return new OkHttpHeadersWrapper(response.headers());
    }
}
