/*
 * Scrolls the WebView to the fragment's saved scrollX and scrollY.
 */
package de.teldatix.android.eyeguidecf.fragments;

class ScrollToRunnable implements Runnable {
    final ScrollRetryRunnable owner;

    ScrollToRunnable(ScrollRetryRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.webView.scrollTo(owner.fragment.scrollX, owner.fragment.scrollY);
    }
}
