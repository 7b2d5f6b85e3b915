package com.gallarix.http2;

import com.gallarix.http.HttpMethod;

import java.util.Objects;

public class HttpRequest {
    
    private final okhttp3.h headers;
    private final String body;
    private final HttpMethod method;
    private final okhttp3.i url;
    private final int retryCount;
    private final boolean followRedirects;
    private final boolean keepAlive;
    
    HttpRequest(HttpRequestBuilder builder){
        
        this.url = builder.url;
        this.method = builder.method;
        this.headers = builder.headersBuilder.a();
        this.body = builder.body;
        this.retryCount = builder.retryCount;
        this.followRedirects = builder.followRedirects;
        this.keepAlive = builder.keepAlive;
    }

    /**
     * @return the URL of this request.
     */
    public okhttp3.i url() {
        return this.url;
    }

    /**
     * @return the request headers.
     */
    public okhttp3.h headers() {
        return this.headers;
    }

    /**
     * @return the HTTP method {@link HttpMethod}.
     */
    public HttpMethod method() {
        return this.method;
    }
    
    public HttpRequestBuilder toBuilder(){
        return new HttpRequestBuilder(this);
    }
    
    public com.gallarix.j1.k requestBody(){
        if(this.method == HttpMethod.GET)
            throw new IllegalStateException("requestBody not available in GET");
        
        Objects.requireNonNull(body, "body == null");
        if(body.isEmpty()){
            return com.gallarix.j1.k.a(null,new byte[0]);
        }
        
        return com.gallarix.j1.k.a(null,body);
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
    
        okhttp3.i url;
        String body;
        HttpMethod method = HttpMethod.GET;
        int retryCount = 1;
        boolean followRedirects = false;
        okhttp3.h.a headersBuilder = new okhttp3.h.a();
        boolean keepAlive = false;
        
        public HttpRequestBuilder(){ }
        
        private HttpRequestBuilder(HttpRequest request){
            this.url = request.url;
            this.method = request.method;
            this.body = request.body;
            this.retryCount = request.retryCount;
            this.followRedirects = request.followRedirects;
            this.headersBuilder = new okhttp3.h.a().a(request.headers);
            this.keepAlive = request.keepAlive;
            
        }
    
        public HttpRequestBuilder url(String url){
            Objects.requireNonNull(url, "url == null");
            return url(okhttp3.i.b(url));
        }
    
        /**
         * Adds json headers to the resulting request
         */
        public HttpRequestBuilder json(){
            this.headersBuilder.a("Accept", "application/json");
            return contentTypeJson();
        }
    
        public HttpRequestBuilder keepAlive(){
            this.keepAlive = true;
            return this;
        }
    
        public HttpRequestBuilder contentTypeJson(){
            this.headersBuilder.a("Content-Type", "application/json");
            return this;
        }
    
        public HttpRequestBuilder url(okhttp3.i url){
            Objects.requireNonNull(url, "url == null");
            this.url = url;
            return this;
        }
        
        public HttpRequestBuilder headers(okhttp3.h headers){
            this.headersBuilder = headers.a();
            return this;
        }
        
        public HttpRequestBuilder get(){
            return method(HttpMethod.GET, null);
        }
    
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
        
        public HttpRequestBuilder retryCount(int count){
            if(count < 0){
                throw new IllegalStateException("retryCount < 0");
            }
            this.retryCount = count;
            return this;
        }
        
        private HttpRequestBuilder method(HttpMethod method, String body){
            this.method = method;
            this.body = body;
            return this;
        }
    
        public HttpRequest build(){
            if(url == null){
                throw new IllegalStateException("url == null");
            }
            return new HttpRequest(this);
        }
    }
}
