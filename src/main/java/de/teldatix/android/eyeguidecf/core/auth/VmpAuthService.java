package de.teldatix.android.eyeguidecf.core.auth;

import com.github.scribejava.core.builder.ServiceBuilder;
import com.github.scribejava.core.builder.api.DefaultApi20;
import com.github.scribejava.core.model.OAuth2AccessToken;

import de.teldatix.android.eyeguidecf.favourites.db.SyncUriParser;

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
        ServiceBuilder builder = AccountAuthService.configure("vmp");
        builder.responseType("token");
        return builder;
    }

    public static DefaultApi20 api() {
        return AccountAuthService.api(PORTAL_URL);
    }

    /**
     * The attendee profile of the signed-in visitor (JSON:API document).
     */
    public static String profileUrl() {
        return PORTAL_URL + "/api/attendee/profile";
    }

    /**
     * Reads the token from the redirect URL as the favourites sync login does. Returns null when the URL holds
     * no token (for example after error=access_denied).
     */
    public static OAuth2AccessToken parseToken(String redirectUrl) {
        return SyncUriParser.parse(redirectUrl);
    }
}
