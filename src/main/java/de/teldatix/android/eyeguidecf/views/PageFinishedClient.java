/*
 * Web client that forwards each finished page load to the overlay's page-finished listener, read
 * at call time so one set later still applies.
 */
package de.teldatix.android.eyeguidecf.views;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class PageFinishedClient extends WebViewClient {
    final TargetOverlayView overlay;

    PageFinishedClient(TargetOverlayView overlay) {
        this.overlay = overlay;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (overlay.pageFinishedListener != null) {
            overlay.pageFinishedListener.onPageFinished();
        }
    }
}
