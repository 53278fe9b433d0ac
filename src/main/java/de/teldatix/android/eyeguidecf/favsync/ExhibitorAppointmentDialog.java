/*
 * Reuses the sync password dialog to request an exhibitor appointment, reporting success and
 * failures other than authorization to an ErrorListener callback before dismissing itself.
 */
package de.teldatix.android.eyeguidecf.favsync;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.Toast;

import java.net.HttpURLConnection;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.ewes.R;
import de.teldatix.android.eyeguidecf.db.ErrorListener;

public class ExhibitorAppointmentDialog extends SyncPasswordDialog {

	ErrorListener callback;

	public void setCallback(ErrorListener callback) {
		this.callback = callback;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dlg = super.onCreateDialog(savedInstanceState);
		inputView.setMessage(R.string.exhibitor_details_appointment_request_msg);
		return dlg;
	}

	@Override
	public void onError(Exception e, int code) {
		// An HTTP 401 goes to the inherited handling. Any other code is reported to the callback,
		// shown as a short toast and closes the dialog, so the callback must be set before a
		// result arrives.
		if (code != HttpURLConnection.HTTP_UNAUTHORIZED) {
			callback.onError(e, code);

			Toast.makeText(EyeGuideCFApp.getInstance().getApplicationContext(), R.string.exhibitor_details_appointment_request_failed, Toast.LENGTH_SHORT).show();
			dialog.dismiss();
		} else {
			super.onError(e, code);
		}
	}

	@Override
	public void onFinished() {
		callback.onFinished();
		dialog.dismiss();
	}
}
