/*
 * Waits for the WebView to finish loading before restoring the scroll position. scrollPos[0]
 * counts retries across reposts of the same runnable, and polling stops after 50 tries.
 */
package de.teldatix.android.eyeguidecf.fragments;

import android.webkit.WebView;

class ScrollRetryRunnable implements Runnable {
    final WebViewClientImpl fragment;
    final WebView webView;
    final int[] scrollPos;

    ScrollRetryRunnable(WebViewClientImpl fragment, WebView webView, int[] scrollPos) {
        this.fragment = fragment;
        this.webView = webView;
        this.scrollPos = scrollPos;
    }

    @Override
    public void run() {
        if (webView.getProgress() == 100)
            webView.postDelayed(new ScrollToRunnable(this), 1);
        else if (scrollPos[0] < 50) {
            scrollPos[0]++;
            webView.post(this);
        }
    }
}
