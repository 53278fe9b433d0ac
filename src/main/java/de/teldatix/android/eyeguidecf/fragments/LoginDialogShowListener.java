/*
 * Fills the sync login dialog as soon as it appears, using the user name and password stored under
 * the same keys SyncLoginClickListener writes. Empty strings are used when nothing is saved, and
 * true is always passed as the third argument to setCredentials.
 */
package de.teldatix.android.eyeguidecf.fragments;

import android.content.DialogInterface;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.guide2015.view.UserPassInputView;

class LoginDialogShowListener implements DialogInterface.OnShowListener {
    final UserPassInputView view;
    final WebViewClientImpl outer;

    LoginDialogShowListener(WebViewClientImpl outer, UserPassInputView view) {
        this.outer = outer;
        this.view = view;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // initialize with saved credentials if contained in settings
        final String defUser = EyeGuideCFApp.getInstance().getStringPrefOrDefault(
                "favsynchuser",
                "");
        final String defPass = EyeGuideCFApp.getInstance().getStringPrefOrDefault(
                "favsynchpass",
                "");
        view.setCredentials(defUser, defPass, true);
    }
}
