/*
 * Hides the web view and keyboard, turns off tracking and hands the URL, passed through handleUri,
 * to the listener instead of loading it, once remoteUrl is set.
 */
package de.teldatix.android.eyeguidecf.fragments;

import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

public class UrlHandlingWebFragment extends CallbackUrlFragment {

    @Override
    protected boolean shouldOverrideUrl(WebView view, Uri incomingUri) {
        String url = incomingUri.toString();
        
        if (remoteUrl != null && url.startsWith("") ) {
            noTracking = true;
            view.setVisibility(View.GONE);
            hideKeyboard();
            listener.openUri(handleUri(incomingUri));
            return true;
        }
    
        return false;
    }
}
