// Stand-in for Capacitor's Bridge: joins plugins to the activity and the WebView they serve, and
// finds each by its @CapacitorPlugin name.
package com.getcapacitor;

import android.app.Activity;
import android.webkit.WebView;

import com.getcapacitor.annotation.CapacitorPlugin;

import java.util.HashMap;
import java.util.Map;

public class Bridge {
    private final Activity activity;
    private final WebView webView;
    private final Map<String, PluginHandle> plugins = new HashMap<>();

    public Bridge(Activity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    public Activity getActivity() {
        return activity;
    }

    public WebView getWebView() {
        return webView;
    }

    /** Loads the plugin onto this bridge. */
    public <P extends Plugin> P registerPlugin(P plugin) {
        plugin.setBridge(this);
        plugins.put(plugin.getClass().getAnnotation(CapacitorPlugin.class).name(), new PluginHandle(plugin));
        return plugin;
    }

    /** The handle of the plugin registered under that name, or null. */
    public PluginHandle getPlugin(String name) {
        return plugins.get(name);
    }
}
