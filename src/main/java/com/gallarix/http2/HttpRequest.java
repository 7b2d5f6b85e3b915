/*
 * Describes one HTTP call as an immutable value built by the nested builder. The builder collects
 * the URL, method, body, headers, retry count, and redirect and keep-alive flags, and build()
 * copies them into final fields. toBuilder() copies them back so a request can be changed without
 * touching the original. requestBody() turns the stored string into an OkHttp body for methods
 * other than GET. A fresh builder starts as GET with a retry count of 1 and both flags off.
 */
package com.gallarix.http2;

import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.RequestBody;
import com.gallarix.http.HttpMethod;

import java.util.Objects;

public class HttpRequest {
    
    private final Headers headers;
    private final String body;
    private final HttpMethod method;
    private final HttpUrl url;
    private final int retryCount;
    private final boolean followRedirects;
    private final boolean keepAlive;
    
    /**
     * The header builder is turned into an immutable Headers here, so later edits to the builder
     * do not reach this request.
     */
    HttpRequest(HttpRequestBuilder builder){
        
        this.url = builder.url;
        this.method = builder.method;
        this.headers = builder.headersBuilder.build();
        this.body = builder.body;
        this.retryCount = builder.retryCount;
        this.followRedirects = builder.followRedirects;
        this.keepAlive = builder.keepAlive;
    }

    /**
     * @return the URL of this request.
     */
    public HttpUrl url() {
        return this.url;
    }

    /**
     * @return the request headers.
     */
    public Headers headers() {
        return this.headers;
    }

    /**
     * @return the HTTP method {@link HttpMethod}.
     */
    public HttpMethod method() {
        return this.method;
    }
    
    /**
     * The returned builder gets every field, including a new header builder filled with the
     * current headers, so edits to it leave this request unchanged.
     */
    public HttpRequestBuilder toBuilder(){
        return new HttpRequestBuilder(this);
    }
    
    /**
     * Throws for GET and for a null body. An empty string gives a zero-length body; any other
     * string is encoded by OkHttp with no media type, which means UTF-8.
     */
    public RequestBody requestBody(){
        if(this.method == HttpMethod.GET)
            throw new IllegalStateException("requestBody not available in GET");
        
        Objects.requireNonNull(body, "body == null");
        if(body.isEmpty()){
            return RequestBody.create(null,new byte[0]);
        }
        
        return RequestBody.create(null,body);
    }
    
    public int retryCount(){
        return retryCount;
    }

    public boolean isFollowRedirects() {
        return followRedirects;
    }

    public boolean isKeepAlive() {
        return keepAlive;
    }

    public static class HttpRequestBuilder {
    
        HttpUrl url;
        String body;
        HttpMethod method = HttpMethod.GET;
        /**
         * Stored as given; retryCount(int) accepts 0 and up.
         */
        int retryCount = 1;
        boolean followRedirects = false;
        Headers.Builder headersBuilder = new Headers.Builder();
        boolean keepAlive = false;
        
        public HttpRequestBuilder(){ }
        
        private HttpRequestBuilder(HttpRequest request){
            this.url = request.url;
            this.method = request.method;
            this.body = request.body;
            this.retryCount = request.retryCount;
            this.followRedirects = request.followRedirects;
            // A new header builder holding the request's headers, so the builder and the request
            // never share one mutable header set.
            this.headersBuilder = new Headers.Builder().addAll(request.headers);
            this.keepAlive = request.keepAlive;
            
        }
    
        /**
         * HttpUrl.get throws IllegalArgumentException for a malformed URL rather than returning
         * null.
         */
        public HttpRequestBuilder url(String url){
            Objects.requireNonNull(url, "url == null");
            return url(HttpUrl.get(url));
        }
    
        /**
         * Adds json headers to the resulting request
         */
        public HttpRequestBuilder json(){
            // Headers.Builder.add appends, so calling json() twice yields two Accept and two
            // Content-Type values.
            this.headersBuilder.add("Accept", "application/json");
            return contentTypeJson();
        }
    
        /**
         * Readies a copy for sending: the SDK's server speaks JSON, so a request that names no
         * Accept gets application/json, and a body without a Content-Type is sent as JSON.
         */
        public HttpRequestBuilder prepare(){
            // Checked first so an Accept set by the caller is kept; after json(), for example,
            // nothing more is added here.
            if(headersBuilder.get("Accept") == null){
                headersBuilder.add("Accept", "application/json");
            }
            // body is non-null only after post or put, since get() sets it to null, so a GET never
            // receives a Content-Type here.
            if(body != null && headersBuilder.get("Content-Type") == null){
                contentTypeJson();
            }
            return this;
        }

        public HttpRequestBuilder keepAlive(){
            this.keepAlive = true;
            return this;
        }
    
        public HttpRequestBuilder contentTypeJson(){
            this.headersBuilder.add("Content-Type", "application/json");
            return this;
        }
    
        public HttpRequestBuilder url(HttpUrl url){
            Objects.requireNonNull(url, "url == null");
            this.url = url;
            return this;
        }
        
        /**
         * Replaces every header added so far, including those from json(), so call this before
         * json(), contentTypeJson() or prepare().
         */
        public HttpRequestBuilder headers(Headers headers){
            this.headersBuilder = headers.newBuilder();
            return this;
        }
        
        /**
         * Sets the body to null as well, so a later prepare() adds no Content-Type.
         */
        public HttpRequestBuilder get(){
            return method(HttpMethod.GET, null);
        }
    
        /**
         * Null is rejected, but an empty string is accepted and later sent as zero bytes by
         * requestBody().
         */
        public HttpRequestBuilder post(String body){
            if(body == null){
                throw new IllegalStateException("body == null");
            }
            return method(HttpMethod.POST, body);
        }
    
        public HttpRequestBuilder put(String body){
            if(body == null){
                throw new IllegalStateException("body == null");
            }
            return method(HttpMethod.PUT, body);
        }
        
        /**
         * Zero is allowed and a negative count throws; the value is only stored here.
         */
        public HttpRequestBuilder retryCount(int count){
            if(count < 0){
                throw new IllegalStateException("retryCount < 0");
            }
            this.retryCount = count;
            return this;
        }
        
        /**
         * Method and body are always set together, so switching from post to get cannot leave an
         * old body behind.
         */
        private HttpRequestBuilder method(HttpMethod method, String body){
            this.method = method;
            this.body = body;
            return this;
        }
    
        /**
         * Only the URL is checked; the other fields all have usable defaults.
         */
        public HttpRequest build(){
            if(url == null){
                throw new IllegalStateException("url == null");
            }
            return new HttpRequest(this);
        }
    }
}
