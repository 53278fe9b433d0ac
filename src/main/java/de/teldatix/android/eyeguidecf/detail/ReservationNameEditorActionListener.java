/*
 * Handles the Done action on the last-name field of the reservation dialog. It checks both names,
 * stores them in preferences, closes the dialog, sends the reservation for reservationId and
 * schedules the owner's dismissRunnable 250 ms later.
 */
package de.teldatix.android.eyeguidecf.detail;

import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.ewes.R;

class ReservationNameEditorActionListener implements TextView.OnEditorActionListener {
    private final TalkDetailsFragment owner;
    private final TextInputEditText firstName;
    private final TextInputEditText lastName;
    private final AlertDialog dialog;
    private final String reservationId;

    ReservationNameEditorActionListener(TalkDetailsFragment owner,
                                        TextInputEditText firstName,
                                        TextInputEditText lastName,
                                        AlertDialog dialog,
                                        String reservationId) {
        this.owner = owner;
        this.firstName = firstName;
        this.lastName = lastName;
        this.dialog = dialog;
        this.reservationId = reservationId;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Other actions return false so the editor's default handling runs.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            String firstName = this.firstName.getText().toString().trim();
            String lastName = this.lastName.getText().toString().trim();

            // Only the last name gets an error. A blank first name with a filled last name matches
            // neither branch, so nothing is saved and the dialog stays open.
            if (TextUtils.isEmpty(lastName)) {
                this.lastName.setError(owner.getString(R.string.reservation_dialog_error));
            } else if (!TextUtils.isEmpty(firstName) && !TextUtils.isEmpty(lastName)) {
                this.lastName.setError(null);
                // Names are stored trimmed, before the dialog closes and the request is sent.
                EyeGuideCFApp.getInstance().putStringPref("reservationFirstName", firstName);
                EyeGuideCFApp.getInstance().putStringPref("reservationLastName", lastName);
                dialog.dismiss();

                owner.reserveWithName(reservationId, firstName, lastName);
                // dismissRunnable runs 250 ms after reserveWithName is called, not immediately.
                owner.handler.postDelayed(owner.dismissRunnable, 250);
            }
            // Done is consumed even when the check fails, so the keyboard action does nothing
            // further.
            return true;
        }
        return false;
    }
}
