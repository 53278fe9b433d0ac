/*
 * Validates the name dialog of a reservation. Both trimmed fields must be non-empty, each empty
 * one gets an error message, and the dialog is not dismissed until both are filled. Valid names
 * are saved as string preferences and the dialog is closed. The fragment then reserves under the
 * key with those names, and its dismiss runnable is posted 250 ms later.
 */
package de.teldatix.android.eyeguidecf.detail;

import android.content.DialogInterface;
import android.text.TextUtils;

import com.google.android.material.textfield.TextInputEditText;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.ewes.R;

class ReservationNameClickListener implements DialogInterface.OnClickListener {
    final TextInputEditText firstNameField;
    final TextInputEditText lastNameField;
    final String reservationKey;
    final TalkDetailsFragment owner;

    ReservationNameClickListener(TalkDetailsFragment fragment,
        TextInputEditText firstNameField, TextInputEditText lastNameField,
        String key) {
        owner = fragment;
        this.firstNameField = firstNameField;
        this.lastNameField = lastNameField;
        this.reservationKey = key;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Trimming means a name made only of spaces counts as empty.
        String first = firstNameField.getText().toString().trim();
        String last = lastNameField.getText().toString().trim();

        if (TextUtils.isEmpty(first)) {
            firstNameField.setError(owner.getString(R.string.reservation_dialog_error));
        }

        if (TextUtils.isEmpty(last)) {
            lastNameField.setError(owner.getString(R.string.reservation_dialog_error));
        }

        // Both fields are checked before this return, so both error messages can show at once.
        if (TextUtils.isEmpty(first) || TextUtils.isEmpty(last)) {
            // problem with data, do not hide dialog
            return;
        }

        EyeGuideCFApp.getInstance().putStringPref("reservationFirstName", first);
        EyeGuideCFApp.getInstance().putStringPref("reservationLastName", last);
        // Clearing removes error messages left by earlier failed attempts.
        firstNameField.setError(null);
        lastNameField.setError(null);
        dialog.dismiss();
        owner.reserveWithName(reservationKey, first, last);
        // The dismiss runnable runs on the fragment's handler 250 ms after the reservation request
        // has been started.
        owner.handler.postDelayed(owner.dismissRunnable, 250);
    }
}
