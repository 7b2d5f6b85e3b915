package com.gallarix.http2;

import android.net.ConnectivityManager;

import com.gallarix.log.Log2;
import com.gallarix.root.SecurityChecker;

import java.io.IOException;
import java.util.UUID;

import okhttp3.m;
import okhttp3.n;

public class UserAgentInterceptor implements okhttp3.j {

    private final ConnectivityManager connectivityManager;

    public UserAgentInterceptor(ConnectivityManager connectivityManager) {
        this.connectivityManager = connectivityManager;
    }

    @Override
    public n a(okhttp3.j.a chain) throws IOException {
        m request = chain.d();
        n response = null;
        if (SecurityChecker.isEnabled()) {
            response = chain.a(request);
        } else {
            final String uuid = UUID.randomUUID().toString();

            final m newRequest = request.f()
                                        .a("X-sbm-correlation-id", uuid)
                                        .a();

            Log2.info("Sending request to " + newRequest.g().o() + " with id - " + uuid);

            response = chain.a(newRequest);
        }
        return response;
    }

}
