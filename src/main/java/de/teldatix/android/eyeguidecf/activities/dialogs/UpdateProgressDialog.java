/*
 * Non-cancelable update progress dialog whose bar and message exist only after onCreate. Only then
 * may the synchronized setMessageAndMax and advanceProgress be used; together they pick a
 * determinate or an indeterminate bar.
 */
package de.teldatix.android.eyeguidecf.activities.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.teldatix.android.eyeguidecf.ewes.R;

/**
 * Progress bar dialog shown during update.
 * 
 */
public final class UpdateProgressDialog extends Dialog {
	ProgressBar progressBar;
	TextView messageText;

	public UpdateProgressDialog(final Context context) {
		super(context);

		setCancelable(false);
		setCanceledOnTouchOutside(false);
	}

	public synchronized void setMessageAndMax(final String message, final int max) {
		messageText.setText(message);

		// A maximum of zero or less switches to indeterminate mode with a placeholder maximum of
		// 100.
		if (max <= 0) {
			progressBar.setIndeterminate(true);
			progressBar.setMax(100);
		} else {
			progressBar.setIndeterminate(false);
			progressBar.setMax(max);
		}
		
		progressBar.setProgress(0);
		progressBar.invalidate();
	}
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle(R.string.update_loading_title);
		setContentView(R.layout.dialog_update_progress);

		progressBar = (ProgressBar) findViewById(R.id.dialog_update_progress_bar);
		progressBar.setIndeterminate(false);

		messageText = (TextView) findViewById(R.id.dialog_update_progress_message_text);
		messageText.setText("");
	}
	
	public synchronized void advanceProgress(final int i) {
		if (progressBar.isIndeterminate()) {
			// Here the argument is ignored and progress grows by one per call; otherwise i is set
			// directly, e.g. 10 of 50.
			progressBar.setProgress(progressBar.getProgress() + 1);
		} else {
			progressBar.setProgress(i);
		}
	}
}
