package de.teldatix.android.eyeguidecf.core.auth;

import android.net.Uri;
import android.text.TextUtils;

import com.github.scribejava.core.builder.ServiceBuilder;
import com.github.scribejava.core.builder.api.DefaultApi20;
import com.github.scribejava.core.model.OAuth2AccessToken;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;

/**
 * Settings of the sign-in at the visitor portal (VMP) for scribejava. The portal hands the token back in the
 * redirect URL (OAuth 2 implicit grant), so there is no code exchange. The portal itself is not rebuilt; its
 * client settings come from the URL config (vmp_client_id, vmp_client_secret, vmp_callback_url) like those of
 * AccountAuthService.
 */
public final class VmpAuthService {

    static final String PORTAL_URL = "https://vmp.portal.example";

    private VmpAuthService() {
    }

    public static ServiceBuilder serviceBuilder() {
        ServiceBuilder builder = new ServiceBuilder(AccountAuthService.setting("vmp_client_id", EyeGuideCFApp.getInstance().getPackageName()));
        builder.responseType("token");
        return AccountAuthService.configure(builder, "vmp");
    }

    public static DefaultApi20 api() {
        return new DefaultApi20() {
            @Override
            public String getAccessTokenEndpoint() {
                return PORTAL_URL + "/oauth/token";
            }

            @Override
            protected String getAuthorizationBaseUrl() {
                return PORTAL_URL + "/oauth/authorize";
            }
        };
    }

    /**
     * The attendee profile of the signed-in visitor (JSON:API document).
     */
    public static String profileUrl() {
        return PORTAL_URL + "/api/attendee/profile";
    }

    /**
     * Reads access_token from the redirect URL's fragment, or else from its query. Returns null when the URL
     * holds no token (for example after error=access_denied).
     */
    public static OAuth2AccessToken parseToken(String redirectUrl) {
        Uri uri = Uri.parse(redirectUrl);
        String token = null;
        String fragment = uri.getEncodedFragment();
        if (fragment != null)
            token = Uri.parse("?" + fragment).getQueryParameter("access_token");
        if (TextUtils.isEmpty(token))
            token = uri.getQueryParameter("access_token");
        return TextUtils.isEmpty(token) ? null : new OAuth2AccessToken(token);
    }
}
