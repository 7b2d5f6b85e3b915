package com.elvovia.sdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.activity.ComponentActivity;

import com.elvovia.sdk.plugins.CorePlugin;
import com.getcapacitor.Bridge;

import java.util.List;
import java.util.Map;

/**
 * The web container that CorePlugin.openBrowser starts for REQUEST_CODE_OPEN_URL: it shows "url" in
 * a WebView and hands the member, deeplink and environment extras to CorePlugin for the page to
 * read through the CorePlugin its own Bridge registers. CorePlugin's finish or dismiss, called from
 * the page, sets the "closedData" result and closes it.
 */
public class WebContainerActivity extends ComponentActivity {

    private Bridge bridge;

    public Bridge getBridge() {
        return bridge;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();

        CorePlugin.setMember((Map) intent.getSerializableExtra("member"));
        CorePlugin.setDeeplink((Map) intent.getSerializableExtra("deeplink"));
        CorePlugin.setENVIRONMENT_PRODUCTION(intent.getBooleanExtra("ENVIRONMENT_PRODUCTION", true));
        List<?> externalProtocols = (List<?>) intent.getSerializableExtra("externalProtocols");

        WebView webView = new WebView(this);
        bridge = new Bridge(this, webView);
        bridge.registerPlugin(new CorePlugin());
        webView.getSettings().setJavaScriptEnabled(true);
        if (intent.getBooleanExtra("clearCache", false)) webView.clearCache(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Activity activity = WebContainerActivity.this;
                Uri uri = request.getUrl();
                if (CorePlugin.coreListener != null
                        && CorePlugin.coreListener.isInterceptedUrl(uri.toString(), view, activity)) {
                    return true;
                }
                // Schemes the caller listed open in another app.
                if (externalProtocols != null && externalProtocols.contains(uri.getScheme())) {
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    return true;
                }
                return false;
            }
        });
        setContentView(webView);
        webView.loadUrl(intent.getStringExtra("url"));
    }
}
