package com.gallarix.core.odd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.gallarix.api.GatewayApi;
import com.gallarix.core.common.utils.CommonUtils;
import com.gallarix.core.policy.OddApiClient;
import com.gallarix.events.DeviceEventSource;
import com.gallarix.noop.NoOpTrackerUtils;
import com.gallarix.preferences.ConfigPersistenceManager.StringConfigKey;
import com.gallarix.server.client.ClientApiMethodUtilFactory;
import com.gallarix.settings.SdkConfig;
import com.gallarix.testing.LoopbackServer;
import com.gallarix.threatfactors.AppThreatFactorsUtils;
import com.gallarix.testing.PlainTextCipher;
import com.velrino.odd.LoggerCallbacks;
import com.velrino.odd.OnDeviceDetection;
import com.velrino.odd.TrackerCallbacks;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The daily YARA rules download against a loopback server (gallarix.server.url). */
@RunWith(RobolectricTestRunner.class)
public class YaraRulesDownloadTaskTest {
    private static final String FILE = "odd_apk_rules.yar";
    private static final String LISTING = "<ListBucketResult><Prefix>rules/</Prefix><Contents><Key>rules/" + FILE
            + "</Key><LastModified>2026-01-02T03:04:05.000Z</LastModified></Contents></ListBucketResult>";

    private LoopbackServer loopback;
    private MockWebServer server;
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> events = new ArrayList<>();
    private SdkConfig config;
    private YaraRulesDownloadTask task;

    @SuppressWarnings("unchecked")
    private <T> T proxy(Class<T> type) {
        return (T) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{type}, (p, m, a) -> {
            if (m.getName().equals("reportEvent") && "YARA_LOADING".equals(a[0])) {
                events.add(a[0] + " " + a[1]);
            }
            return null;
        });
    }

    @Before
    public void setUp() throws Exception {
        DeviceEventSource eventSource = proxy(DeviceEventSource.class);
        loopback = new LoopbackServer(eventSource);
        server = loopback.server;
        config = new SdkConfig(context, context.getSharedPreferences("sdk", 0), PlainTextCipher.INSTANCE);
        GatewayApi api = ClientApiMethodUtilFactory.newInstance(loopback.checker, config, loopback.sender, new NoOpTrackerUtils(), context, new CommonUtils(context));
        OddApiClient oddApi = new OddApiClient(null, config,
                new OnDeviceDetection(context, proxy(LoggerCallbacks.class), proxy(TrackerCallbacks.class)),
                new NoOpTrackerUtils(), () -> api);
        task = YaraRulesDownloadTaskFactory.create(oddApi, config, () -> new AppThreatFactorsUtils(config), eventSource);
    }

    @After
    public void tearDown() throws Exception {
        loopback.shutdown();
    }

    @Test
    public void newerRulesAreFetchedStoredAndLoaded() throws Throwable {
        server.enqueue(new MockResponse().setBody(LISTING));
        server.enqueue(new MockResponse().setBody("rule evil { strings: $a = \"payload\" }"));

        assertTrue(task.doTask());

        assertEquals("rule evil { strings: $a = \"payload\" }", new String(config.readFileBytes(FILE)));
        assertEquals("{\"" + FILE + "\":1767323045000}", config.getString(StringConfigKey.YARA_FILES_LAST_MODIFIED_MAP));
        assertEquals("[YARA_LOADING " + FILE + " success]", events.toString());
        RecordedRequest list = server.takeRequest();
        assertEquals("/prod/v2/list-odd prod", list.getPath() + " " + list.getHeader("bucket-env"));
        RecordedRequest get = server.takeRequest();
        assertEquals("/prod/v2/get-odd " + FILE, get.getPath() + " " + get.getHeader("file"));
    }

    @Test
    public void rulesThatFailToLoadAreRolledBack() throws Throwable {
        config.writeFileBytes(FILE, "rule old { strings: $a = \"x\" }".getBytes());
        server.enqueue(new MockResponse().setBody(LISTING));
        server.enqueue(new MockResponse().setBody("not a rule"));

        assertTrue(task.doTask());

        assertEquals("rule old { strings: $a = \"x\" }", new String(config.readFileBytes(FILE)));
        assertEquals("{}", config.getString(StringConfigKey.YARA_FILES_LAST_MODIFIED_MAP));
        assertEquals("[YARA_LOADING " + FILE + " failed]", events.toString());
    }
}
