/*
 * Switches the page shown by the web fragment as the scroll offset t crosses zoomScale. Example:
 * with zoomScale 300, t=320 shows pendingUrl once and t=100 then shows "".
 */
package de.teldatix.android.eyeguidecf.fragments;

import de.teldatix.android.eyeguidecf.views.ObservableWebView;

class ScrollCallback implements ObservableWebView.OnScrollChangedCallback {

    final ScrollOffsetCallback owner;

    ScrollCallback(ScrollOffsetCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onScrolled(int l, int t) {
        if (t >= owner.fragment.zoomScale) {
            if (!owner.fragment.ready) {
                owner.fragment.ready = true;
                owner.fragment.showPage(owner.fragment.pendingUrl);
            }
        } else if (owner.fragment.ready) {
            owner.fragment.ready = false;
            owner.fragment.showPage("");
        }
    }
}
