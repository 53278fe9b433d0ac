/*
 * WebFragment subclass that logs each link click to analytics and never overrides the load. For
 * schemes that UriFactory.isEgcfOrAppLink accepts it logs the id parameter, and otherwise, or when
 * that id is empty, the full URI. The initial scale is set to 1 before loading. After commit it
 * calls the page's swaptiles() and, 500 ms later, scroll(); the splash is disallowed.
 */
package de.teldatix.android.eyeguidecf.fragments;

import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.WebView;

import de.teldatix.android.eyeguidecf.util.AnalyticsTracker;
import de.teldatix.android.eyeguidecf.util.FragmentRouter;
import de.teldatix.android.eyeguidecf.util.UriFactory;

public class WebPageHandler extends WebFragment {
    @Override
    protected boolean shouldOverrideUrl(WebView webView, Uri uri) {
        String title = UriFactory.isEgcfOrAppLink(uri.getScheme()) ? FragmentRouter.getIdParam(uri) : null;
        if (TextUtils.isEmpty(title))
            title =uri.toString();
        AnalyticsTracker.getInstance().trackQuicklinkClick(title);
        return false;
    }

    @Override
    protected void onBeforeLoad(WebView webView) {
        webView.setInitialScale(1);
    }

    @Override
    protected void onPageCommit(WebView webView) {
        webView.loadUrl("javascript: " + "swaptiles();");
        new Handler().postDelayed(new ScrollRunnable(this, webView), 500);
    }

    public WebPageHandler() {
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public boolean allowsSplash() {
        return false;
    }
}
