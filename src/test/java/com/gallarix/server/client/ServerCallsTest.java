package com.gallarix.server.client;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.gallarix.core.common.utils.CommonUtils;
import com.gallarix.gsonconfig.PolicyGsonBuilder;
import com.gallarix.noop.NoOpTrackerUtils;
import com.gallarix.odd.OddSecrets;
import com.gallarix.sdk.policy.model.Policy;
import com.gallarix.settings.SdkConfig;
import com.gallarix.events.DeviceEventSource;
import com.gallarix.testing.LoopbackServer;
import com.velrino.odd.OnDeviceDetection;

import java.lang.reflect.Proxy;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import com.gallarix.json.JsonConverter;
import com.gallarix.threats.ThreatReporter;

import org.junit.Test;

import java.util.ArrayList;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Policy download and threat upload from the SDK's client classes to a loopback server. */
@RunWith(RobolectricTestRunner.class)
public class ServerCallsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private LoopbackServer loopback;
    private MockWebServer server;
    private ClientApiMethodUtil api;

    @Before
    public void setUp() throws Exception {
        DeviceEventSource events = (DeviceEventSource) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{DeviceEventSource.class}, (proxy, method, args) -> null);
        loopback = new LoopbackServer(events);
        server = loopback.server;
        SdkConfig config = new SdkConfig(context, context.getSharedPreferences("sdk", 0), null);
        api = new ClientApiMethodUtil(loopback.checker, config, loopback.sender, new NoOpTrackerUtils(), context, new CommonUtils(context));
    }

    @After
    public void tearDown() throws Exception {
        loopback.shutdown();
    }

    @Test
    public void policyDownloadIsParsed() throws Exception {
        server.enqueue(new MockResponse().setBody(
                "{\"groups\":[],\"mitigations\":[{\"threat\":\"ROOTED\",\"group\":\"device\"}],\"configurations\":{\"a\":\"1\"}}"));
        PolicyApiClient client = new PolicyApiClient(api, new PolicyGsonBuilder(),
                new OddSecrets(new OnDeviceDetection(context, null, null)), context);
        Policy policy = client.clientSideInvoke(new VersionedPayload(), "1");
        assertEquals("ROOTED", policy.getMitigations().get(0).getThreat());
        RecordedRequest request = server.takeRequest();
        assertEquals("GET /prod/v2/policy", request.getMethod() + " " + request.getPath());
        assertEquals("1", request.getHeader("schema-version"));
    }

    @Test
    public void threatUploadPostsTheBody() throws Exception {
        server.enqueue(new MockResponse());
        new ThreatReporter(api, new JsonConverter()).reportThreats(new ArrayList<>());
        RecordedRequest request = server.takeRequest();
        assertEquals("POST /prod/v2/upload-detected-threats", request.getMethod() + " " + request.getPath());
        assertEquals("{\"threats\":[]}", request.getBody().readUtf8());
        assertEquals("android", request.getHeader("platform"));
    }

    @Test
    public void threatFactorSyncSendsHashAndSource() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"hash\":\"ab12\",\"category\":\"RISKY\"}"));
        ThreatFactorsApiClient client = new ThreatFactorsApiClient(api, new NoOpTrackerUtils(), new PolicyGsonBuilder());
        assertEquals("RISKY", client.fetchThreatFactors("{}", "ab12").getCategory());
        RecordedRequest request = server.takeRequest();
        assertEquals("POST /prod/v2/fast-analyze?hash=ab12", request.getMethod() + " " + request.getPath());
        assertEquals("ZONE_ALARM", request.getHeader("source"));
    }
}
