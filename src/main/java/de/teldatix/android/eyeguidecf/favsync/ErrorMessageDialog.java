/*
 * Shows a non-cancelable alert with one message resource and an OK button, and calls the
 * registered CloseListener when OK is pressed so the owner learns the error was acknowledged.
 */
package de.teldatix.android.eyeguidecf.favsync;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import de.teldatix.android.eyeguidecf.ewes.R;

public class ErrorMessageDialog extends DialogFragment {

	private int messageResId;
	CloseListener closeListener;

	public void setMessageResId(int messageResId) {
		this.messageResId = messageResId;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// Both the fragment and the builder are made non-cancelable, so back presses and outside
		// taps are ignored and OK is the only way out.
		setCancelable(false);
		builder.setCancelable(false).setMessage(messageResId).setPositiveButton(R.string.ok_text, new ErrorDialogOkListener(this));
		return builder.create();
	}

	public interface CloseListener {
		void onClose();
	}

	public void setCloseListener(CloseListener closeListener) {
		this.closeListener = closeListener;
	}

}
