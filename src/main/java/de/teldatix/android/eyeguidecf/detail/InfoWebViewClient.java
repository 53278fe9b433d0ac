/*
 * Routes link taps from a detail fragment's WebView and restores scrolling once a page finishes.
 * handleUrl sends mailto links to an email chooser and tel and market links to an ACTION_VIEW
 * intent. It passes every other link to fragment.listener.openUri, rewriting relative and file
 * links first. onPageFinished clears fragment.htmlLoaded, then scrolls either back to the top or
 * to the fragment's saved position.
 */
package de.teldatix.android.eyeguidecf.detail;

import android.content.Intent;
import android.net.MailTo;
import android.net.Uri;
import android.webkit.WebView;

import androidx.core.widget.NestedScrollView;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.ewes.R;
import de.teldatix.android.eyeguidecf.util.DateUtils;
import de.teldatix.android.eyeguidecf.util.UriFactory;
import de.teldatix.android.eyeguidecf.views.gallery.BaseWebViewClient;

/**
 * This is a custom WebViewClient that handles special url in the webView
 */
class InfoWebViewClient extends BaseWebViewClient {
    final BaseDetailFragment fragment;
    /**
     * Scroll offset captured when this client was created; onPageFinished compares it with 0 and
     * passes it on to DateUtils.restoreScroll.
     */
    final int scrollY;
    final NestedScrollView scrollView;

    InfoWebViewClient(BaseDetailFragment fragment, int scrollPosition, NestedScrollView scrollView) {
        this.fragment = fragment;
        scrollY = scrollPosition;
        this.scrollView = scrollView;
    }

    @Override
    public void handleUrl(WebView view, String urlNewString) {
        Uri uri = Uri.parse(urlNewString);
        // These are prefix checks on the raw string, so mailto is tested before tel and market.
        // The message/rfc822 type asks for email handlers, and a CC is added only when the link
        // carries one.
        if (urlNewString.startsWith("mailto")) {
            final MailTo mt = MailTo.parse(urlNewString);
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("message/rfc822");
            i.putExtra(Intent.EXTRA_EMAIL, new String[]{mt.getTo()});
            i.putExtra(Intent.EXTRA_SUBJECT, mt.getSubject());
            if (mt.getCc() != null)
                i.putExtra(Intent.EXTRA_CC, new String[]{mt.getCc()});
            i.putExtra(Intent.EXTRA_TEXT, mt.getBody());
            fragment.startActivity(Intent.createChooser(i, fragment.getString(R.string.send_email)));
            view.reload();
        } else if (urlNewString.startsWith("tel") || urlNewString.startsWith("market")) {
            fragment.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } else {
            // Relative links are moved onto the app's own scheme and abstracts host, with the path
            // as a query value: docs/a.html becomes
            // <uriSchema>://<abstractsHost>?path=/docs/a.html.
            if (uri.isRelative()) {
                uri = Uri.parse(EyeGuideCFApp.getInstance().uriSchema + "://" + EyeGuideCFApp.getInstance().abstractsHost + "?path=/" + uri.getPath());
                fragment.listener.openUri(uri);
            } else if (UriFactory.isFileScheme(uri.getScheme())) {
                uri = UriFactory.webUri(urlNewString, "");
                fragment.listener.openUri(uri);
            } else {
                fragment.listener.openUri(uri);
            }
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        fragment.htmlLoaded = false;
        // Goes back to the top only when no scroll target is pending (scrollTarget <= 0), the
        // saved offset is 0 and the view has already moved down. Any other combination restores
        // the fragment's saved position.
        if (fragment.scrollTarget <= 0 && scrollY == 0 && scrollView.getScrollY() > 0) {
            // scroll back to top
            DateUtils.restoreScroll(scrollView, fragment.layoutListener, 0, scrollY);
        } else {
            // scroll to previous scroll position
            fragment.scrollToSavedPosition();
        }
    }
}
