package com.elvovia.sdk.plugins;

import static com.elvovia.sdk.plugins.CorePluginTest.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import androidx.activity.ComponentActivity;

import com.elvovia.sdk.WebContainerActivity;
import com.getcapacitor.Bridge;
import com.getcapacitor.JSObject;
import com.getcapacitor.PluginCall;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** openBrowser starts WebContainerActivity; the page's finish / dismiss close it with a result. */
@RunWith(RobolectricTestRunner.class)
public class WebContainerFlowTest {
    private ComponentActivity host;
    private CorePlugin hostPlugin;

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(ComponentActivity.class).setup().get();
        hostPlugin = new Bridge(host, new WebView(host)).registerPlugin(new CorePlugin());
    }

    /** Opens a container the way openBrowser asks; returns the plugin it registered for its page. */
    private CorePlugin openContainer(String options) throws Exception {
        PluginCall open = call(options);
        hostPlugin.openBrowser(open);
        assertTrue(open.getResult().getBoolean("success"));
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(CorePlugin.REQUEST_CODE_OPEN_URL, started.requestCode);
        WebContainerActivity container =
                Robolectric.buildActivity(WebContainerActivity.class, started.intent).setup().get();
        return (CorePlugin) container.getBridge().getPlugin("Core").getInstance();
    }

    @Test
    public void openBrowserPassesOptionsAndFinishReturnsClosedData() throws Exception {
        CorePlugin page = openContainer("{url:'https://example.org/app',member:{id:'m1'},deeplink:{to:'pay'},"
                + "externalProtocols:['tel'],ENVIRONMENT_PRODUCTION:false}");
        assertEquals("https://example.org/app", shadowOf(page.getBridge().getWebView()).getLastLoadedUrl());
        assertEquals(List.of("tel"), page.getActivity().getIntent().getSerializableExtra("externalProtocols"));

        PluginCall member = call("{}"), deeplink = call("{}"), prd = call("{}");
        page.getMember(member);
        page.getDeeplink(deeplink);
        page.getIsProductionEnvironment(prd);
        assertEquals("m1", member.getResult().getJSONObject("member").getString("id"));
        assertEquals("pay", deeplink.getResult().getJSONObject("deeplink").getString("to"));
        assertFalse(prd.getResult().getBoolean("isPrd"));

        PluginCall waiting = call("{}");
        hostPlugin.getFinishData(waiting);
        assertTrue(waiting.isKeptAlive());
        assertFalse(waiting.isResolved());

        page.finish(call("{closedData:{status:'paid'}}"));
        Activity container = page.getActivity();
        assertTrue(container.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(container).getResultCode());
        String closed = shadowOf(container).getResultIntent().getStringExtra("closedData");
        assertEquals("paid", new JSObject(closed).getString("status"));
        assertEquals("paid", waiting.getResult().getJSONObject("closedData").getString("status"));
    }

    @Test
    public void dismissWithClosedDataResolvesWaitingCallAndWithoutOnlyCloses() throws Exception {
        CorePlugin page = openContainer("{url:'https://example.org/app'}");
        PluginCall waiting = call("{}");
        page.getFinishData(waiting);
        page.dismiss(call("{closedData:{step:2}}"));
        assertEquals(2, waiting.getResult().getJSONObject("closedData").getInt("step"));
        assertEquals(Activity.RESULT_OK, shadowOf(page.getActivity()).getResultCode());

        CorePlugin second = openContainer("{url:'https://example.org/app'}");
        PluginCall later = call("{}");
        second.getFinishData(later);
        second.finish(call("{}"));
        assertTrue(second.getActivity().isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(second.getActivity()).getResultCode());
        assertFalse(later.isResolved());
    }

    @Test
    public void openBrowserWithoutUrlIsRejected() throws Exception {
        PluginCall call = call("{}");
        hostPlugin.openBrowser(call);
        assertFalse(call.isResolved());
        assertEquals("missing the url", call.getRejection());
        assertNull(shadowOf(host).getNextStartedActivityForResult());
    }
}
