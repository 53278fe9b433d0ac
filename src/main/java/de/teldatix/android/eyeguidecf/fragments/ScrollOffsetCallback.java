/*
 * Turns a received number into the fragment's scroll threshold: the value times display density,
 * plus the current scroll offset when scrollY is negative. Example: "120" at density 2.0 gives
 * 240, or 290 when scrollY is -1 and the view is scrolled to 50. It then installs a ScrollCallback
 * and runs it once right away, so the page matches the current position. For a null, "null" or
 * unparsable value it shows pendingUrl only if the host title is empty.
 */
package de.teldatix.android.eyeguidecf.fragments;

import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.webkit.ValueCallback;

import de.teldatix.android.eyeguidecf.views.ObservableWebView;

class ScrollOffsetCallback implements ValueCallback<String> {
    final WebViewClientImpl fragment;

    ScrollOffsetCallback(WebViewClientImpl fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceiveValue(String value) {
        // A fragment with no context is no longer attached, so the value is dropped.
        if (fragment.getContext() == null)
            return;

        try {
            if (value == null || "null".equals(value)) {

                if (TextUtils.isEmpty(fragment.host.getTitle()))
                    fragment.showPage(fragment.pendingUrl);

                return;
            }

            fragment.zoomScale = Float.parseFloat(value);
            DisplayMetrics metrics = fragment.getContext().getResources().getDisplayMetrics();

            fragment.zoomScale = fragment.zoomScale * metrics.density;

            if (fragment.scrollY < 0)
                fragment.zoomScale += fragment.webView.getScrollY();

            ObservableWebView.OnScrollChangedCallback callback = new ScrollCallback(this);
            callback.onScrolled(fragment.webView.getScrollX(), fragment.webView.getScrollY());
            fragment.webView.setCustomOnScrollChangedCallback(callback);

        } catch (NumberFormatException ignored) {
            if (TextUtils.isEmpty(fragment.host.getTitle()))
                fragment.showPage(fragment.pendingUrl);
        }
    }
}
