package de.teldatix.android.eyeguidecf.favourites.db;

import android.net.Uri;
import android.text.TextUtils;

import com.github.scribejava.core.model.OAuth2AccessToken;

/**
 * Reads the access token from the redirect of the favourites sync login (OAuth 2 implicit grant):
 * "access_token", "token_type", "expires_in", "refresh_token" and "scope" in the URL fragment,
 * or else in the query.
 */
public final class SyncUriParser {

    private SyncUriParser() {
    }

    /** Null when the URL holds no access token, e.g. after a cancelled login. */
    public static OAuth2AccessToken parse(String redirectUrl) {
        if (TextUtils.isEmpty(redirectUrl)) {
            return null;
        }
        Uri uri = Uri.parse(redirectUrl);
        String fragment = uri.getEncodedFragment();
        // The fragment has the query's form, so it is read as the query of a dummy URI.
        Uri params = TextUtils.isEmpty(fragment) ? uri : Uri.parse("x:/?" + fragment);
        String accessToken = params.getQueryParameter("access_token");
        if (TextUtils.isEmpty(accessToken)) {
            return null;
        }
        Integer expiresIn = null;
        String expires = params.getQueryParameter("expires_in");
        if (!TextUtils.isEmpty(expires)) {
            try {
                expiresIn = Integer.valueOf(expires);
            } catch (NumberFormatException e) {
                expiresIn = null;
            }
        }
        return new OAuth2AccessToken(accessToken, params.getQueryParameter("token_type"), expiresIn,
                params.getQueryParameter("refresh_token"), params.getQueryParameter("scope"), redirectUrl);
    }
}
