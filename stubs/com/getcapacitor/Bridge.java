// Stand-in for Capacitor's Bridge: joins a plugin to the activity and the WebView it serves.
package com.getcapacitor;

import android.app.Activity;
import android.webkit.WebView;

public class Bridge {
    private final Activity activity;
    private final WebView webView;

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
        return plugin;
    }
}
