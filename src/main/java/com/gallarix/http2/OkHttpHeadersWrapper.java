package com.gallarix.http2;

import com.gallarix.core.common.http.IHttpResponseHeaders;

import java.util.List;
import java.util.Map;

public class OkHttpHeadersWrapper implements IHttpResponseHeaders {
    private final okhttp3.h headers;

    public OkHttpHeadersWrapper(okhttp3.h headers) {
        this.headers = headers;
    }

    @Override
    public Map<String, List<String>> toMultimap() {
        return headers.c();
    }

    @Override
    public List<String> values(String name) {
        return headers.c(name);
    }
}
