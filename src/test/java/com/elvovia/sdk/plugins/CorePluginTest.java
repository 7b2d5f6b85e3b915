package com.elvovia.sdk.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.CalendarContract;
import android.webkit.WebView;

import androidx.activity.ComponentActivity;

import com.getcapacitor.Bridge;
import com.getcapacitor.JSObject;
import com.getcapacitor.PluginCall;

import java.util.Collections;
import java.util.TimeZone;

import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class CorePluginTest {
    private ComponentActivity host;
    private WebView webView;
    private CorePlugin plugin;

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(ComponentActivity.class).setup().get();
        webView = new WebView(host);
        plugin = new Bridge(host, webView).registerPlugin(new CorePlugin());
    }

    static PluginCall call(String json) throws JSONException {
        return new PluginCall(new JSObject(json));
    }

    @Test
    public void echoAndGettersReturnWhatWasSet() throws Exception {
        PluginCall echo = call("{value:'hi'}");
        plugin.echo(echo);
        assertEquals("hi", echo.getResult().getString("value"));

        CorePlugin.setMember(Collections.singletonMap("id", 7));
        CorePlugin.setDeeplink(null);
        CorePlugin.setENVIRONMENT_PRODUCTION(false);
        PluginCall member = call("{}"), deeplink = call("{}"), prd = call("{}");
        plugin.getMember(member);
        plugin.getDeeplink(deeplink);
        plugin.getIsProductionEnvironment(prd);
        assertEquals(7, member.getResult().getJSONObject("member").getInt("id"));
        assertTrue(deeplink.getResult().isNull("deeplink"));
        assertFalse(prd.getResult().getBoolean("isPrd"));
    }

    @Test
    public void openExternalUrlViewsItAndRejectsMissingUrl() throws Exception {
        PluginCall ok = call("{url:'https://example.org/a'}");
        plugin.openExternalUrl(ok);
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://example.org/a", started.getDataString());
        assertTrue(ok.getResult().getBoolean("open"));

        PluginCall missing = call("{}");
        plugin.openExternalUrl(missing);
        assertEquals("missing the url", missing.getRejection());
    }

    @Test
    public void isInstalledAppMatchesPackageIgnoringCase() throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.Example.Wallet";
        shadowOf(host.getPackageManager()).installPackage(info);

        PluginCall found = call("{key:'COM.EXAMPLE.WALLET'}"), other = call("{key:'com.other'}");
        plugin.isInstalledApp(found);
        plugin.isInstalledApp(other);
        assertTrue(found.getResult().getBoolean("install"));
        assertFalse(other.getResult().getBoolean("install"));

        PluginCall missing = call("{}");
        plugin.isInstalledApp(missing);
        assertEquals("key is missing or is invaild key", missing.getRejection());
    }

    @Test
    public void checkNotificationPermissionsReportsManagerState() throws Exception {
        NotificationManager manager = host.getSystemService(NotificationManager.class);
        shadowOf(manager).setNotificationsEnabled(false);
        PluginCall denied = call("{}");
        plugin.checkNotificationPermissions(denied);
        assertEquals("denied", denied.getResult().getString("display"));

        shadowOf(manager).setNotificationsEnabled(true);
        PluginCall granted = call("{}");
        plugin.checkNotificationPermissions(granted);
        assertEquals("granted", granted.getResult().getString("display"));
    }

    @Test
    public void addCalendarWithPermissionOpensEditorAndResolvesItsResult() throws Exception {
        shadowOf(host.getApplication()).grantPermissions(
                Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        PluginCall call = call("{title:'Exam',beginTime:1700000000000,location:'Hall'}");
        plugin.addCalendar(call);

        Intent editor = shadowOf(host).peekNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_EDIT, editor.getAction());
        assertEquals("Exam", editor.getStringExtra(CalendarContract.Events.TITLE));
        assertEquals(1700000000000L, editor.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        assertEquals("Hall", editor.getStringExtra(CalendarContract.Events.EVENT_LOCATION));
        assertFalse(call.isResolved());

        shadowOf(host).receiveResult(editor, Activity.RESULT_OK, null);
        assertFalse(call.getResult().getBoolean("notPermission"));
        assertEquals(Activity.RESULT_OK, call.getResult().getInt("resultCode"));
    }

    @Test
    public void addCalendarAllDayShiftsTimesToLocalZoneAndNeedsTitle() throws Exception {
        shadowOf(host.getApplication()).grantPermissions(
                Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        TimeZone saved = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Hong_Kong"));
        try {
            plugin.addCalendar(call("{title:'Trip',isAllDay:true,beginTime:1700000000000}"));
        } finally {
            TimeZone.setDefault(saved);
        }
        Intent editor = shadowOf(host).getNextStartedActivityForResult().intent;
        assertTrue(editor.getBooleanExtra(CalendarContract.Events.ALL_DAY, false));
        assertEquals(1700028800000L, editor.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));

        PluginCall untitled = call("{}");
        plugin.addCalendar(untitled);
        assertEquals("missing title", untitled.getRejection());
    }

    @Test
    public void addCalendarDeniedResolvesNotPermission() throws Exception {
        PluginCall call = call("{title:'Exam'}");
        plugin.addCalendar(call);

        ShadowActivity.PermissionsRequest request = shadowOf(host).getLastRequestedPermission();
        assertEquals(2, request.requestedPermissions.length);
        host.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});

        assertTrue(call.getResult().getBoolean("notPermission"));
    }

    @Test
    public void setTextZoomAppliesPercentOnMainLooper() throws Exception {
        PluginCall call = call("{value:1.25}");
        plugin.setTextZoom(call);
        assertTrue(call.isResolved());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(125, webView.getSettings().getTextZoom());
    }

    @Test
    public void readClipboardGivesTextAndDataUriType() throws Exception {
        PluginCall empty = call("{}");
        plugin.readClipboard(empty);
        assertEquals("", empty.getResult().getString("value"));
        assertEquals("text/plain", empty.getResult().getString("type"));

        ClipboardManager clipboard = (ClipboardManager) host.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("l", "data:image/png;base64,AAAA"));
        PluginCall data = call("{}");
        plugin.readClipboard(data);
        assertEquals("data:image/png;base64,AAAA", data.getResult().getString("value"));
        assertEquals("image/png", data.getResult().getString("type"));
    }
}
