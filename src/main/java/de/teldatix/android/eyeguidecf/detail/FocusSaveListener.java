/*
 * The value goes to the application's string preferences, with the key computed from the owner's
 * talk at the moment focus leaves.
 */
package de.teldatix.android.eyeguidecf.detail;

import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;

/**
 * Saves the field's text under the talk's comment key when the field loses focus.
 */
class FocusSaveListener implements View.OnFocusChangeListener {
    private final TalkDetailsFragment owner;
    private final EditText field;

    FocusSaveListener(TalkDetailsFragment owner, EditText field) {
        this.owner = owner;
        this.field = field;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            Editable content = field.getText();
            // An empty field saves nothing, so clearing the text keeps the previously stored
            // comment; the text is stored untrimmed.
            if (content != null && content.length() > 0) {
                EyeGuideCFApp app = EyeGuideCFApp.getInstance();
                app.putStringPref(owner.commentKey(owner.talk), content.toString());
            }
        }
    }
}
