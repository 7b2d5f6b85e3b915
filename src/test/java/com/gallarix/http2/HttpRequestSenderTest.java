package com.gallarix.http2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;


import com.gallarix.events.DeviceEventSource;
import com.gallarix.exceptions.BaseRuntimeException;
import com.gallarix.exceptions.CheckedException;
import com.gallarix.exceptions.CheckedMessageException;
import com.gallarix.preferences.ServerDownBackoff;
import com.gallarix.server.ServerResponseHandler;
import com.gallarix.settings.AuthorizationGate;
import com.gallarix.testing.LoopbackServer;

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

/** The SDK's request path (sender, response handler, back-off) against a loopback server. */
@RunWith(RobolectricTestRunner.class)
public class HttpRequestSenderTest {

    private final List<String> events = new ArrayList<>();
    private LoopbackServer loopback;
    private MockWebServer server;
    private ServerDownBackoff backoff;
    private AuthorizationGate gate;
    private ServerResponseHandler handler;
    private HttpRequestSender sender;

    @Before
    public void setUp() throws Exception {
        DeviceEventSource eventSource = (DeviceEventSource) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{DeviceEventSource.class}, (proxy, method, args) -> {
                    events.add(method.getName());
                    return null;
                });
        loopback = new LoopbackServer(eventSource);
        server = loopback.server;
        backoff = loopback.backoff;
        gate = loopback.gate;
        handler = loopback.handler;
        sender = loopback.sender;
    }

    @After
    public void tearDown() throws Exception {
        loopback.shutdown();
    }

    private String fetch() throws Exception {
        return sender.fetchString(new HttpRequest.HttpRequestBuilder().url(server.url("/prod/v2/policy").toString())
                .post("{}").build());
    }

    @Test
    public void sendsBodyWithUserAgentAndReturnsResponse() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"ok\":true}"));
        assertEquals("{\"ok\":true}", fetch());
        RecordedRequest request = server.takeRequest();
        assertEquals("sdk", request.getHeader("User-Agent"));
        assertEquals("{}", request.getBody().readUtf8());
        assertTrue(events.contains("reportEvent"));
    }

    @Test
    public void badStatusFailsWithCodeAndBody() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(500).setBody("boom"));
        try {
            fetch();
            fail();
        } catch (BaseRuntimeException e) {
            assertEquals("Code 500, Body: boom", e.getMessage());
        }
        assertFalse(backoff.getServerDownState().isServerDown());
    }

    @Test
    public void status502MarksServerDownUntilASuccess() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(502));
        try {
            fetch();
            fail();
        } catch (CheckedMessageException expected) {
        }
        try {
            handler.throwIfServerDown(true);
            fail("server should be marked down");
        } catch (CheckedMessageException expected) {
        }
        server.enqueue(new MockResponse().setBody("x"));
        fetch();
        assertFalse(backoff.getServerDownState().isServerDown());
    }

    @Test
    public void invalidApiKeyIsRecordedAndReported() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(403).setBody("{\"message\":\"Invalid_API_key\"}"));
        try {
            fetch();
            fail();
        } catch (CheckedException expected) {
        }
        assertFalse(gate.isNoAttemptRecorded());
        assertTrue(events.contains("notifyAuthorizationFailed"));
    }
}
