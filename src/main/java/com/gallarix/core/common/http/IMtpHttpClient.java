package com.gallarix.core.common.http;

import java.io.IOException;

import okhttp3.Response;

/** The HTTP client that checks the server's certificate against the pinned keys. */
public interface IMtpHttpClient {
    Response get(String url, String[] headersKeyValueArray) throws IOException;

    Response post(String url, String json, String[] headersKeyValueArray) throws IOException;
}
