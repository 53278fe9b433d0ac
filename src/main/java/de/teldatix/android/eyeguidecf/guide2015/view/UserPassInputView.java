/*
 * Builds a vertical login form in code: a hidden message line, a single-line user field, a masked
 * password field and a remember check box, added in that order. Callers fill it with
 * setCredentials, may switch it to e-mail mode with enableEmailInput, and read the input back
 * through the getters; setMessage shows a text resource above the fields.
 */
package de.teldatix.android.eyeguidecf.guide2015.view;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.teldatix.android.eyeguidecf.ewes.R;

/**
 * Login form: a message line, user name, password and a "remember login" check box. In e-mail
 * mode the user field takes an e-mail address and the password field is hidden.
 */
public class UserPassInputView extends LinearLayout {

    private final TextView messageView;
    private final EditText userInput;
    private final EditText passInput;
    private final CheckBox rememberCheck;

    public UserPassInputView(Context context) {
        this(context, null);
    }

    public UserPassInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        messageView = new TextView(context);
        // The message line stays out of the layout until setMessage is called, and nothing in this
        // class hides it again.
        messageView.setVisibility(View.GONE);
        addView(messageView);

        userInput = new EditText(context);
        userInput.setHint(R.string.user_name_hint);
        userInput.setSingleLine(true);
        userInput.setInputType(InputType.TYPE_CLASS_TEXT);
        addView(userInput);

        passInput = new EditText(context);
        passInput.setHint(R.string.password_hint);
        passInput.setSingleLine(true);
        // The password variation makes the field mask the typed characters.
        passInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        addView(passInput);

        rememberCheck = new CheckBox(context);
        rememberCheck.setText(R.string.remember_credentials_text);
        addView(rememberCheck);
    }

    /** Fills the form; remember checks the box. */
    public void setCredentials(String user, String pass, boolean remember) {
        userInput.setText(user);
        passInput.setText(pass);
        rememberCheck.setChecked(remember);
    }

    /** The login is by e-mail address alone, which is always remembered. */
    public void enableEmailInput() {
        userInput.setHint(R.string.email_hint);
        userInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        // Hidden fields keep their text and checked state, so getPass and isRememberChecked still
        // return whatever was set before the switch.
        passInput.setVisibility(View.GONE);
        rememberCheck.setVisibility(View.GONE);
    }

    public String getUser() {
        // The text is returned as typed, with no trimming; an empty field gives an empty string.
        return userInput.getText().toString();
    }

    public String getPass() {
        return passInput.getText().toString();
    }

    public boolean isRememberChecked() {
        return rememberCheck.isChecked();
    }

    public void setMessage(int messageResId) {
        messageView.setText(messageResId);
        // Each call replaces the previous message text.
        messageView.setVisibility(View.VISIBLE);
    }
}
