/*
 * Hosts the dialogs shared by the app's screens: onCreateDialog builds one by numeric id, and
 * unknown ids go to the createDialog hook that subclasses override. The built dialog and its id
 * live in the dialog and dialogId fields until dismissDialog clears them. onCreate picks the slide
 * transition, registers a receiver that finishes the screen when storage media goes away, and then
 * hands off to the subclass's initContent. A failure in initContent is logged, offered to
 * onLoadFailed, and then rethrown. Several small listener classes in this package act on the
 * activity that owns these dialogs.
 */
package de.teldatix.android.eyeguidecf.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import de.teldatix.android.eyeguidecf.AppLogger;
import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.Localizations;
import de.teldatix.android.eyeguidecf.activities.dialogs.DialogFactory;
import de.teldatix.android.eyeguidecf.content.AdManager;
import de.teldatix.android.eyeguidecf.ewes.R;
import de.teldatix.android.eyeguidecf.util.AnalyticsTracker;
import de.teldatix.android.eyeguidecf.util.DisplayUtils;
import de.teldatix.android.eyeguidecf.util.FontUtils;
import de.teldatix.android.eyeguidecf.views.AnimatedFileImageView;

import java.io.File;

public abstract class BaseDialogActivity extends AppCompatActivity implements View.OnClickListener {

	private final boolean finishOnBack = false;
	
	/**
	 * Id of the dialog currently held in dialog, or -1 when none is held; onCreate, dismissDialog
	 * and every failed build reset it to -1.
	 */
	private int dialogId;
	/**
	 * Last dialog built by onCreateDialog; dismissDialog dismisses it and clears it.
	 */
	private Dialog dialog;

	private final IntentFilter mediaFilter = new IntentFilter();
	/**
	 * Stays null until registerMediaReceiver runs, which onCreate skips when the app instance is
	 * missing.
	 */
	MediaStateReceiver mediaReceiver;
	
	public static synchronized void clearInstance() {
	}
	
	/**
	 * Fetched in onCreate for subclasses; it stays null if onCreate returns early.
	 */
	protected ConnectivityManager connectivityManager;
	
	/**
	 * Registers for the system's media broadcasts, which carry a file URI. onDestroy unregisters
	 * it.
	 */
	private void registerMediaReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
		filter.addAction(Intent.ACTION_MEDIA_REMOVED);
		filter.addAction(Intent.ACTION_MEDIA_SHARED);
		filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		// A broadcast whose intent carries a data URI only matches a filter that lists its scheme,
		// so without this line none of the four media actions would arrive.
		filter.addDataScheme("file");
		
