/*
 * Declares synchronous HTTP calls that return OkHttp Response objects, built from a resource, an
 * optional body and a header array, or from a prepared HttpRequest. Failures surface as
 * IOException.
 */
package com.gallarix.core.common.http;

import com.gallarix.http2.HttpRequest;

import java.io.IOException;

import okhttp3.Response;

public interface IHttpClient {

    Response get(final String resource, final String[] headers) throws IOException;

    Response post(final String resource, final String body, final String[] headers) throws IOException;

    Response put(final String resource, final String body, final String[] headers) throws IOException;

    Response execute(final HttpRequest httpRequest) throws IOException;
}
