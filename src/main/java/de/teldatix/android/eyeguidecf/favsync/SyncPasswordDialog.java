/*
 * Asks for sync credentials in an alert dialog, starts AppContext synchronization with them and
 * reports the outcome in the same dialog. onCreateDialog must run first: it loads saved
 * credentials from shared preferences and sets the dialog, inputView and progressLayout fields
 * that onClick, onError and onFinished use. SyncDialogShowListener connects both buttons to
 * onClick after the dialog is shown, so failed validation leaves the dialog open. While a request
 * runs, the buttons are disabled and a progress view replaces the input; onError restores both,
 * and onFinished dismisses the dialog.
 */
package de.teldatix.android.eyeguidecf.favsync;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import de.teldatix.android.eyeguidecf.AppLogger;
import de.teldatix.android.eyeguidecf.AppSettings;
import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.db.AppContext;
import de.teldatix.android.eyeguidecf.db.ErrorListener;
import de.teldatix.android.eyeguidecf.ewes.R;
import de.teldatix.android.eyeguidecf.guide2015.view.UserPassInputView;
import de.teldatix.android.eyeguidecf.util.DateUtils;

import java.net.HttpURLConnection;

public class SyncPasswordDialog extends DialogFragment
        implements View.OnClickListener, ErrorListener {

    /**
     * SyncDialogShowListener reads this field to reach the buttons; onCreateDialog sets it.
     */
    AlertDialog dialog;
    View progressLayout;
    protected UserPassInputView inputView;
    SharedPreferences prefs;

    /**
     * These values prefill the input view and are empty strings when nothing is stored under the
     * preference keys.
     */
    String savedUser;
    String savedPass;

    public static SyncPasswordDialog newInstance() {
        return new SyncPasswordDialog();
    }

    private void loadCredentials() {
        prefs = EyeGuideCFApp.getInstance().getPrefs();
        savedUser = prefs.getString("favsynchuser", "");
        savedPass = prefs.getString("favsynchpass", "");
    }
    /**
     * Uses the prefs loaded by loadCredentials, so it only works after onCreateDialog has run.
     */
    private void clearCredentials() {
        SharedPreferences.Editor edit = prefs.edit();
        edit.remove("favsynchuser");
        edit.remove("favsynchpass");
        edit.apply();
    }

    private void saveCredentials(String user, String pass) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("favsynchuser", user);
        edit.putString("favsynchpass", pass);
        edit.apply();
    }

    /**
     * Maps the sync status to a message and to where it appears. 204 shows the email-sent text in
     * the input view. In email mode, 401 and 404 show the locked and unknown texts inline;
     * otherwise they toast the credential and availability texts. Any other code toasts the
     * generic connection text, or the conflict text for 409 in email mode.
     */
    @Override
    public void onError(Exception exception, int statusCode) {
        // Email login is active when the settings have no password placeholder; onCreateDialog and
        // onClick use the same test.
        boolean isEmailLogin = !AppSettings.hasPasswordPlaceholder();
        // true: report via toast, false: show the message inside the input view
        boolean showToast = true;
        int messageResId = R.string.http_connection_exception;
        switch (statusCode) {
            case HttpURLConnection.HTTP_NO_CONTENT:
                messageResId = R.string.auth_dialog_message_error_email_sent;
                showToast = false;
                break;
            case HttpURLConnection.HTTP_UNAUTHORIZED:
                if (isEmailLogin) {
                    messageResId = R.string.auth_dialog_message_error_locked;
                    showToast = false;
                } else {
                    messageResId = R.string.http_incorrect_credentials;
                }
                break;
            case HttpURLConnection.HTTP_NOT_FOUND:
                if (isEmailLogin) {
                    messageResId = R.string.auth_dialog_message_error_unknown;
                    showToast = false;
                } else {
                    messageResId = R.string.http_not_available;
                }
               break;
            default:
                // This branch only logs: an exception is logged network-aware, and a bare non-zero
                // code is logged with the entered user. Code 0 without an exception is not logged
                // at all.
                if (exception != null) {
                    AppLogger.logNetworkAware(SyncPasswordDialog.class, exception);
                } else if (statusCode != 0) {
                    AppLogger.logError("received HTTP code " + statusCode + " during sync (user '" + inputView.getUser() + "').");
                }
                if (isEmailLogin && statusCode == HttpURLConnection.HTTP_CONFLICT) {
                    messageResId = R.string.auth_dialog_message_error_conflict;
                }
        }

        if (showToast) {
            Toast.makeText(dialog.getOwnerActivity(), messageResId, Toast.LENGTH_SHORT).show();
        } else {
            inputView.setMessage(messageResId);
        }
        // Undoes the disabling done in onClick so the user can retry or cancel.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(true);

        progressLayout.setVisibility(View.INVISIBLE);
        inputView.setVisibility(View.VISIBLE);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        loadCredentials();

        final View content = inflater.inflate(R.layout.dialog_fav_sync_password, null);
        progressLayout = content.findViewById(R.id.dialog_password_progress_layout);
        inputView = content.findViewById(R.id.dialog_fav_sync_password_user_input);
        inputView.setCredentials(savedUser, savedPass, true);
        if (!AppSettings.hasPasswordPlaceholder()) {
            inputView.enableEmailInput();
        }
        // Both button listeners are null here because the default AlertDialog handlers dismiss the
        // dialog on every click; the real handling is attached once the dialog is shown.
        dialog = (new AlertDialog.Builder(getActivity())).setCancelable(false)
                .setTitle(R.string.login_credentials_text)
                .setView(content)
                .setPositiveButton(R.string.ok_text, null)
                .setNegativeButton(R.string.cancel_text, null).create();
        dialog.setOnShowListener(new SyncDialogShowListener(this));
        return dialog;
    }

    @Override
    public void onClick(View v) {
        // Clicks are matched against the dialog's own buttons with equals; any other view is
        // ignored.
        if (v.equals(dialog.getButton(AlertDialog.BUTTON_NEGATIVE))) {
            dialog.cancel();
        } else if (v.equals(dialog.getButton(AlertDialog.BUTTON_POSITIVE))) {
            String user = inputView.getUser();
            String pass = inputView.getPass();

            boolean isEmailLogin = !AppSettings.hasPasswordPlaceholder();

            // Email mode always stores the credentials; otherwise they are stored only when the
            // remember box is checked, and leaving it unchecked removes the stored pair.
            boolean saveCreds = (inputView.isRememberChecked() || isEmailLogin);

            // In email mode only the trimmed address is checked and the password may be empty; for
            // example, an address typed with a trailing space is saved and sent without it.
            if (isEmailLogin) {
                if (user != null) {
                    user = user.trim();
                }
                if (TextUtils.isEmpty(user)) {
                    Toast.makeText(getActivity(), R.string.auth_dialog_message_error_email, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!DateUtils.isValidEmail(user)) {
                    Toast.makeText(getActivity(), R.string.auth_dialog_message_error_email_invalid, Toast.LENGTH_SHORT).show();
                    return;
                }

            } else if (TextUtils.isEmpty(user) || TextUtils.isEmpty(pass)) {
                Toast.makeText(getActivity(), R.string.auth_dialog_message, Toast.LENGTH_SHORT).show();
                return;
            }

            if (saveCreds) {
                saveCredentials(user, pass);
            } else {
                clearCredentials();
            }

            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(false);

            inputView.setVisibility(View.INVISIBLE);
            progressLayout.setVisibility(View.VISIBLE);

            // The result arrives later through onError or onFinished, because this dialog is
            // passed in as the ErrorListener.
            AppContext.getInstance()
                    .synchronize(user, pass, this);
        }
    }

    @Override
    public void onFinished() {
        Toast.makeText(dialog.getOwnerActivity(), R.string.fav_sync_ok, Toast.LENGTH_SHORT).show();
        dialog.dismiss();
    }
}
