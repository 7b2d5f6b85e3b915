package com.gallarix.http2;

import com.gallarix.core.common.http.IHttpResponse;
import com.gallarix.core.common.http.IHttpResponseHeaders;

import java.io.IOException;
import java.security.cert.Certificate;
import java.util.List;

import okhttp3.n;

public class OkHttpResponseWrapper implements IHttpResponse {
    private final n response;

    public OkHttpResponseWrapper(n response) {
        this.response = response;
    }

    @Override
    public String body() throws IOException {
        return response.i().n();
    }

    @Override
    public void close() {
        response.close();
    }

    @Override
    public int code() {
        return response.k();
    }

    @Override
    public List<Certificate> handshakePeerCertificates() {
        return response.l().b();
    }

    @Override
    public IHttpResponseHeaders headers() {
        return new OkHttpHeadersWrapper(response.m());
    }
}
