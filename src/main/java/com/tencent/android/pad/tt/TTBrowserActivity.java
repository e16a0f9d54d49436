/*
 * Opens a URL in a full-screen WebView. open packs the address into an intent extra. onCreate
 * reads it back, passes it through HostManager.map and loads the result.
 */
package com.tencent.android.pad.tt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tencent.qplus.net.HostManager;

/**
 * The in-app browser: a page in a WebView, its host mapped by HostManager.
 */
public class TTBrowserActivity extends Activity {
    public static final String EXTRA_URL = "url";

    public static void open(Context context, String url) {
        Intent intent = new Intent(context, TTBrowserActivity.class);
        intent.putExtra(EXTRA_URL, url);
        // A non-Activity context has no task to start into, so NEW_TASK is required or
        // startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(HostManager.map(getIntent().getStringExtra(EXTRA_URL)));
    }
}
