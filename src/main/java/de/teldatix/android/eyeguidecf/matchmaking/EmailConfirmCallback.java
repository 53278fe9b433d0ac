/*
 * Result callback that opens screen 26 when the stored session has its match-request flag set,
 * after first copying the uri's "id" and "type" query parameters into the fragment's option
 * fields. Otherwise it shows an e-mail-not-confirmed notice whose single OK button only closes it.
 */
package de.teldatix.android.eyeguidecf.matchmaking;

import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import de.teldatix.android.eyeguidecf.matchmaking2.Contact;
import de.teldatix.android.eyeguidecf.ewes.R;

class EmailConfirmCallback implements MatchmakingFragment.BooleanCallback {
    final MatchmakingFragment owner;
    final Contact session;
    final Uri uri;

    EmailConfirmCallback(MatchmakingFragment owner, Contact session, Uri uri) {
        this.owner = owner;
        this.session = session;
        this.uri = uri;
    }

    @Override
    public void onResult(boolean result) {
        // The boolean passed in is ignored; only the session captured at construction decides
        // which branch runs.
        if (session.isMatchRequested) {
            owner.optionId = uri.getQueryParameter("id");
            owner.subOptionId = uri.getQueryParameter("type");

            owner.showScreen(26);
        }
        else {
            // The notice needs getContext(), so nothing is shown when it returns null.
            if (owner.getContext() != null) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(owner.getContext());
                builder.setTitle(R.string.mm_matchmaking);
                builder.setMessage(R.string.mm_email_not_confirmed);
                builder.setPositiveButton(R.string.ok_text, new NoOpEmailDialogListener(this));
                builder.create().show();
            }
        }
    }
}
