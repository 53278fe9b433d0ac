/*
 * Checks the first-name field when the keyboard's Next action fires. A blank name keeps focus
 * there with an error, and a filled name moves focus to the last-name field.
 */
package de.teldatix.android.eyeguidecf.detail;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;

import de.teldatix.android.eyeguidecf.ewes.R;

class FirstNameEditorActionListener implements TextView.OnEditorActionListener {
    private final TalkDetailsFragment owner;
    private final TextInputEditText firstNameField;
    private final TextInputEditText lastNameField;

    FirstNameEditorActionListener(TalkDetailsFragment owner, TextInputEditText firstNameField, TextInputEditText lastNameField) {
        this.owner = owner;
        this.firstNameField = firstNameField;
        this.lastNameField = lastNameField;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_NEXT) {
            // Trimming makes a name made only of spaces count as empty.
            String firstName = firstNameField.getText().toString().trim();
            if (TextUtils.isEmpty(firstName)) {
                firstNameField.setError(owner.getString(R.string.reservation_dialog_error));
            } else {
                firstNameField.setError(null);
                lastNameField.requestFocus();
            }
            // Returning true consumes Next, so the system does not move focus on its own; any
            // other action returns false for default handling.
            return true;
        }
        return false;
    }
}
