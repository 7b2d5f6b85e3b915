/*
 * Runs as an OkHttp interceptor. When SecurityChecker.isEnabled() is true, the request passes
 * through untouched. Otherwise each request gets a fresh random correlation id header, and the
 * redacted URL is logged with that id before the request goes on.
 */
package com.gallarix.http2;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import android.net.ConnectivityManager;

import com.gallarix.log.Log2;
import com.gallarix.root.SecurityChecker;

import java.io.IOException;
import java.util.UUID;


public class UserAgentInterceptor implements Interceptor {

    private final ConnectivityManager connectivityManager;

    public UserAgentInterceptor(ConnectivityManager connectivityManager) {
        this.connectivityManager = connectivityManager;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        Response response = null;
        if (SecurityChecker.isEnabled()) {
            response = chain.proceed(request);
        } else {
            final String uuid = UUID.randomUUID().toString();

            // addHeader appends, so an existing correlation id header on the request is kept
            // alongside the new one.
            final Request newRequest = request.newBuilder()
                                        .addHeader("X-sbm-correlation-id", uuid)
                                        .build();

            // redact() drops user info, query and fragment and replaces the path with "/...", so
            // the log shows only scheme and host.
            Log2.info("Sending request to " + newRequest.url().redact() + " with id - " + uuid);

            response = chain.proceed(newRequest);
        }
        return response;
    }

}
