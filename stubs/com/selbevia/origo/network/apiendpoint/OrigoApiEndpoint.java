// Stand-in for the mobile-keys reader SDK (its server can't be had here), written from the project's callers.
package com.selbevia.origo.network.apiendpoint;

public class OrigoApiEndpoint {
    public enum HttpMethod { GET, POST, PUT, DELETE }

    private final String url;
    private final HttpMethod httpMethod;
    private final String body;
    private final String mediaType;

    public OrigoApiEndpoint(String url, HttpMethod httpMethod, String body, String mediaType) {
        this.url = url;
        this.httpMethod = httpMethod;
        this.body = body;
        this.mediaType = mediaType;
    }

    public String getUrl() { return url; }

    public HttpMethod getHttpMethod() { return httpMethod; }

    public String getBody() { return body; }

    public String getMediaType() { return mediaType; }
}
