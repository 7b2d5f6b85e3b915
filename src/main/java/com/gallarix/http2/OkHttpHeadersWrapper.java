/*
 * Exposes OkHttp response headers through IHttpResponseHeaders by handing both lookups to the
 * wrapped Headers.
 */
package com.gallarix.http2;

import okhttp3.Headers;
import com.gallarix.core.common.http.IHttpResponseHeaders;

import java.util.List;
import java.util.Map;

public class OkHttpHeadersWrapper implements IHttpResponseHeaders {
    private final Headers headers;

    public OkHttpHeadersWrapper(Headers headers) {
        this.headers = headers;
    }

    @Override
    public Map<String, List<String>> toMultimap() {
        return headers.toMultimap();
    }

    @Override
    public List<String> values(String name) {
        // OkHttp matches the name case-insensitively and returns an empty list when it is absent.
        return headers.values(name);
    }
}