		mediaReceiver = new MediaStateReceiver();
		registerReceiver(mediaReceiver, filter);
	}
	
	private void unregisterMediaReceiver() {
		// Guards the onCreate path that returns before registering, where unregisterReceiver would
		// otherwise be handed a receiver that was never registered.
		if (mediaReceiver != null) {
			unregisterReceiver(mediaReceiver);
		}
	}
	
	/**
	 * Subclass hook that builds the screen; it runs at the end of onCreate, after the receiver is
	 * registered and dialogId is reset.
	 */
	protected abstract void initContent(Bundle savedInstanceState);
	
	/**
	 * Closes any open dialog and logs the failure, then gives the subclass a chance to react; it
	 * always ends in a RuntimeException, which wraps the hook's own exception if onLoadFailed
	 * throws.
	 */
	private void handleLoadFailure(Exception e) {
		dismissDialog();
		AppLogger.logInfo(this.getClass().toString() + " Preload task failed");
		AppLogger.logNetworkAware(this.getClass(), e);
		try {
			onLoadFailed(e);
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
		throw new RuntimeException(e);
	}

	protected void onLoadFailed(Exception e) {

	}
	
	public Dialog getDialog() {
		return dialog;
	}

	public int getDialogId() {
		return dialogId;
	}

	/**
	 * Request code 1 is what onActivityResult matches to tell the user that beacons stay
	 * unavailable when this request is cancelled.
	 */
	public void requestBluetoothEnable() {
		Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
		try {
			startActivityForResult(enableBtIntent, 1);
		} catch (ActivityNotFoundException e) {
			// nothing to do
		}
	}

	protected void openUrl(String urlTarget) {
		String protocol = "http://";
		if (urlTarget.startsWith("http://") || urlTarget.startsWith("https://")) {
			protocol = "";
		}

		Intent internetIntent = null;
		// If tracking or parsing throws, the intent stays null and nothing is started; the
		// exception is only logged.
		try {
			AnalyticsTracker.getInstance().trackUrlView(urlTarget, "");
			internetIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(protocol + urlTarget));
		} catch (Exception e) {
			AppLogger.logException(e);
		}

		if (internetIntent != null) {
			startActivity(internetIntent);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 1 matches requestBluetoothEnable, so only a cancelled Bluetooth request shows this
		// notice.
		if (requestCode == 1 && resultCode == RESULT_CANCELED) {
			// Bluetooth enabling was cancelled: inform that beacons are unavailable
			AlertDialog blebd = new AlertDialog.Builder(this).setMessage(R.string.bleb_bluetooth_disabled).setTitle(R.string.bleb_title).setPositiveButton(android.R.string.ok, null).setCancelable(true).create();
			blebd.setCanceledOnTouchOutside(true);
			blebd.show();
		}
	}
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without the application instance, the screen stays uninitialised: no transition, no
		// receiver and no initContent.
		if (EyeGuideCFApp.getInstance() == null) {
			return;
		}
		// SLIDE_IN_FROM_LEFT wins if both extras are present; with neither extra, the screen
		// slides in from the right.
		if (getIntent().hasExtra(Localizations.SLIDE_IN_FROM_LEFT)) {
			overridePendingTransition(R.anim.slide_left_to_middle, R.anim.no_fade_center);
		} else if(getIntent().hasExtra(Localizations.SLIDE_OUT_TO_LEFT)) {
			overridePendingTransition(R.anim.no_fade_center, R.anim.slide_middle_to_left);
		}
		else {
			overridePendingTransition(R.anim.slide_right_to_middle, R.anim.no_fade_center);
		}

		connectivityManager = (ConnectivityManager) getSystemService(android.content.Context.CONNECTIVITY_SERVICE);

		registerMediaReceiver();
		
		// Reset before initContent, so a subclass that shows a dialog during setup finds no stale
		// id.
		dialogId = -1;

		try {
			initContent(savedInstanceState);
		} catch (Exception e) {
			AppLogger.logThrowable("initializeUI failed", e);
			handleLoadFailure(e);
		}
	}

	/**
	 * Subclasses return their own dialog for ids this class does not handle; returning null makes
	 * onCreateDialog reset dialogId to -1.
	 */
	protected Dialog createDialog(final int id, final Bundle args) {
		return null;
	}
	
	@Override
	@SuppressWarnings("deprecation")
	protected Dialog onCreateDialog(final int id, final Bundle args) {
		// Recorded before the switch, so dismissDialog knows which managed dialog to remove.
		dialogId = id;

		switch (id) {
		case 22: {
			// Yes runs BluetoothPromptListener, which stores the opt-in and may request Bluetooth
			// and location access.
			this.dialog = DialogFactory.createDialogFromResources(this, R.string.bleb_message, R.string.bleb_title, R.string.yes_text, R.string.no_text, new BluetoothPromptListener(this), new DisableBleClickListener(this));
			break;
		}
		case 10: {
			// Indeterminate progress dialog with no title.
			dialog = ProgressDialog.show(this, "", getString(R.string.connecting_wifi), true);
			break;
		}
		case 3:
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			final KillAppListener killAppListener = new KillAppListener(this);
			// Not cancellable, so its only button ends the process through KillAppListener.
			alert.setMessage(this.getString(R.string.sdcard_error_text)).setPositiveButton(this.getString(R.string.quit_text), killAppListener).setCancelable(false);
			dialog = alert.create();
			break;
		case 1:
			String message = "";
			// The Bundle may carry a custom text under load_dialog_message; a missing or empty
			// text falls back to the standard loading string.
			if (args != null) {
				message = args.getString("load_dialog_message");
			}

			if (!TextUtils.isEmpty(message)) {
				dialog = ProgressDialog.show(this, "", message, true);
			} else {
				dialog = ProgressDialog.show(this, "", this.getString(R.string.loading_text), true);
			}
			break;
		case 17:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.tagging_code_not_supported);
			builder.setCancelable(true);
			dialog = builder.create();
			dialog.setCanceledOnTouchOutside(true);
			// Cancelling this notice, by back or by touching outside, triggers
			// CloseOnHostCancelListener.
			dialog.setOnCancelListener(new CloseOnHostCancelListener(this));
			break;
		case 13:
			String uri = args.getString("uri");
			// An absent or empty uri leaves the switch without building a dialog here.
			if (uri == null || uri.equals("")) {
				break;
			}
			AlertDialog.Builder chromeBuilder = new AlertDialog.Builder(this);
			chromeBuilder.setMessage(getString(R.string.open_website) + " " + uri).setPositiveButton(getString(R.string.yes_text), new OpenUrlClickListener(this, uri)).setNegativeButton(getString(R.string.no_text), new CancelDialogButtonListener(this)).setOnCancelListener(new CloseOnDismissCancelListener(this));
			dialog = chromeBuilder.create();
			break;
		case 23:
		case 14: {
			View v = LayoutInflater.from(this).inflate(R.layout.dialog_ad, null);
			File imageFile;
			// Id 14 shows the placeholder ad and id 23 the popup ad; both share this layout.
			if (id == 14) {
				imageFile = AdManager.getInstance().getPlaceholderFile();
			} else if (id == 23) {
				imageFile = AdManager.getInstance().getPopupFile();
			} else {
				imageFile = null;
			}	
			// Without an ad file there is nothing to show, so the state is cleared and null is
			// returned right away.
			if (imageFile == null) {
				dialog = null;
				dialogId = -1;
				return null;
			}
			AnimatedFileImageView gifView = v.findViewById(R.id.ad_dialog_image);
			gifView.setOnClickListener(new ButtonActionClickListener(this, id));
			
			// A large or animated image can exhaust memory; that case is logged, the state is
			// cleared, and no dialog is shown.
			try {
				gifView.setImageFile(imageFile);
			} catch (OutOfMemoryError oom) {
				AppLogger.logInfo("out of memory while showing nag screen");
				dialog = null;
				dialogId = -1;
				return null;
			}
			gifView.setStripeScale(false);
			DisplayMetrics metrics = DisplayUtils.getDisplayMetrics();
			// The image takes 80% of the display each way, e.g. 1080×1920 pixels gives 864×1536.
			gifView.setLayoutParams(new LinearLayout.LayoutParams((metrics.widthPixels * 8) / 10, (metrics.heightPixels * 8) / 10));
			gifView.setScaleType(ImageView.ScaleType.FIT_CENTER);

			v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			Dialog nagDialog = new Dialog(this, R.style.ThemeDialogCustom);
			nagDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			nagDialog.setContentView(v);
			nagDialog.setCancelable(true);
			nagDialog.setCanceledOnTouchOutside(true);

			// top nag dialog: track the view and attach lifecycle listeners
			if (id == 14) {
				// Only the placeholder dialog is tracked and gets cancel, dismiss and show
				// listeners; the popup has none.
				AnalyticsTracker.getInstance().trackOverlayView(AdManager.getInstance().getPlaceholderName());
				nagDialog.setOnCancelListener(new ContentCancelListener(this));
				nagDialog.setOnDismissListener(new DismissRefreshListener(this));
				nagDialog.setOnShowListener(new OnDialogShowListener(this));
			}
			dialog = nagDialog;
			break;
		}

		case 25: {
			AlertDialog.Builder talkBuilder = new AlertDialog.Builder(this);
			talkBuilder.setCancelable(true).setMessage(R.string.update_talk_changes).setTitle(R.string.update_talk_changes_info);
			// The dialog's args Bundle is passed on to the listener for the view button.
			talkBuilder.setPositiveButton(R.string.update_talk_changes_view, new OpenCallUriListener(this, args));
			talkBuilder.setNeutralButton(R.string.cancel_text, new CloseOnClickListener(this));
			dialog = talkBuilder.create();
			break;
		}
		case 24: {
			AlertDialog.Builder builderNF = new AlertDialog.Builder(this);
			builderNF.setPositiveButton(this.getString(R.string.quit_text), new CancelDialogClickListener(this));
			builderNF.setCancelable(true);
			builderNF.setMessage(getString(R.string.app_not_found));
			builderNF.setOnCancelListener(new CloseOnCancelListener(this));
			dialog = builderNF.create();
			break;
		}
		default: {
			dialog = createDialog(id, args);
		}
		}
		// Any branch or subclass that leaves dialog null also clears the id, so the state stays
		// consistent.
		if(dialog == null) {
			dialogId = -1;
		}

		return dialog;
	}

	/**
	 * Restyles standard AlertDialogs only when custom typefaces exist, applying the font to the
	 * message view and the three button slots; other dialog types are left unchanged.
	 */
	protected void onPrepareDialog(final int id, final Dialog dialog) {
		if (FontUtils.hasTypefaces()) {
			if (dialog instanceof AlertDialog) {
				AlertDialog alertDialog = (AlertDialog) dialog;
				TextView text = alertDialog.findViewById(android.R.id.message);
				Button buttonPositive = alertDialog.findViewById(android.R.id.button1);
				Button buttonNeutral = alertDialog.findViewById(android.R.id.button2);
				Button buttonNegative = alertDialog.findViewById(android.R.id.button3);
				FontUtils.applyFont(text);
				FontUtils.applyFont(buttonPositive);
				FontUtils.applyFont(buttonNeutral);
				FontUtils.applyFont(buttonNegative);
			}
		}
	}

	@Override
	public void onDestroy() {
		unregisterMediaReceiver();
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		// Runs the normal back handling, then overrides its exit animation so the screen slides
		// out to the right; returning true consumes the key.
		super.onBackPressed();
		overridePendingTransition(0, R.anim.slide_middle_to_right);
		
		return true;
	}

	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * removeDialog drops the managed dialog for dialogId, so the next request for that id builds a
	 * fresh one through onCreateDialog.
	 */
	public final synchronized void dismissDialog() {
		if (dialog != null) {
			dialog.dismiss();
			removeDialog(dialogId);
			dialog = null;
			dialogId = -1;
		}
	}

	protected void onSkip()  {
	}

	protected void onSetup() {
	}

	public void onClick(View v) {
		// ignore
	}
	
	public void onUriReceived(Uri uri) {
	
	}
	
	private final class KillAppListener implements android.content.DialogInterface.OnClickListener {
		final BaseDialogActivity activity;

		public KillAppListener(BaseDialogActivity activity) {
			this.activity = activity;
		}

		public void onClick(DialogInterface dialog, int which) {
			// Kills the app's own process, as the response to the storage error dialog.
			Process.killProcess(Process.myPid());
		}
	}

	/**
	 * Inner class so it can finish the enclosing activity; the action check repeats the four
	 * actions registered in registerMediaReceiver.
	 */
	public final class MediaStateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_MEDIA_BAD_REMOVAL.equals(action) || 
					Intent.ACTION_MEDIA_REMOVED.equals(action) ||
					Intent.ACTION_MEDIA_SHARED.equals(action) || 
					Intent.ACTION_MEDIA_UNMOUNTED.equals(action)) {
				AppLogger.logSourced(BaseDialogActivity.this.getClass(), "closing due to " + action);
				finish();
			}
		}
	}
}
