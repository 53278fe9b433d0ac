/*
 * Entry screen that keeps the device awake, waits for content initialisation, optionally checks
 * for and installs content updates, and then opens EgcfFragmentActivity. initContent builds the
 * progress bar and records startTime. onStart checks storage and calls initAfterStart, which
 * acquires the wake lock, decides whether an update check is due, and registers this activity with
 * the content manager. The manager's callbacks (onInitComplete, onResult, onComplete, onError and
 * the rest) move the flow on. The update paths converge on checkFavorites, then
 * checkNotificationPermission, then launchAfterDelay, which keeps the screen up for at least two
 * seconds. Numbered dialogs are built in createDialog, and the listener classes call back into the
 * package-private methods.
 */
package de.teldatix.android.eyeguidecf.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import de.teldatix.android.eyeguidecf.AppLogger;
import de.teldatix.android.eyeguidecf.AppSettings;
import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.StorageManager;
import de.teldatix.android.eyeguidecf.activities.dialogs.ConfirmDialogs;
import de.teldatix.android.eyeguidecf.activities.dialogs.MarketUpdateDialogs;
import de.teldatix.android.eyeguidecf.activities.dialogs.UpdateProgressDialog;
import de.teldatix.android.eyeguidecf.config.UpdateInterval;
import de.teldatix.android.eyeguidecf.content.ContentItem;
import de.teldatix.android.eyeguidecf.content.DataUpdater;
import de.teldatix.android.eyeguidecf.content.PackCallback;
import de.teldatix.android.eyeguidecf.content.PackCallback.BooleanCallback;
import de.teldatix.android.eyeguidecf.content.PackCallback.ExceptionCallback;
import de.teldatix.android.eyeguidecf.content.PackCallback.FailureCallback;
import de.teldatix.android.eyeguidecf.content.PackCallback.ListCallback;
import de.teldatix.android.eyeguidecf.content.PackCallback.PackStage;
import de.teldatix.android.eyeguidecf.content.ReviewManager;
import de.teldatix.android.eyeguidecf.favourites.db.FavouritesDatabase;
import de.teldatix.android.eyeguidecf.core.data.model.exhibitor.EntityFetcher;
import de.teldatix.android.eyeguidecf.core.data.model.firm.Firm;
import de.teldatix.android.eyeguidecf.ewes.R;
import de.teldatix.android.eyeguidecf.util.DateUtils;
import de.teldatix.android.eyeguidecf.util.PermissionUtils;
import de.teldatix.android.eyeguidecf.util.UriFactory;
import de.teldatix.android.eyeguidecf.util.WifiConnector;
import de.teldatix.android.eyeguidecf.util.toast.AppToast;

import java.io.FileNotFoundException;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Start activity of the framework. Shows an app splash screen and checks media
 * or network availability.
 */
