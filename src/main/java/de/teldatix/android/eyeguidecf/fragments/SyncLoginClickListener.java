/*
 * Login button handler for the sync dialog. When remember is ticked, it stores the entered user
 * and password under the keys LoginDialogShowListener reads back, then asks the web client to
 * launch a VIEW intent for the given URI.
 */
package de.teldatix.android.eyeguidecf.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.guide2015.view.UserPassInputView;

class SyncLoginClickListener implements DialogInterface.OnClickListener {
    final Uri uri;
    final UserPassInputView view;
    final WebViewClientImpl outer;

    SyncLoginClickListener(WebViewClientImpl outer, UserPassInputView view, Uri uri) {
        this.outer = outer;
        this.view = view;
        this.uri = uri;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // An unticked box leaves earlier saved credentials untouched rather than clearing them.
        if (view.isRememberChecked()) {
            EyeGuideCFApp.getInstance().putStringPref("favsynchuser", view.getUser());
            EyeGuideCFApp.getInstance().putStringPref("favsynchpass", view.getPass());
        }

        final Intent intent = new Intent("android.intent.action.VIEW", uri);
        outer.launchIntent(intent);
    }
}
