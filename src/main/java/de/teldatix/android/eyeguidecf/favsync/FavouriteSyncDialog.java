/*
 * Builds a non-cancelable OK/Cancel alert for favourite syncing. The message comes from the UI
 * custom config key "favouriteSyncText". When that text is empty, a resource string is formatted
 * with the host of the favourite download URL instead.
 */
package de.teldatix.android.eyeguidecf.favsync;

import android.app.AlertDialog;
import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.DialogFragment;

import de.teldatix.android.eyeguidecf.Constants;
import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.ewes.R;

public class FavouriteSyncDialog extends DialogFragment {

    public static FavouriteSyncDialog newInstance() {
        return new FavouriteSyncDialog();
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        String message = EyeGuideCFApp.getInstance().getUiCustomConfig().getString("favouriteSyncText");

        builder.setCancelable(false)
                .setNegativeButton(R.string.cancel_text, new PasswordDialogCancelListener(this))
                .setPositiveButton(android.R.string.ok, new PasswordDialogOkListener(this));
        // An empty or missing config text selects the fallback, which shows only the host part of
        // Constants.favDownloadUrl, so the path and query of that URL never appear in the message.
        if (TextUtils.isEmpty(message)) {
            Uri favUri = Uri.parse(Constants.favDownloadUrl);
            builder.setMessage(String.format(EyeGuideCFApp.getInstance().getString(R.string.fav_download_message), favUri.getHost()));
        } else {
            builder.setMessage(message);
        }
        return builder.create();
    }
}
