/*
 * Runnable that calls the page's JavaScript scroll() function in the given WebView when run, and
 * does nothing if that view is null.
 */
package de.teldatix.android.eyeguidecf.fragments;

import android.webkit.WebView;

class ScrollRunnable implements Runnable {
    final WebView webView;
    final WebPageHandler webPageHandler;

    ScrollRunnable(WebPageHandler webPageHandler, WebView webView) {
        this.webPageHandler = webPageHandler;
        this.webView = webView;
    }

    @Override
    public void run() {
        if (webView != null)
            webView.loadUrl("javascript: " + "scroll();");
    }
}
