package com.gallarix.sdk;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;

import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.SynchronousExecutor;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Starts the SDK once per test JVM, as a host app does: the core component may be set only once.
 * The SDK's server is a loopback server that refuses every API key; the detection library's
 * stand-in is given keys made here.
 */
public final class TestSdk {
    private static final String KEY = "00112233445566778899aabbccddeeff";
    private static MockWebServer server;
    private static AppProtectSdk sdk;
    private static Application app;

    private TestSdk() {
    }

    public static synchronized AppProtectSdk get() throws Exception {
        if (sdk == null) {
            server = new MockWebServer();
            server.setDispatcher(new Dispatcher() {
                @Override
                public MockResponse dispatch(RecordedRequest request) {
                    return new MockResponse().setResponseCode(403).setBody("{\"message\":\"Invalid_API_key\"}");
                }
            });
            server.start();
            System.setProperty("odd.native.keys", "{\"encryptionKey\":\"" + KEY + "\",\"dexKey\":{\"key\":\"" + KEY
                    + "\",\"iv\":\"" + KEY + "\"},\"policyKey\":{\"key\":\"" + KEY + "\",\"iv\":\"" + KEY + "\"}}");
            app = RuntimeEnvironment.getApplication();
            setUpWorkManager(app);
            sdk = AppProtectSdk.create(app, "test-api-key");
            System.clearProperty("odd.native.keys");
        }
        // Server tests point the setting at servers of their own and clear it.
        System.setProperty("gallarix.server.url", server.url("/prod/").toString());
        // Robolectric makes a new application for each test, and other tests set WorkManager up
        // their own way: each test gets a WorkManager of its own, watching its network.
        Application current = RuntimeEnvironment.getApplication();
        setUpWorkManager(current);
        connectNetwork(app);
        connectNetwork(current);
        return sdk;
    }

    /** WorkManager.initialize reads androidx.work.R, which isn't built here: set up as its test helper does. */
    private static void setUpWorkManager(Application application) {
        Configuration configuration = new Configuration.Builder().setExecutor(new SynchronousExecutor())
                .setTaskExecutor(new SynchronousExecutor()).build();
        WorkManagerImpl.setDelegate(new WorkManagerImpl(application, configuration,
                new WorkManagerTaskExecutor(configuration.getTaskExecutor()), true));
    }

    /** Robolectric resets the network for each test: WorkManager watches the SDK application's one. */
    private static void connectNetwork(Application app) {
        // Robolectric's SDK 35 starts with no connected network; the SDK's workers wait for one.
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // WorkManager (API 26+) takes a network as connected only once it is validated.
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        Shadows.shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        Shadows.shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        Shadows.shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
    }

    /** The application the SDK was created with (Robolectric makes a new one for each test). */
    public static Application app() {
        return app;
    }

    public static MockWebServer server() {
        return server;
    }
}
