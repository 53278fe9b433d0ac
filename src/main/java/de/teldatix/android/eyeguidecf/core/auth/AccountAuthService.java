package de.teldatix.android.eyeguidecf.core.auth;

import android.text.TextUtils;

import com.github.scribejava.core.builder.ServiceBuilder;
import com.github.scribejava.core.builder.api.DefaultApi20;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;

/**
 * Settings of the sign-in at the fair's account portal ("myBookFair", OAuth 2 authorization code grant) for
 * scribejava. The portal itself is not rebuilt. Its client settings come from the URL config (account_client_id,
 * account_client_secret, account_callback_url); the client id falls back to the app's package name.
 */
public final class AccountAuthService {

    static final String PORTAL_URL = "https://accounts.portal.example";

    private AccountAuthService() {
    }

    static String setting(String key, String fallback) {
        return EyeGuideCFApp.getInstance().getUrlConfig().getStringPrefOrDefault(key, fallback);
    }

    /**
     * The builder for the client settings under prefix. Scribejava refuses an empty secret or callback, so these
     * are set only when configured.
     */
    static ServiceBuilder configure(String prefix) {
        ServiceBuilder builder = new ServiceBuilder(setting(prefix + "_client_id", EyeGuideCFApp.getInstance().getPackageName()));
        String secret = setting(prefix + "_client_secret", "");
        if (!TextUtils.isEmpty(secret))
            builder.apiSecret(secret);
        String callback = setting(prefix + "_callback_url", "");
        if (!TextUtils.isEmpty(callback))
            builder.callback(callback);
        return builder;
    }

    public static ServiceBuilder serviceBuilder() {
        return configure("account");
    }

    public static DefaultApi20 api() {
        return api(PORTAL_URL);
    }

    /**
     * The OAuth 2 endpoints of the portal at portalUrl.
     */
    static DefaultApi20 api(final String portalUrl) {
        return new DefaultApi20() {
            @Override
            public String getAccessTokenEndpoint() {
                return portalUrl + "/oauth/token";
            }

            @Override
            protected String getAuthorizationBaseUrl() {
                return portalUrl + "/oauth/authorize";
            }
        };
    }
}
