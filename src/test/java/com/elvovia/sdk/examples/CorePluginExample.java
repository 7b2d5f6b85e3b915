package com.elvovia.sdk.examples;

import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Looper;
import android.webkit.WebView;

import androidx.activity.ComponentActivity;

import com.elvovia.sdk.WebContainerActivity;
import com.elvovia.sdk.plugins.CorePlugin;
import com.getcapacitor.Bridge;
import com.getcapacitor.JSObject;
import com.getcapacitor.PluginCall;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * Does Capacitor's part for the "Core" plugin: loads it on a host activity, calls its methods with
 * PluginCalls and prints what each received. Run: mvn -Dtest=CorePluginExample test
 */
@RunWith(RobolectricTestRunner.class)
public class CorePluginExample {

    private static PluginCall run(String method, CorePlugin plugin, String options) throws Exception {
        PluginCall call = new PluginCall(new JSObject(options));
        CorePlugin.class.getMethod(method, PluginCall.class).invoke(plugin, call);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println(method + " " + options + " -> "
                + (call.getRejection() != null ? "rejected: " + call.getRejection()
                : call.isResolved() ? "resolved: " + call.getResult() : "pending"));
        return call;
    }

    @Test
    public void run() throws Exception {
        ComponentActivity host = Robolectric.buildActivity(ComponentActivity.class).setup().get();
        WebView hostView = new WebView(host);
        CorePlugin plugin = new Bridge(host, hostView).registerPlugin(new CorePlugin());
        host.getSystemService(ClipboardManager.class)
                .setPrimaryClip(ClipData.newPlainText("copied", "data:text/csv;base64,YSxi"));

        run("echo", plugin, "{value:'hello'}");
        run("isInstalledApp", plugin, "{key:'" + host.getPackageName() + "'}");
        run("isInstalledApp", plugin, "{}");
        run("checkNotificationPermissions", plugin, "{}");
        run("readClipboard", plugin, "{}");
        run("setTextZoom", plugin, "{value:1.5}");
        System.out.println("  text zoom now " + hostView.getSettings().getTextZoom());
        run("openExternalUrl", plugin, "{url:'https://example.org'}");
        PluginCall calendar = run("addCalendar", plugin, "{title:'Exam'}");
        ShadowActivity.PermissionsRequest asked = shadowOf(host).getLastRequestedPermission();
        host.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{-1, -1});
        System.out.println("  asked " + String.join(",", asked.requestedPermissions)
                + ", user denied -> resolved: " + calendar.getResult());

        run("openBrowser", plugin, "{url:'https://example.org/app',member:{id:'m1'},ENVIRONMENT_PRODUCTION:false}");
        WebContainerActivity container = Robolectric.buildActivity(WebContainerActivity.class,
                shadowOf(host).getNextStartedActivityForResult().intent).setup().get();
        // the plugin the container registered for its page, found as Capacitor's API finds it
        CorePlugin pagePlugin = (CorePlugin) container.getBridge().getPlugin("Core").getInstance();
        System.out.println("  container loaded " + shadowOf(pagePlugin.getBridge().getWebView()).getLastLoadedUrl());
        run("getMember", pagePlugin, "{}");
        run("getIsProductionEnvironment", pagePlugin, "{}");
        PluginCall waiting = new PluginCall(new JSObject());
        pagePlugin.getFinishData(waiting);
        run("finish", pagePlugin, "{closedData:{status:'done'}}");
        System.out.println("  container result " + shadowOf(container).getResultCode() + " "
                + shadowOf(container).getResultIntent().getStringExtra("closedData")
                + "; getFinishData resolved: " + waiting.getResult());
    }
}
