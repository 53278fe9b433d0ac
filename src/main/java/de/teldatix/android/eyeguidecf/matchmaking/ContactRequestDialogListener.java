/*
 * Click listener that asks for confirmation before a contact request is sent to the person shown
 * in the details fragment. The dialog message includes the person's full name. OK hands off to
 * ContactRequestSendListener, which sends the request. Cancel, back or a touch outside the dialog
 * closes it without sending anything.
 */
package de.teldatix.android.eyeguidecf.matchmaking;

import android.app.Dialog;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import de.teldatix.android.eyeguidecf.ewes.R;

class ContactRequestDialogListener implements View.OnClickListener {
    final PersonDetailsFragment fragment;

    ContactRequestDialogListener(PersonDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getContext());
        builder.setMessage(fragment.getString(R.string.mm_send_contact_request_confirmation,
                                                                fragment.person.getFullName()));
        builder.setTitle(R.string.mm_matchmaking);
        builder.setNegativeButton(R.string.cancel_text, new NoOpContactDialogListener(this));
        builder.setPositiveButton(android.R.string.ok, new ContactRequestSendListener(this));
        builder.setCancelable(true);

        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }
}
