// Stand-in for the XING sign-in activity (com.xing.api, not served). The XING sign-in service is not rebuilt: this
// activity takes the extras consumerKey, consumerSecret and callbackUrl and finishes at once. With no account
// set it finishes with RESULT_CANCELED, a sign-in that did not happen; only a test's own call sets an account,
// which then signs in: RESULT_OK with a token that XingApi answers with that account's profile.
package com.xing.api.oauth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.xing.api.data.profile.XingUser;

import java.util.UUID;

public class XingOAuthActivity extends Activity {
    private static XingUser account;
    private static String token;

    /** The account that signs in here; null, the sign-in is cancelled. */
    public static void setAccount(XingUser user) {
        account = user;
        token = null;
    }

    /** The profile of the account that this token was given to, or null. */
    public static XingUser profileFor(String aToken) {
        return aToken != null && aToken.equals(token) ? account : null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (account == null) {
            setResult(RESULT_CANCELED);
        } else {
            token = UUID.randomUUID().toString();
            setResult(RESULT_OK, new Intent().putExtra("token", token));
        }
        finish();
    }
}
