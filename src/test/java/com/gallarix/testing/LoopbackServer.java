package com.gallarix.testing;

import android.content.Context;
import android.content.SharedPreferences;

import com.gallarix.core.common.utils.CommonUtils;
import com.gallarix.core.device.properties.model.DeviceProperty;
import com.gallarix.events.DeviceEventSource;
import com.gallarix.http2.HttpRequestSender;
import com.gallarix.http2.PinnedHttpClient;
import com.gallarix.preferences.ServerDownBackoff;
import com.gallarix.root.SecurityChecker;
import com.gallarix.server.ServerResponseHandler;
import com.gallarix.settings.AuthorizationGate;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.MockWebServer;

import org.robolectric.RuntimeEnvironment;

/**
 * A MockWebServer on loopback, named by the gallarix.server.url setting, and the SDK's request
 * path to it (sender, response handler, back-off) joined as the di2 factories join them.
 */
public final class LoopbackServer {
    public final MockWebServer server = new MockWebServer();
    public final Context context = RuntimeEnvironment.getApplication();
    public final SecurityChecker checker = new SecurityChecker(context, null, null, null, new CommonUtils(context), null) {
        @Override
        public void processProperty(DeviceProperty deviceProperty) {
        }

        @Override
        protected String resolveProperty(String key) {
            return null;
        }
    };
    public final ServerDownBackoff backoff;
    public final AuthorizationGate gate;
    public final ServerResponseHandler handler;
    public final HttpRequestSender sender;

    public LoopbackServer(DeviceEventSource events) throws Exception {
        server.start();
        System.setProperty("gallarix.server.url", server.url("/prod/").toString());
        SharedPreferences prefs = context.getSharedPreferences("timeout", Context.MODE_PRIVATE);
        backoff = new ServerDownBackoff(prefs, null);
        gate = new AuthorizationGate(prefs, null);
        handler = new ServerResponseHandler(backoff, checker, gate, events);
        PinnedHttpClient client = new PinnedHttpClient(new OkHttpClient.Builder(), "sdk", null, null, 5,
                chain -> chain.proceed(chain.request()));
        sender = new HttpRequestSender(() -> client, () -> client, events, backoff, handler, null);
    }

    public void shutdown() throws IOException {
        server.shutdown();
        System.clearProperty("gallarix.server.url");
    }
}
