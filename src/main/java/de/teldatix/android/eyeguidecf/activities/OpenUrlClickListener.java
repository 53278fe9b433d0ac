/*
 * Dialog button handler that opens a web address in an external viewer. It tracks the URL view,
 * builds an ACTION_VIEW intent from the address as normalised by UriFactory.httpUri, starts that
 * intent, and cancels the dialog at the end whether or not opening worked.
 */
package de.teldatix.android.eyeguidecf.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import de.teldatix.android.eyeguidecf.AppLogger;
import de.teldatix.android.eyeguidecf.ewes.R;
import de.teldatix.android.eyeguidecf.util.AnalyticsTracker;
import de.teldatix.android.eyeguidecf.util.UriFactory;

class OpenUrlClickListener implements DialogInterface.OnClickListener {
    final BaseDialogActivity host;
    final String url;

    OpenUrlClickListener(BaseDialogActivity host, String url) {
        this.host = host;
        this.url = url;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // This stays null if either tracking or building the intent throws, since both share one
        // try, and the launch is then skipped.
        Intent intent = null;
        try {
            AnalyticsTracker.getInstance().trackUrlView(url, "");
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(UriFactory
                    .httpUri(url)));
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
        if (intent != null) {
            // Launch failures, such as no app being able to handle the intent, are logged and show
            // a short toast.
            try {
                host.startActivity(intent);
            } catch (Exception ex) {
                Toast.makeText(host.getApplicationContext(),
                        R.string.opening_browser_failed, Toast.LENGTH_SHORT)
                        .show();
                AppLogger.logException(ex);
            }
        }
        dialog.cancel();
    }
}
