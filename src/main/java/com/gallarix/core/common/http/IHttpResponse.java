package com.gallarix.core.common.http;

import java.io.IOException;
import java.security.cert.Certificate;
import java.util.List;

/** An HTTP response as the SDK reads it; close it to release its connection. */
public interface IHttpResponse {
    String body() throws IOException;

    void close();

    int code();

    List<Certificate> handshakePeerCertificates();

    IHttpResponseHeaders headers();
}
