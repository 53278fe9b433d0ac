package de.teldatix.android.eyeguidecf.util;

import android.annotation.SuppressLint;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * The settings every web view of the app needs: the content pages are local files under the web
 * directory and call their JavaScript functions (getHeaderBottom, setRSSCount, ...).
 */
public final class WebViewSetup {

    private WebViewSetup() {
    }

    @SuppressLint("SetJavaScriptEnabled")
    public static void configure(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
    }
}
