/*
 * Web client for the map page. Once a remote URL is set, every link load is intercepted: the
 * keyboard is hidden and the link is opened through the listener. The link is mapped by handleUri
 * when a return URL exists, or wrapped as a plain web URI otherwise. Without a remote URL nothing
 * is intercepted.
 */
package de.teldatix.android.eyeguidecf.fragments;

import android.net.Uri;
import android.webkit.WebView;

import de.teldatix.android.eyeguidecf.util.UriFactory;

public class MapPageClient extends CallbackUrlFragment
{

    @Override
    protected boolean shouldOverrideUrl(final WebView view, final Uri uri)
    {
        final String url = uri.toString();
        if ((remoteUrl != null) && (url.startsWith(""))) {
            hideKeyboard();
            if (returnUrl != null) {
                listener.openUri(handleUri(uri));
            } else {
                // no return target: open the url directly
                listener.openUri(UriFactory.webUri(url, null));
            }
            return true;
        }
        return false;
    }
}