public final class StartActivity extends BaseDialogActivity implements
        FailureCallback, BooleanCallback, ListCallback, ExceptionCallback,
        PackCallback {

    // this is only here to track obvious repeated wakeLock failures
    static int wakeLockWarnings = 0;

    /**
     * -1 means no request is pending. onError sets 5 before asking for storage permission, and
     * onRequestPermissionsResult only acts while the value is positive; it is not reset
     * afterwards.
     */
    private int pendingPermissionRequest = -1;

    /*
     * Initialization/update feedback dialog
     */
    private UpdateProgressDialog progressDialog;
    /**
     * Acquired in initAfterStart and released in launchAfterDelay or onStop.
     * onRequestPermissionsResult takes null as a sign that initAfterStart has not run.
     */
    private PowerManager.WakeLock wakeLock;

    /*
     * Update confirmation
     */
    private String pendingUpdateTitle;
    /**
     * Stored with pendingUpdateTitle by onResult(String, List) so that update dialog 19 can be
     * built from them later.
     */
    private List<ContentItem> pendingUpdates;
    /**
     * True when the intent carried a non-empty auto-update extra; updates then start without
     * confirmation or a Wi-Fi check.
     */
    private boolean autoUpdate;

    /*
     * init failure
     */
    private Throwable initError;

    /**
     * Set in initContent; initAfterStart resets it to 0, and ProgressUpdateRunnable receives
     * INIT-stage progress for it.
     */
    ProgressBar progressBar;
    /*
     * progress feedback
     */
    private ContentItem currentUpdateItem;
    /**
     * Together with currentUpdateItem, tells onProgress whether a report continues the current
     * step or starts a new one.
     */
    private PackCallback.PackStage currentStage;

    /**
     * Cleared in initContent and set by initAfterStart; onInitComplete reads it to choose between
     * a version check and going straight to favourites.
     */
    private boolean updateCheckNeeded;

    /*
     * enforce minimum display time for splash screen
     */
    private long startTime;

    //favourite takeover
    List<String> favoriteIds;
    /**
     * Firms fetched for the old favourite ids. Dialog 4 uses both list sizes in its text, so
     * checkFavorites must fill both lists before showDialog(4).
     */
    List<Firm> favoriteConflicts;

    /**
     * Makes sure storage permission is asked for once; after a grant, a later
     * FileNotFoundException goes to the error dialog.
     */
    private boolean writePermissionRequested;

    private boolean launchPending = false;

    /**
     * Offers the takeover dialog only when takeover text is configured, old favourite ids exist,
     * and at least one of them resolves to a firm. In every other case it goes straight on to the
     * notification check.
     */
    final void checkFavorites() {
        if (AppSettings.hasFavouriteTakeOverText()) {
            favoriteIds = FavouritesDatabase.readOldFavouriteIds();
            if (favoriteIds != null && !favoriteIds.isEmpty()) {
                favoriteConflicts = new EntityFetcher().fetchByIds(favoriteIds);
                if (favoriteConflicts != null
                        && !favoriteConflicts.isEmpty())
                    showDialog(4); // favourite takeover
                else
                    checkNotificationPermission();
            } else {
                checkNotificationPermission();
            }
        } else {
            checkNotificationPermission();
        }
    }

    /**
     * Copies the launching URI, its action and the intent extras only when the URI scheme passes
     * UriFactory.isEgcfOrAppLink. With a null scheme or any other scheme, the target starts with
     * no data.
     */
    private void launchFragmentActivity()
    {
        Intent launchIntent = new Intent(getApplicationContext(), EgcfFragmentActivity.class);
        Uri viewUri = getIntent().getData();


        if (viewUri != null) {
            AppLogger.logInfo("viewUri: " + viewUri.toString());

            String egcfScheme = viewUri.getScheme();
            if (egcfScheme == null)
                AppLogger.logInfo("viewUri: getScheme() returned null");
            else if (UriFactory.isEgcfOrAppLink(egcfScheme)) {
                launchIntent.setAction(Intent.ACTION_VIEW);
                launchIntent.setData(viewUri);
                launchIntent.putExtras(getIntent());
            }
        }

        EyeGuideCFApp.popupChecked = false;
        launchIntent.putExtra("fade_in_center", "fade_in_center");
        AppLogger.logInfo("starting EgcfFragmentActivity");
        if (launchPending) {
            launchPending = false;
            AppLogger.logError("made it anyway?!?");
        }
        startActivity(launchIntent);
        // Finishing removes the start screen from the back stack; the transition call has to
        // follow startActivity and finish to take effect.
        finish();
        overridePendingTransition(R.anim.fade_in_center,
                R.anim.slide_middle_to_bottom);
    }

    private Dialog createConsentDialog() {
        return MarketUpdateDialogs.createMarketUpdateDialog(this, new ProceedClickListener(this, this), new LicenseClickListener(this, this));
    }

    /**
     * The pref stored under the key "true" marks whether the app has run before. When it is
     * missing, the pref is written and the method returns true; after that the answer comes from
     * DataUpdater.isUpdateNeeded, so the notice also appears whenever an update is needed.
     */
    private boolean isFirstStart() {
        String str = EyeGuideCFApp.getInstance().getStringPrefOrDefault("true", null);
        if (str == null) {
            EyeGuideCFApp.getInstance().putStringPref("true", "false");
            return true;
        }
        return DataUpdater.isUpdateNeeded();
    }

    /**
     * Enforces two seconds since startTime. For example, a loadTime of 600 ms reposts through
     * LaunchRunnable after 1400 ms and returns; on the rerun loadTime is at least 2000, so it goes
     * on. Pending reviews are sent on every call, so twice when the method reposts.
     */
    final void launchAfterDelay() {
        ReviewManager.getInstance()
                .sendPendingReviews();

        long loadTime = System.currentTimeMillis() - startTime;
        if (loadTime < 2000L) {
            try {
                new android.os.Handler().postDelayed(new LaunchRunnable(this), 2000L - loadTime);
                return;
            } catch (Exception ex) {
                AppLogger.logException(ex);
            }
        }

        dismissDialog();
        // Relies on wakeLock having been set by initAfterStart; a held lock is released before
        // leaving.
        if (wakeLock.isHeld()) wakeLock.release();

        launchFragmentActivity();
    }

    final void continueLaunch() {
        launchAfterDelay();
    }


    /**
     * Asks only when the request is enabled and notifications are neither switched on nor
     * explicitly disabled. Otherwise it launches at once.
     */
    final void checkNotificationPermission() {

        if (!AppSettings.isNotificationRequestEnabled()
                || AppSettings.isPushNotificationsEnabled()
                || AppSettings.isNotificationsDisabled()) {
            continueLaunch();
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Not cancelable, so the user must pick a button; both listeners receive this activity to
        // continue the launch.
        builder.setCancelable(false).setTitle(R.string.notifications_request_title)
                .setMessage(R.string.notifications_request_message)
                .setPositiveButton(R.string.notifications_request_allow, new EnableAndContinueListener(this))
                .setNegativeButton(R.string.notifications_request_deny, new DisableAndContinueListener(this));

        builder.create().show();
    }

    // opens the app's store page, falling back to the web store
    final void openStoreListing() {
        String packageName;
        try {
            // If the package cannot be resolved, the failure is logged and no store page opens.
            packageName = getPackageManager().getPackageInfo(getPackageName(), 0).packageName;
        } catch (PackageManager.NameNotFoundException e) {
            AppLogger.logErrorFor(StartActivity.class, e);
            return;
        }
        try {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            // Used when no activity handles the market: URI.
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
        }
    }


    /**
     * Shows progress dialog 21 before handing the items over, so that onProgress has a dialog to
     * update.
     */
    void startUpdate(List<ContentItem> items) {
        showDialogSafely(21); // update progress
        EyeGuideCFApp.getInstance().logStorageInfo();
        EyeGuideCFApp.getInstance().getContentManager()
                .startUpdate(this, items);
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppLogger.logInfo("StartActivity::onCreate");
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);

        // Without an application instance it stops here; onStart then shows error dialog 2.
        if (EyeGuideCFApp.getInstance() == null) {
            AppLogger.logInfo("EyeGuideCFApp.i() is null!?!");
            return;
        }

        // The pref holds a millisecond timestamp as text. It is removed once it is more than three
        // hours old: a stored 1000000 plus 10800000 gives 11800000, and the pref goes when the
        // current time is later than that.
        String nameLocaleServer = EyeGuideCFApp.getInstance().getStringPref(
                "bleBluetoothRequestTime");

        // the below cancels the bt permission request flag
        // once it is older than three hours
        boolean removeBtPref = (nameLocaleServer != null);
        if (removeBtPref) {
            long l = Long.parseLong(nameLocaleServer)
                    + TimeUnit.HOURS.toMillis(3);
            removeBtPref = l < System.currentTimeMillis();
            if (removeBtPref)
                EyeGuideCFApp.getInstance().removePref(
                        "bleBluetoothRequestTime");
        }

        // Only the presence of a non-empty value counts; its content is not read.
        autoUpdate = getIntent() != null
                && !TextUtils.isEmpty(getIntent().getStringExtra(
                "EyeGuideCFActivity.EXTRA_AUTO_UPDATE"));

        AppLogger.logInfo("StartActivity::onCreate done");

    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        AppLogger.logInfo("StartActivity::onRequestPermissionsResult "
                + requestCode + " requested " + pendingPermissionRequest);

        // A null wake lock means initAfterStart has not run. The first two such calls are logged,
        // and every one of them is ignored.
        if (wakeLock == null) {
            if (wakeLockWarnings < 2) {
                AppLogger.logError("wtf? wakeLock is null "
                        + wakeLockWarnings);
                wakeLockWarnings++;
            }
            return;
        }

        if (pendingPermissionRequest > 0) {

            // Code 4: a location grant starts the app services, and the launch goes ahead whether
            // or not it was granted.
            if (requestCode == 4) {
                if (ContextCompat.checkSelfPermission(this,
                        "android.permission.ACCESS_FINE_LOCATION")
                        == PackageManager.PERMISSION_GRANTED)
                    DataUpdater.startAppServices();
                launchAfterDelay();
            } else if (requestCode == 5) {
                if (ContextCompat.checkSelfPermission(this,
                        "android.permission.WRITE_EXTERNAL_STORAGE")
                        == PackageManager.PERMISSION_GRANTED) {
                    this.writePermissionRequested = true;
                    EyeGuideCFApp.getInstance().getContentManager().addInitListener(this);
                } else
                    finish();
            }
        }
        AppLogger.logInfo("StartActivity::onRequestPermissionsResult done");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        dismissDialog();
    }

    @Override
    public void onStart() {
        super.onStart();

        // This also covers the case where onCreate returned early without an application instance.
        if (EyeGuideCFApp.getInstance() == null) {
            showDialog(2); // error
            return;
        }

        // Unavailable storage stops the start here and shows dialog 3.
        if (!StorageManager.INSTANCE.isStorageAvailable()) {
            AppLogger.logInfo("SDCard not fully accessible");
            showDialog(3); // storage not accessible
            return;
        }

        String failedClassName;
        // A class name left in the prefDebug preferences is logged once as a recovered failure and
        // then removed.
        failedClassName = getApplication().getSharedPreferences("prefDebug", MODE_PRIVATE).getString("className", null);
        if (failedClassName != null) {
            AppLogger.logWarning("recovered from failure: " + failedClassName);
            getApplication().getSharedPreferences("prefDebug", MODE_PRIVATE).edit().remove("className").apply();
        }

        initAfterStart();
    }

    private void initAfterStart() {

        if (isFirstStart()) {
            // The WebView checks only log their results, and any exception they throw is caught,
            // so the start goes on either way.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                try {
                    if (!UriFactory.isWebViewInstalled())
                        AppLogger.logInfo("webview not installed");
                    if (!UriFactory.hasWebView())
                        AppLogger.logError("webview not available");
                } catch (Exception ex) {
                    AppLogger.logException(ex);
                }
            }
            // The notice can be neither cancelled nor dismissed by an outside touch; the start
            // continues behind it.
            showDialog(18); // first start notice
        }


        // keep phone from sleeping
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Dims rather than turns off the screen, wakes it on acquire, and keeps it on briefly
        // after release. The lock has no timeout, so it has to be released in launchAfterDelay or
        // onStop.
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP
                | PowerManager.ON_AFTER_RELEASE, "Screen dim Wake Lock");
        wakeLock.acquire();

        // Requires progressBar to have been set by initContent.
        progressBar.setProgress(0);

        // check for updates
        String lastCheck = EyeGuideCFApp.getInstance().getStringPrefOrDefault(
                "listUpdateInterval", null);
        // On the first run the interval defaults to ON_START, and the pref is read back so that
        // lastCheck holds the enum name.
        if (lastCheck == null) {
            EyeGuideCFApp.getInstance().putStringPref("listUpdateInterval",
                    UpdateInterval.ON_START.name());
            lastCheck = EyeGuideCFApp.getInstance().getStringPrefOrDefault(
                    "listUpdateInterval", null);
        }

        UpdateInterval closedList = UpdateInterval.valueOf(lastCheck);
        if (closedList != UpdateInterval.NEVER) {
            lastCheck = EyeGuideCFApp.getInstance().getStringPref(
                    "lastUpdateCheck");

            // A check is due when none has been recorded, when the setting is ON_START, or when
            // isDue finds the interval elapsed since the stored time.
            if (lastCheck == null || closedList == UpdateInterval.ON_START
                    || closedList.isDue(Long.parseLong(lastCheck))) {
                updateCheckNeeded = true;
            }
        }


        // If an update is already running, this activity joins it and shows progress; otherwise it
        // registers for initialisation instead.
        if (EyeGuideCFApp.getInstance().getContentManager()
                .addUpdateListener(this))
            showDialogSafely(21); // update progress
        else
            EyeGuideCFApp.getInstance().getContentManager()
                    .addInitListener(this);

    }

    @Override
    public void onStop() {
        super.onStop();

        if (EyeGuideCFApp.getInstance() != null)
            EyeGuideCFApp.getInstance().getContentManager().removeListener(this);
        if (wakeLock != null && wakeLock.isHeld())
            wakeLock.release();

        dismissDialog();
    }

    private Dialog createUpdateDialog(String updateTitle,
                                      List<ContentItem> updates) {
        if (updates == null)
            return null;

        long sum = 0;
        for (ContentItem cur : updates)
            sum += cur.getSize();

        String message;
        if (TextUtils.isEmpty(updateTitle)) {
            message = getString(R.string.update_available_text);
            message += " (" + DateUtils.formatByteSize(sum) + ")";
            if (EyeGuideCFApp.getInstance().isCustomUpdateCheck())
                message = "Test: " + message;
        } else {
            message = updateTitle.replace("$(SIZE)", DateUtils.formatByteSize(sum))
                    + "\n" + getString(R.string.update_download_now);
        }

        // ItemsClickListener receives the update list, and RetryClickListener continues with
        // checkFavorites.
        return ConfirmDialogs.createConfirmDialog(this, message, new ItemsClickListener(this, updates), new RetryClickListener(this, this));
    }

    @Override
    protected void initContent(Bundle savedInstanceState) {
        overridePendingTransition(R.anim.slide_bottom_to_middle,
                R.anim.fade_out_center);

        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

        setContentView(R.layout.start);

        progressBar = (ProgressBar) findViewById(R.id.start_progressbar);
        progressBar.setProgressDrawable(getResources().getDrawable(
                R.drawable.progress_drawable));
        progressBar.setVisibility(View.VISIBLE);


        updateCheckNeeded = false;
        startTime = System.currentTimeMillis();
        currentUpdateItem = null;
    }

    /**
     * Dismisses the current dialog through dismissDialog before showing the new one.
     */
    protected void showDialogSafely(int which) {
        dismissDialog();
        showDialog(which);
    }

    @Override
    public void onComplete() {

        dismissDialog();

        AppToast toast = AppToast.makeText(getApplicationContext(),
                R.string.update_successfull_text, Toast.LENGTH_SHORT);
        toast.setCallback(new ToastCrashGuard(this));
        toast.show();
        EyeGuideCFApp.getInstance().logStorageInfo();

        checkFavorites();
        EyeGuideCFApp.getInstance().putBooleanPref("checkFavChanges", true);
    }

    @Override
    public void onCheckError(Exception e) {
        AppLogger.logNetworkAware(StartActivity.class, e);
        checkFavorites();
    }

    @Override
    protected Dialog createDialog(int id, Bundle extras) {
        AlertDialog.Builder builder;
        Dialog alert = null;
        String message;

        switch (id) {
            case 2: // error
                builder = new AlertDialog.Builder(this);

                boolean badInstall = false;
                if (EyeGuideCFApp.getInstance() == null) {
                    message = getString(R.string.error_message_invalid_init_text);
                } else {
                    // The message follows the cause. Only a zip error counts as a bad install, and
                    // that flag is passed to ExitOnDismissListener.
                    if (AppLogger.isZipError(initError)) {
                        message = getString(R.string.error_message_invalid_installation_text);
                        badInstall = true;
                    } else if (AppLogger.isExpandStorageError(initError)) {
                        message = getString(R.string.error_message_adoptable_storage);
                    } else if (AppLogger.isDiskFull(initError)) {
                        message = getString(R.string.error_message_nospc);
                    } else {
                        message = getString(R.string.error_message_text);
                        if (initError != null)
                            message += "\n\n" + initError.toString();
                        AppLogger.logException(initError);
                    }
                }
                builder.setMessage(message);

                // The OK button appears only when the app instance is missing; otherwise the
                // dialog is closed by cancelling or by a touch outside it.
                if (EyeGuideCFApp.getInstance() == null)
                    builder.setPositiveButton(getString(R.string.ok_text), new DismissClickListener(this));

                alert = builder.create();
                alert.setCancelable(true);
                alert.setCanceledOnTouchOutside(true);
                alert.setOnDismissListener(new ExitOnDismissListener(StartActivity.this, badInstall));
                break;

            case 19: // update confirmation
                alert = createUpdateDialog(pendingUpdateTitle, pendingUpdates);
                break;

            case 20: // consent
                alert = createConsentDialog();
                break;

            case 21: // update progress
                progressDialog = new UpdateProgressDialog(this);
                alert = progressDialog;
                break;

            // Returns the dialog directly instead of through alert; it relies on favoriteIds and
            // favoriteConflicts having been set by checkFavorites.
            case 4: // favourite takeover
                builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.favorite_take_over));
                builder.setCancelable(true);
                builder.setMessage(
                                AppSettings.getFavouriteTakeOverText(favoriteIds.size(), favoriteConflicts.size())
                        )
                        .setPositiveButton(getString(R.string.ok_text), new ConfirmStartListener(this))
                        .setNeutralButton(getString(R.string.decide_later), new DismissStartListener(this))
                        .setNegativeButton(getString(R.string.no_take_over),
                                new NoTakeOverListener(this))
                        .setOnCancelListener(new CancelListener(this));

                return builder.create();
            case 18: // first start notice
                builder = new AlertDialog.Builder(this);

                builder.setMessage(R.string.first_start_notice);

                alert = builder.create();
                alert.setCancelable(false);
                alert.setCanceledOnTouchOutside(false);
                break;
            default:
                // Any id not listed here is built by BaseDialogActivity.
                alert = super.createDialog(id, extras);
        }

        return alert;
    }

    @Override
    public void onInitComplete() {
        AppLogger.logInfo("StartActivity::onInitComplete");

        if (updateCheckNeeded
                && EyeGuideCFApp.getInstance().isNetworkAvailable()) {
            EyeGuideCFApp.getInstance().getContentManager()
                    .addVersionListener(this);
        } else {
            checkFavorites();
        }

    }

    @Override
    public void onVersionError(Exception e) {
        AppLogger.logNetworkAware(StartActivity.class, e);
        EyeGuideCFApp.getInstance().getContentManager().addCheckListener(this);
    }

    @Override
    public void onError(Throwable e) {
        // a missing file leads to a single write permission request
        if (e instanceof FileNotFoundException && !writePermissionRequested) {
            AppLogger.logInfo("requesting write permission");
            // Marks the pending request so that onRequestPermissionsResult handles code 5.
            this.pendingPermissionRequest = 5;
            PermissionUtils.requestStoragePermission(this);
        } else {
            this.initError = e;
            showDialogSafely(2); // error
        }
    }

    @Override
    public void onResult(Boolean updateAvail) {
        if (updateAvail) {
            showDialogSafely(20); // consent
        } else {
            EyeGuideCFApp.getInstance().getContentManager().addCheckListener(this);
        }
    }

    @Override
    public void onResult(String title, List<ContentItem> items) {
        // The check time is stored first, so the interval counts from this check even when no
        // update follows.
        EyeGuideCFApp.getInstance().putStringPref(
                "lastUpdateCheck",
                Long.toString(System.currentTimeMillis()));

        if (items != null && items.size() > 0) {
            this.pendingUpdateTitle = title;
            this.pendingUpdates = items;
            // Updates start without asking when autoUpdate is set or the device is on Wi-Fi;
            // otherwise dialog 19 asks for confirmation.
            if (autoUpdate) {
                startUpdate(items);
            } else {
                if (WifiConnector.isOnWifi())
                    startUpdate(items);
                else
                    showDialogSafely(19); // update confirmation
            }
        } else {
            checkFavorites();
        }
    }

    @Override
    public void onError(Exception e) {


        dismissDialog();
        AppLogger.logNetworkAware(StartActivity.class, e);

        AppToast.makeText(getApplicationContext(),
                R.string.update_failed_text, Toast.LENGTH_SHORT).show();
        EyeGuideCFApp.getInstance().logStorageInfo();
        checkFavorites();
    }

    /**
     * CLEANUP has one text for every kind. Other stages choose by package kind: DOWNLOAD gives the
     * downloading text and any other stage the updating text. Kinds not listed return an empty
     * string.
     */
    private String progressText(ContentItem update, PackStage stage) {
        if (stage == PackStage.CLEANUP) {
            return getString(R.string.update_cleanup_text);
        }

        switch (DataUpdater.kindFromName(update.getPackageName())) {
            case DATABASE:
                return getString(stage == PackStage.DOWNLOAD ? R.string.update_downloading_db_text
                        : R.string.update_updating_db_text);
            case PICTURES:
                return getString(stage == PackStage.DOWNLOAD ? R.string.update_downloading_pictures_text
                        : R.string.update_updating_pictures_text);
            case WEB:
                return getString(stage == PackStage.DOWNLOAD ? R.string.update_downloading_web_text
                        : R.string.update_updating_web_text);
        }

        return "";
    }

    @Override
    public void onProgress(ContentItem item, PackStage stage, int max,
                           int current) {

        // INIT progress goes to the progress bar on the UI thread, because these callbacks may
        // arrive off that thread.
        if (stage == PackStage.INIT) {
            runOnUiThread(new ProgressUpdateRunnable(this, current));

        } else {
            if (progressDialog != null) {
                // The same item and stage advance the dialog; a new item or stage replaces its
                // message and maximum. Without a dialog, one is shown and this report is dropped.
                if (item.equals(currentUpdateItem) && currentStage == stage) {
                    progressDialog.advanceProgress(current);
                } else {
                    currentUpdateItem = item;
                    currentStage = stage;
                    progressDialog.setMessageAndMax(progressText(item, stage), max);
                }
            } else {
                showDialogSafely(21); // update progress
            }
        }
    }

    @Override
    public boolean isRunning() {
        return true;
    }

}
