// Stand-in for the XING API client (com.xing.api, not served). The XING service is not rebuilt: the own-profile
// call is answered with the profile of the account that the stand-in sign-in screen gave the token to, and
// fails for any other token.
package com.xing.api;

import com.xing.api.data.profile.XingUser;
import com.xing.api.oauth.XingOAuthActivity;

public class XingApi {
    private final String token;

    public XingApi(String token) {
        this.token = token;
    }

    /** Hands the signed-in user's profile to the callback. */
    public void ownProfile(Callback<XingUser, HttpError> callback) {
        XingUser user = XingOAuthActivity.profileFor(token);
        if (user == null) {
            callback.onFailure(new IllegalStateException("XING token not valid"));
        } else {
            callback.onResponse(new Response<XingUser, HttpError>(user));
        }
    }
}
