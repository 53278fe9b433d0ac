package de.teldatix.android.eyeguidecf.views.gallery;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A web view client that hands every link the page navigates to over to one hook, handleUrl. The
 * web view itself loads nothing on its own; the hook decides (and may call view.loadUrl).
 */
public abstract class BaseWebViewClient extends WebViewClient {

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        handleUrl(view, url);
        return true;
    }

    public abstract void handleUrl(WebView view, String url);
}
