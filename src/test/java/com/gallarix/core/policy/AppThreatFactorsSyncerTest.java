package com.gallarix.core.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.gallarix.appscan.AppRecord;
import com.gallarix.core.common.utils.CommonUtils;
import com.gallarix.deviceinfo.AppSetupTimesInfo;
import com.gallarix.deviceinfo.DevicePropertiesInfo;
import com.gallarix.deviceinfo.InstallationPathInfo;
import com.gallarix.deviceinfo.InstallationSourceInfo;
import com.gallarix.deviceinfo.LocaleInfo;
import com.gallarix.events.DeviceEventSource;
import com.gallarix.gsonconfig.PolicyGsonBuilder;
import com.gallarix.indicator.IndicatorCollectorFactory;
import com.gallarix.json.JsonConverter;
import com.gallarix.noop.NoOpTrackerUtils;
import com.gallarix.odd.OddSecrets;
import com.gallarix.odd.PolicyApiFactory;
import com.gallarix.odd.PolicyFactory;
import com.gallarix.preferences.ConfigPersistenceManager.IntConfigKey;
import com.gallarix.root.PackageInspector;
import com.gallarix.rootdetection.RootDetectionManager;
import com.gallarix.server.client.ClientApiMethodUtil;
import com.gallarix.server.client.ClientApiMethodUtilFactory;
import com.gallarix.server.client.ThreatFactorsApiClientFactory;
import com.gallarix.settings.SdkConfig;
import com.gallarix.testing.LoopbackServer;
import com.gallarix.threatfactors.AppThreatFactorsUtils;
import com.velrino.odd.LoggerCallbacks;
import com.velrino.odd.OnDeviceDetection;
import com.velrino.odd.TrackerCallbacks;
import com.velrino.odd.YaraRuleType;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Threat-factor sync and ODD calls, from the SDK's own classes (joined as their factories do) to a loopback server. */
@RunWith(RobolectricTestRunner.class)
public class AppThreatFactorsSyncerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private LoopbackServer loopback;
    private MockWebServer server;
    private SdkConfig config;
    private AppThreatFactorsUtils factors;
    private OnDeviceDetection onDeviceDetection;
    private OddApiClient odd;
    private AppThreatFactorsSyncer syncer;

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, a) -> null);
    }

    @Before
    public void setUp() throws Exception {
        loopback = new LoopbackServer(proxy(DeviceEventSource.class));
        server = loopback.server;
        config = new SdkConfig(context, context.getSharedPreferences("sdk", 0), null);
        factors = new AppThreatFactorsUtils(config);
        ClientApiMethodUtil api = ClientApiMethodUtilFactory.newInstance(loopback.checker, config, loopback.sender,
                new NoOpTrackerUtils(), context, new CommonUtils(context));
        onDeviceDetection = new OnDeviceDetection(context, proxy(LoggerCallbacks.class), proxy(TrackerCallbacks.class));
        odd = PolicyApiFactory.newInstance(null, config, onDeviceDetection, new NoOpTrackerUtils(), () -> api);
        syncer = PolicyFactory.newInstance(new JsonConverter(), config,
                ThreatFactorsApiClientFactory.newInstance(api, new NoOpTrackerUtils(), new PolicyGsonBuilder()), odd,
                new NoOpTrackerUtils(),
                IndicatorCollectorFactory.newInstance(loopback.checker, new AppSetupTimesInfo(new PackageInspector(context.getPackageManager())),
                        new InstallationPathInfo(), new InstallationSourceInfo(null),
                        new LocaleInfo(new com.gallarix.root.LocaleInfo(context)),
                        new DevicePropertiesInfo(config, new RootDetectionManager(config, null))),
                factors);
        config.writeFileBytes(YaraRuleType.APK.getFilename(), "rule evil { strings: $a = \"payload\" }".getBytes());
        assertTrue(odd.updateYaraRule(YaraRuleType.APK));
    }

    @After
    public void tearDown() throws Exception {
        loopback.shutdown();
    }

    private AppRecord app(String hash, String apkContent) throws Exception {
        File apk = new File(context.getFilesDir(), hash + ".apk");
        Files.write(apk.toPath(), apkContent.getBytes());
        return new AppRecord("App", "1", hash, "com.example." + hash, apk, null, 0, 1, new ArrayList<>(), 1);
    }

    @Test
    public void syncSendsOddAndDeviceIndicatorsAndStoresTheAnswer() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"hash\":\"ab12\",\"threatFactors\":[\"SMS\"]}"));

        assertEquals("SMS", syncer.syncThreatFactors(app("ab12", "..payload..")).getThreatFactors()[0]);

        RecordedRequest request = server.takeRequest();
        assertEquals("/prod/v2/fast-analyze?hash=ab12", request.getPath());
        // the ODD match, then the device indicators, in the body sent
        String sent = new JSONObject(request.getBody().readUtf8()).getString("deviceIndicators");
        assertTrue(sent, sent.matches("\\{\"device_indicators\":\\[\\{.*\"name\":\"evil\".*DEVICE_LOCALE.*"));
        assertEquals(Collections.singletonList("SMS"), factors.getStoredFactors("ab12").getThreatFactors());
    }

    @Test
    public void appsAreQueriedInBatchesAndOnlyKnownAppsWithFactorsAreCached() throws Exception {
        config.setInt(IntConfigKey.GET_THREAT_FACTORS_LIMIT, 2);
        Map<String, AppRecord> apps = new LinkedHashMap<>();
        for (String hash : new String[]{"a1", "a2", "a3"}) {
            apps.put(hash, app(hash, ""));
        }
        server.enqueue(new MockResponse().setBody("[{\"hash\":\"a1\",\"threatFactors\":[\"X\"]},{\"hash\":\"a2\"},"
                + "{\"hash\":\"zz\",\"threatFactors\":[\"Y\"]}]"));
        server.enqueue(new MockResponse().setBody("[]"));

        assertEquals(3, syncer.fetchThreatFactorsForApps(apps).size());

        assertEquals("[\"a1\",\"a2\"]", server.takeRequest().getBody().readUtf8());
        assertEquals("[\"a3\"]", server.takeRequest().getBody().readUtf8());
        assertEquals(Collections.singleton("a1"), factors.getThreatFactorsCache().keySet());
    }

    @Test
    public void anApkThatCannotBeReadGivesNoFactors() throws Exception {
        AppRecord app = app("cd34", "payload");
        new File(app.getApkLocation()).delete();

        assertNull(syncer.analyzeApp(app));
        assertNull(factors.getStoredFactors("cd34"));
    }

    @Test
    public void listingReadsSecondsOnlyTimesAndStopsAtAnUnreadableOne() throws Exception {
        server.enqueue(new MockResponse().setBody("<ListBucketResult><Prefix>r/</Prefix>"
                + "<Contents><Key>r/a.yar</Key><LastModified>2026-01-02T03:04:05Z</LastModified></Contents>"
                + "<Contents><Key>r/b.yar</Key><LastModified>yesterday</LastModified></Contents>"
                + "<Contents><Key>r/c.yar</Key><LastModified>2026-01-02T03:04:05.000Z</LastModified></Contents></ListBucketResult>"));

        assertEquals(Collections.singletonMap("a.yar", 1767323045000L),
                odd.listOddFiles(OddApiClient.OddBucket.parseDeviceConfiguration("odd-qa")));
        assertEquals("qa", server.takeRequest().getHeader("bucket-env"));
    }

    @Test
    public void oddSecretsFailWithoutTheLibrarysKeys() {
        assertThrows(NullPointerException.class, () -> new OddSecrets(onDeviceDetection).preload());
    }
}
