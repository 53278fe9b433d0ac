/*
 * Shows a progress dialog while a RoundTripSolver computes a round trip on a background task, then
 * hands the result to a ResultListener. The solver receives the task itself, so it can push
 * progress through publish and can read the cancel-request flag that the OK button sets. Integers
 * move the progress bar, strings replace the status text and a Boolean reveals the OK button.
 * setCalculator and setResultListener must be called before the view is created and before the
 * result arrives.
 */
package de.teldatix.android.eyeguidecf.favsync;

import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.teldatix.android.eyeguidecf.AppLogger;
import de.teldatix.android.eyeguidecf.ewes.R;
import de.teldatix.android.eyeguidecf.g.d.b.route.PathStep;
import de.teldatix.android.eyeguidecf.g.d.b.route.RoundTripSolver;
import de.teldatix.android.eyeguidecf.util.AnalyticsTracker;

import java.util.ArrayList;

/**
 * This {@link DialogFragment} specialization displays a dialog shown while calculating a round-trip route.
 */
public class RoundTripDialog extends DialogFragment {

	private RoundTripSolver calculator;
	CalculationTask calcTask;
	ResultListener resultListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View inflate = inflater.inflate(R.layout.dialog_round_trip_calculation, container, false);
		TextView msgView = (TextView) inflate.findViewById(R.id.rt_text_calculation_msg);
		// The calculator must already be set here, because its origin's name fills the message.
		msgView.setText(getString(R.string.round_trip_calculating, calculator.getOrigin().getName()));

		Button okBtn = (Button) inflate.findViewById(R.id.rt_btn_ok);
		okBtn.setVisibility(View.GONE);
		okBtn.setOnClickListener(new RoundTripOkListener(this));

		Button cancelBtn = (Button) inflate.findViewById(R.id.rt_btn_cancel);
		cancelBtn.setOnClickListener(new RoundTripCancelListener(this));

		return inflate;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// cancel(true) interrupts the worker, and a cancelled AsyncTask skips onPostExecute, so
		// the result listener is not called after the fragment is destroyed.
		calcTask.cancel(true);
		calcTask = null;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Stretches the dialog to full width at content height and removes the window's own
		// background.
		getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		ProgressBar pbar1 = (ProgressBar) getView().findViewById(R.id.rt_calculation_progress_bar);
		TextView pdlgText1 = (TextView) getView().findViewById(R.id.rt_text_calculation_progress);
		Button okBtn = (Button) getView().findViewById(R.id.rt_btn_ok);

		// A task starts only on the first onStart. The serial executor runs it after any earlier serial
		// tasks.
		if (calcTask == null) {
			calcTask = new CalculationTask(pbar1, pdlgText1, okBtn);

			AppLogger.logInfo("starting round-trip calculation");
			calcTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, getActivity());
		}
	}

	public void setCalculator(RoundTripSolver calculator) {
		this.calculator = calculator;
	}

	public void setResultListener(ResultListener resultListener) {
		this.resultListener = resultListener;
	}

	public interface ResultListener {
		public void onResult(RoundTripDialog source, Object result);
	}

	public final class CalculationTask extends AsyncTask<Object, Object, Object> {
		private final ProgressBar progressBar;
		private final TextView progressText;
		private final Button okButton;
		private volatile boolean cancelRequested;
		/**
		 * Set only when solve returns normally; it stays 0 when solve throws.
		 */
		private long durationMillis;

		public CalculationTask(ProgressBar progressBar, TextView progressText, Button okButton) {
			this.progressBar = progressBar;
			this.progressText = progressText;
			this.okButton = okButton;
		}

		public void publish(Object... values) {
			this.publishProgress(values);
		}

		@Override
		protected Object doInBackground(Object... params) {
			Object result = null;
			try {
				long startTime = System.currentTimeMillis();
				// The Activity passed to execute serves as the Context. An exception is returned
				// as the result instead of being thrown, so onPostExecute runs either way.
				result = calculator.solve((Context) params[0], this);
				durationMillis = System.currentTimeMillis() - startTime;
			} catch (Exception e) {
				result = e;
			}
			return result;
		}

		@Override
		protected void onPostExecute(Object result) {
			// Only an ArrayList result counts as a finished tour and is tracked with the point
			// count, the first step's node name and the measured time; the listener gets every
			// result, exceptions included.
			if (result instanceof ArrayList<?>) {
				@SuppressWarnings("unchecked")
				ArrayList<PathStep> tour = (ArrayList<PathStep>) result;
				AnalyticsTracker.getInstance().trackMapRoundtrip(calculator.getPoints().size(), tour.get(0).getNode().getName(), durationMillis);
			}
			resultListener.onResult(RoundTripDialog.this, result);
		}

		@Override
		protected void onProgressUpdate(Object... values) {
			super.onProgressUpdate(values);
			// Values are handled by type, so one publish call may carry several updates:
			// publish(40, "Step 2") sets the bar to 40 and the text to "Step 2".
			for (Object object : values) {
				if (object instanceof Integer) {
					progressBar.setProgress((Integer) object);
				} else if (object instanceof String) {
					progressText.setText((String) object);
				} else if (object instanceof Boolean) {
					okButton.setVisibility(View.VISIBLE);
				}
			}
		}

		public boolean isCancelRequested() {
			return cancelRequested;
		}

		public void setCancelRequested(boolean cancelRequested) {
			this.cancelRequested = cancelRequested;
		}
	}
}
