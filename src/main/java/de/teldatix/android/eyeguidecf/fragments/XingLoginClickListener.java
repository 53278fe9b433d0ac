/*
 * A button click starts the Xing library's OAuth activity with consumer credentials and a callback
 * URL built from the app's handshakeHost. It is launched from the HandshakeFragment with request
 * code 600, so the result returns to that fragment.
 */
package de.teldatix.android.eyeguidecf.fragments;

import android.content.Intent;
import android.view.View;

import com.xing.api.oauth.XingOAuthActivity;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;

class XingLoginClickListener implements View.OnClickListener {

    final HandshakeFragment fragment;

    XingLoginClickListener(HandshakeFragment aFragment) {
        super();
        fragment = aFragment;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(EyeGuideCFApp.getInstance().getApplicationContext(), XingOAuthActivity.class);
        intent.putExtra("consumerKey", "");
        intent.putExtra("consumerSecret", "");
        intent.putExtra("callbackUrl", "xingapp://" + EyeGuideCFApp.getInstance().handshakeHost);
        fragment.startActivityForResult(intent, 600);
    }
}
