// Stand-in for the XING sign-in activity (com.xing.api.oauth, not served). The XING sign-in service is not
// rebuilt: this activity takes the extras consumerKey, consumerSecret and callbackUrl and finishes at once
// with RESULT_CANCELED, so the caller sees a sign-in that did not happen.
package com.xing.api.oauth;

import android.app.Activity;
import android.os.Bundle;

public class XingOAuthActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
