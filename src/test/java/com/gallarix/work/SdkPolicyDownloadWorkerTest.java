package com.gallarix.work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.work.Data;
import androidx.work.ListenableWorker;

import com.gallarix.core.common.utils.CommonUtils;
import com.gallarix.database2.AppDatabaseManager;
import com.gallarix.events.DeviceEventSource;
import com.gallarix.gsonconfig.PolicyGsonBuilder;
import com.gallarix.noop.NoOpTrackerUtils;
import com.gallarix.odd.OddSecrets;
import com.gallarix.policy.threat.PolicyThreatDetector;
import com.gallarix.preferences.ConfigPersistenceManager;
import com.gallarix.sdk.policy.SdkPolicyDownloadWorker;
import com.gallarix.sdk.policy.SdkPolicyDownloadWorker_MembersInjector;
import com.gallarix.server.client.ClientApiMethodUtil;
import com.gallarix.server.client.ClientApiMethodUtilFactory;
import com.gallarix.server.client.PolicyApiClientFactory;
import com.gallarix.settings.SdkConfig;
import com.gallarix.testing.LoopbackServer;
import com.velrino.odd.OnDeviceDetection;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The policy download job against a loopback server: stored and announced, or reported as failed. */
@RunWith(RobolectricTestRunner.class)
public class SdkPolicyDownloadWorkerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> events = new ArrayList<>();
    private LoopbackServer loopback;
    private MockWebServer server;
    private AppDatabaseManager db;
    private SdkConfig config;
    private SdkPolicyDownloadWorker worker;

    @Before
    public void setUp() throws Exception {
        DeviceEventSource source = (DeviceEventSource) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{DeviceEventSource.class}, (proxy, method, args) -> {
                    if (!method.getName().equals("reportEvent")) {
                        events.add(method.getName() + (args == null ? "" : ":" + args[args.length - 1]));
                    }
                    return null;
                });
        loopback = new LoopbackServer(source);
        server = loopback.server;
        config = new SdkConfig(context, context.getSharedPreferences("sdk", 0), null);
        ClientApiMethodUtil api = ClientApiMethodUtilFactory.newInstance(loopback.checker, config, loopback.sender,
                new NoOpTrackerUtils(), context, new CommonUtils(context));
        db = new AppDatabaseManager(context, () -> null);

        worker = new ManualWorkerFactory(context).createWorker(SdkPolicyDownloadWorker.class);
        SdkPolicyDownloadWorker_MembersInjector.injectPolicyThreatDetector(worker,
                new PolicyThreatDetector(db.getPolicyMitigationDao(), db.getPolicyGroupDao(), null, loopback.checker, config));
        SdkPolicyDownloadWorker_MembersInjector.injectDownloadPolicyClient(worker, PolicyApiClientFactory.newInstance(api,
                new PolicyGsonBuilder(), new OddSecrets(new OnDeviceDetection(context, null, null)), context));
        SdkPolicyDownloadWorker_MembersInjector.injectLocalServerService(worker, source);
        SdkPolicyDownloadWorker_MembersInjector.injectSdkConfig(worker, config);
    }

    @After
    public void tearDown() throws Exception {
        loopback.shutdown();
    }

    @Test
    public void downloadedPolicyIsStoredAndAnnounced() {
        server.enqueue(new MockResponse().setBody("{\"groups\":[{\"group\":\"device\",\"summary\":\"Device risks\"}],"
                + "\"mitigations\":[],\"configurations\":{\"keep_alive_grace\":\"5000\"}}"));

        assertEquals(ListenableWorker.Result.success(), worker.executeWork(Data.EMPTY));

        assertEquals("Device risks", db.getPolicyGroupDao().getGroupByName("device").summary);
        assertEquals(5000L, (long) config.getLong(SdkConfig.TimestampKey.KEEP_ALIVE_GRACE));
        assertTrue(config.getLong(ConfigPersistenceManager.LongConfigKey.POLICY_LAST_DOWNLOADED) > 0);
        assertEquals(1, events.size());
        assertTrue(events.get(0), events.get(0).startsWith("dispatchComponentsChanged:") && events.get(0).contains("keep_alive_grace"));
    }

    @Test
    public void refusedAuthorizationFailsTheConfiguration() {
        server.enqueue(new MockResponse().setResponseCode(403).setBody("{\"message\":\"Invalid_API_key\"}"));

        assertEquals(ListenableWorker.Result.failure(), worker.executeWork(Data.EMPTY));

        assertEquals(List.of("notifyAuthorizationFailed", "notifyConfigurationFailed"), events);
        assertNull(db.getPolicyGroupDao().getGroupByName("device"));
        assertEquals(-1L, (long) config.getLong(ConfigPersistenceManager.LongConfigKey.POLICY_LAST_DOWNLOADED));
    }
}
