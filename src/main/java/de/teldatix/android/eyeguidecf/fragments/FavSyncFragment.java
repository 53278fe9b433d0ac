/*
 * Takes over a URL the OAuth web view is about to load and reads an OAuth2 access token from it
 * with SyncUriParser. If a token is found, it starts AppContext.syncFavorites and passes this
 * fragment as the ErrorListener. The sync then calls back onFinished or onError. Both callbacks
 * dismiss the splash, show a toast and go back if the fragment is still attached.
 */
package de.teldatix.android.eyeguidecf.fragments;

import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import com.github.scribejava.core.model.OAuth2AccessToken;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.ewes.R;
import de.teldatix.android.eyeguidecf.db.AppContext;
import de.teldatix.android.eyeguidecf.db.ErrorListener;
import de.teldatix.android.eyeguidecf.favourites.db.SyncUriParser;

public class FavSyncFragment extends OAuthWebFragment implements ErrorListener {

    @Override
    protected boolean shouldOverrideUrl(WebView view, Uri incomingUri) {
        String url = incomingUri.toString();
        boolean result = false;
        
        // Returning true consumes the URL, so the web view does not load it itself. The prefix
        // check only applies once remoteUrl is set.
        if (remoteUrl != null && url.startsWith("") ) {
            result = true;
            hideKeyboard();
            OAuth2AccessToken model = SyncUriParser.parse(incomingUri.toString());
            // A URL without a token goes straight back. When there is a token, the web view is
            // hidden and a progress indicator is shown while the sync runs.
            if( model != null ) {
                showProgress();
                AppContext.getInstance().syncFavorites(model, this);
                noTracking = true;
                view.setVisibility(View.GONE);
            } else {
                listener.handleBack();
            }
        }
    
        return result;
    }

    @Override
    public void onFinished() {
        dismissSplash();
        Toast.makeText(EyeGuideCFApp.getInstance().getApplicationContext(), R.string.fav_sync_ok, Toast.LENGTH_SHORT).show();
        // getActivity() is null after the fragment is detached, so if the sync ends after the user
        // has left, navigation is skipped.
        if( getActivity() != null ) {
            listener.handleBack();
        }
    }

    @Override
    public void onError(Exception e, int id) {
        dismissSplash();
        Toast.makeText(EyeGuideCFApp.getInstance().getApplicationContext(), R.string.http_connection_exception, Toast.LENGTH_SHORT).show();
        if( getActivity() != null ) {
            listener.handleBack();
        }
    }
}
