/*
 * Base class for content fragments hosted by an activity that implements FragmentListener; all
 * dialogs, splash requests, tabs and titles go through that listener. onAttach stores the
 * listener, onCreate assigns a random instanceId, and onCreateView reads the "uri" argument and
 * its query flags before calling the subclass's createContentView. On each resume it either runs a
 * background PreloadTask or goes straight to the promotional splash, opens an optional banner tab
 * and requests the uri's splash once. A successful preload runs preload() on the main thread,
 * closes the progress dialog and calls onViewReady. onPause and onDestroy cancel any running task,
 * and onDestroy also closes the banner tab.
 */
package de.teldatix.android.eyeguidecf.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import de.teldatix.android.eyeguidecf.AppLogger;
import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.activities.EgcfFragmentActivity;
import de.teldatix.android.eyeguidecf.content.AdManager;
import de.teldatix.android.eyeguidecf.core.data.model.base.Item;
import de.teldatix.android.eyeguidecf.ewes.R;
import de.teldatix.android.eyeguidecf.config.tabs.TabController;
import de.teldatix.android.eyeguidecf.config.tabs.TabState;
import de.teldatix.android.eyeguidecf.util.FontUtils;
import de.teldatix.android.eyeguidecf.util.UriFactory;

import java.io.File;
import java.util.UUID;

import org.json.JSONException;

public abstract class BaseFragment2 extends SafeIntentFragment {
    /**
     * Set in onAttach. dismissSplash, showRequest and onResume call it without a null check, so
     * they need the fragment to be attached.
     */
    public FragmentListener listener;
    protected Uri uri;
    /**
     * True from onCreate until onStop.
     */
    protected boolean created = false;
    /**
     * Once true it stays true, so onResume asks the listener for a splash at most once per
     * instance. onCreateView can also set it from the uri or the arguments.
     */
    protected boolean noSplash = false;
    protected boolean noTracking = false;
    protected String title;
    /**
     * Tab state opened in onResume and closed in onDestroy. A non-null value stops later resumes
     * from opening it again.
     */
    protected TabState banner;
    /**
     * A fresh random id on each onCreate. It tags every lifecycle log line and is passed into the
     * banner's TabState.
     */
    protected UUID instanceId;
    /**
     * The task started by the latest onResume, or null once it has finished successfully.
     */
    private PreloadTask preloadTask;
    private final boolean enabled = true;

    /**
     * Runs on the AsyncTask background thread. Any exception it throws sends control to
     * onPreloadFailed instead of onPreloadSuccess.
     */
    protected void doPreload() throws Exception {

    }

    /**
     * Runs on the main thread after doPreload succeeds. An exception from it is only logged, and
     * the view is still made ready.
     */
    protected void preload() throws JSONException {

    }

    public boolean allowsSplash() {
        return true;
    }

    /**
     * cancelTask sets a flag that onPostExecute checks first, so a task cancelled from onPause or
     * onDestroy reports neither success nor failure to the fragment.
     */
    protected final class PreloadTask extends AsyncTask<Object, Object, Exception> {
        private boolean cancelled = false;

        public PreloadTask() {
        }

        @Override
        protected Exception doInBackground(Object... params) {
            try {
                doPreload();
            } catch (Exception e) {
                return e;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Exception result) {
            if (cancelled)
                return;

            if (result != null) {
                onPreloadFailed(result);
            } else {
                onPreloadSuccess();
            }
        }

        public boolean cancelTask(boolean mayInterruptIfRunning) {
            cancelled = true;
            return super.cancel(mayInterruptIfRunning);
        }
    }

    /**
     * Clears preloadTask first, so a later onPause or onDestroy does not cancel a task that has
     * already finished. The progress dialog is closed before maybeShowSplash can open another
     * screen.
     */
    private void onPreloadSuccess() {

        preloadTask = null;

        try {
            preload();
        } catch (Exception e) {
            AppLogger.logErrorFor(getClass(), e);
        }

        dismissSplash();
        maybeShowSplash();
        onViewReady();
    }

    private void onPreloadFailed(Exception e) {
        // Closes the progress dialog before the subclass hook runs. An exception thrown by
        // onPreloadError is logged rather than passed on.
        dismissSplash();
        AppLogger.logThrowable(getClass().toString() + " Preload task failed", e);
        try {
            preloadTask = null;
            onPreloadError(e);
        } catch (Exception e1) {
            AppLogger.logErrorFor(getClass(), e1);
        }
    }

    protected void onPreloadError(Exception e) {
    }

    protected abstract boolean needsPreload();

    protected abstract boolean isLoadingRequired();

    public void onSplashDismissed() {
    }

    /**
     * Called when the activity's dialog was dismissed.
     */
    public void onSkip() {
    }

    /**
     * Asks the host to close whatever dialog this fragment currently shows, whether it is the
     * progress screen, a splash or a custom dialog.
     */
    public final synchronized void dismissSplash() {

        AppLogger.logInfo(getClass().getSimpleName() + " dismiss request: " + instanceId);
        listener.onDialogClosed(this);
    }

    public FragmentListener getListener() {
        return listener;
    }

    protected String getSplashId() {
        // Returns null when there is no uri or the uri has no splashId parameter.
        return uri != null ? uri.getQueryParameter("splashId") : null;
    }

    public String getTitle() {
        return title;
    }

    public abstract void populateMenu(Menu m);

    public boolean onMenuItemSelected(MenuItem item) {
        return false;
    }

    public Dialog createDialog(int id, Bundle args) {
        return null;
    }

    public void onDialogCreated(int dialogId, Dialog dialog) {
        // do nothing
    }

    public abstract int getContentId();

    protected abstract View createContentView(LayoutInflater inflater,
                                              ViewGroup container, Bundle savedInstanceState) throws Exception;

    protected void onViewReady() {

        refreshMenu();
        FontUtils.applyFont(getView());
    }

    /**
     * The cast needs the host to be an EgcfFragmentActivity. A detached fragment does not touch
     * the menu; it logs the current stack instead.
     */
    protected final void refreshMenu() {

        EgcfFragmentActivity a = (EgcfFragmentActivity) getActivity();

        if (a != null) {
            Menu m = a.getMenuFor(this);
            if (m != null)
                populateMenu(m);
        } else {
            AppLogger.logInfo("activity is null in refreshMenu()");
            AppLogger.logCurrentStack();
        }
    }

    public void showProgress() {
        showScreen(1);
    }

    /**
     * shouldShowSplash runs first and sets the app-wide popupChecked flag even when this fragment
     * disallows splashes. Example: on the first call with a popup file, screen 23 opens and this
     * returns; on a later call with the nag shown, screen 14 opens and a sync is scheduled.
     */
    public void maybeShowSplash() {
        if (shouldShowSplash() || !allowsSplash() || !AdManager.getInstance().isNagShown())
            return;

        showScreen(14);
        scheduleInitialSplash();
    }

    /**
     * Acts only while EyeGuideCFApp.popupChecked is false, and sets it, so later calls return false.
     * If a popup file exists, it shows screen 23 and schedules a close after 10 s.
     */
    public boolean shouldShowSplash() {

        if (EyeGuideCFApp.popupChecked)
            return false;

        EyeGuideCFApp.popupChecked = true;

        if (AdManager.getInstance().getPopupFile() != null) {
            showScreen(23);
            scheduleLongSplash();
            return true;
        }

        return false;
    }

    private void scheduleInitialSplash() {
        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one, such as the main thread. DelayedSyncRunnable runs after 5000 ms.
        final Handler refresh = new Handler();

        refresh.postDelayed(new DelayedSyncRunnable(this), 5000);
    }

    private void scheduleLongSplash() {
        // Posts DelayedCloseRunnable for this fragment after 10000 ms, on the calling thread's
        // Looper.
        final Handler refresh = new Handler();

        refresh.postDelayed(new DelayedCloseRunnable(this), 10000);
    }

    /**
     * Every numbered screen, including the progress screen (1) and the splash screens, reaches the
     * host through this method.
     */
    public void showRequest(int id, Bundle args) {

        AppLogger.logInfo(getClass().getSimpleName() + " show request: " + instanceId + " " + id);
        listener.showCustomDialog(this, id, args);
    }

    public void setTitle(String title) {
        // Does not update the title field. A null title is sent as an empty string, and the call
        // is dropped before onAttach.
        if (listener != null)
            listener.setFragmentTitle(this, title == null ? "" : title);
    }

    public void showScreen(int id) {
        showRequest(id, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppLogger.logInfo(getClass().getSimpleName() + " onDestroy " + instanceId);
        // Errors are logged so that destruction can finish. Clearing banner afterwards keeps the
        // tab from being closed twice.
        try {
            if (preloadTask != null)
                preloadTask.cancelTask(true);

            if (banner != null)
                listener.closeTab(banner);

            banner = null;

        } catch (Exception e) {
            AppLogger.logErrorFor(getClass(), e);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        AppLogger.logInfo(getClass().getSimpleName() + " onDetach " + instanceId);
    }

    public void setNoTracking(boolean value) {
        noTracking = value;
    }

    @Override
    public void onPause() {
        AppLogger.logInfo(getClass().getSimpleName() + " onPause " + instanceId);
        super.onPause();

        // Closes the dialog before cancelling the preload. Because a cancelled task reports
        // nothing, the next onResume starts a new one.
        dismissSplash();

        try {
            if (preloadTask != null)
                preloadTask.cancelTask(true);
        } catch (Exception e) {
            AppLogger.logErrorFor(getClass(), e);
        }
    }

    @Override
    public void onResume() {
        AppLogger.logInfo(getClass().getSimpleName() + " onResume " + instanceId);
        // A resume after the splash screen closed ends the splash.
        splashActive = false;

        // needsPreload is also asked again below to decide about refreshMenu, so it should give
        // the same answer both times within one resume.
        if (needsPreload()) {
            boolean attached = false;

            if (getActivity() instanceof EgcfFragmentActivity) {
                EgcfFragmentActivity a = (EgcfFragmentActivity) getActivity();

                attached = a.isHighlightShowing();
            }

            // The progress screen appears only when loading is required and
            // isHighlightShowing() did not return true.
            if (isLoadingRequired() && !attached)
                showProgress();

            // Each resume starts a new task. SERIAL_EXECUTOR runs tasks one at a time, so this
            // task waits behind any earlier queued task.
            preloadTask = new PreloadTask();
            preloadTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        } else {
            maybeShowSplash();
        }

        // The banner is loaded only once and is kept across pauses until onDestroy closes it.
        if (banner == null) {
            banner = loadBanner(uri);

            if (banner != null)
                listener.openTab(banner);
        }

        // With a preload, onPreloadSuccess refreshes the menu through onViewReady instead.
        if (!needsPreload())
            refreshMenu();

        if (!noSplash) {
            // Set before the request, so later resumes skip it. splashActive becomes true only
            // when the id is non-empty and a splash file exists for it.
            noSplash = true;

            String splashId = getSplashId();

            listener.showSplash(splashId);
            splashActive = !TextUtils.isEmpty(splashId) && AdManager.getInstance().getSplashFile(splashId) != null;
        }

        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();

        AppLogger.logInfo(getClass().getSimpleName() + " onStop " + instanceId);
        created = false;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        AppLogger.logInfo(getClass().getSimpleName() + " onAttach " + instanceId);

        // The listener must be the activity itself; any other host fails at attach time.
        if (!(activity instanceof FragmentListener))
            throw new ClassCastException(activity.toString() + " must implement EgcfFragmentListener");

        listener = (FragmentListener) activity;
    }

    /**
     * An empty or missing title parameter leaves the current title unchanged.
     */
    protected void applyTitleFromUri(Uri uri) {

        if (uri != null) {
            String title = uri.getQueryParameter("title");
            if (!TextUtils.isEmpty(title))
                setTitle(title);
        }
    }

    protected void showNotUnlockedDialog(Item item) {
        // "More info" opens a uri through the listener, "OK" only closes the dialog, and the back
        // key or a touch outside also cancels it.
        androidx.appcompat.app.AlertDialog.Builder d = new androidx.appcompat.app.AlertDialog.Builder(getContext());

        d.setMessage(R.string.ig_not_unlocked);
        d.setTitle(R.string.ig_title);
        d.setNegativeButton(R.string.ig_more_info, new OpenDialogListener(this));
        d.setPositiveButton(android.R.string.ok, new OkDialogListener(this));
        d.setCancelable(true);

        Dialog dialog = d.create();

        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppLogger.logInfo(getClass().getSimpleName() + " onCreate " + instanceId);

        created = true;
        instanceId = UUID.randomUUID();
    }

    /**
     * Callers must handle null, which means the item is not active and the "not unlocked" dialog
     * is already on screen.
     */
    public Uri resolveUri(Item item) {

        if (!UriFactory.isActive(item)) {
            showNotUnlockedDialog(item);
            return null;
        }

        return UriFactory.uriForItem(item);
    }

    public static boolean isOfficeDocument(File file) {
        // The path is lower-cased before the suffix tests, so "Report.DOCX" matches.
        String path = file.getAbsolutePath().toLowerCase();
        return path.endsWith(".docx") || path.endsWith(".doc") || path.endsWith(".xls") || path.endsWith(".xlsx")
                || path.endsWith(".ppt") || path.endsWith(".pptx");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        AppLogger.logInfo(getClass().getSimpleName() + " onCreateView " + instanceId);

        this.setHasOptionsMenu(true);

        if (getArguments() != null) {
            // When arguments exist they must hold a "uri" string.
            uri = Uri.parse(getArguments().getString("uri"));
            title = uri.getQueryParameter("title");
            // Once noSplash is true it stays true. If the "noSplash" argument key is present it
            // forces true, whatever its value.
            noSplash = noSplash || Boolean.parseBoolean(uri.getQueryParameter("noSplash"));
            if (getArguments().containsKey("noSplash")) {
                noSplash = true;
            }
            // The uri parameter is read first, and the presence of a "noTracking" argument key
            // then forces true.
            noTracking = Boolean.parseBoolean(uri.getQueryParameter("noTracking"));

            if (getArguments().containsKey("noTracking")) {
                noTracking = true;
            }
        }

        View ret = null;

        try {

            // If this throws, ret stays null and the fragment has no view; the error is only
            // logged.
            ret = createContentView(inflater, container, savedInstanceState);

        } catch (Exception e) {

            if (AppLogger.isInflateError(e)) {
                AppLogger.logInfo("webview installed: " + UriFactory.isWebViewInstalled());
                AppLogger.logInfo("webview available: " + UriFactory.hasWebView());
            }
            AppLogger.logException(e);
        }

        // Sends the uri's title, or an empty title when it has none.
        setTitle(title);

        FontUtils.applyFont(ret);

        return ret;
    }

    protected void postText(Handler handler, View view, String text) {

        // Does nothing without a view or a handler. Otherwise ViewTextUpdater runs on the
        // handler's thread.
        if (view == null || handler == null)
            return;

        handler.post(new ViewTextUpdater(this, text, view));
    }

    protected TabState loadBanner(Uri uri) {

        if (uri == null)
            return null;

        String bannerId = uri.getQueryParameter("bannerId");
        String bannerDestination = uri.getQueryParameter("bannerDestination");

        // A banner needs a non-empty bannerId, and the destination may be null. Example:
        // "?bannerId=7&bannerDestination=x" gives TabState("7", "x", instanceId, null).
        return !TextUtils.isEmpty(bannerId) ? new TabState(bannerId, bannerDestination, instanceId, null) : null;
    }

    protected void applyTypeface(ViewGroup view, Typeface typeface, int style) {
        // Walks the tree depth-first: each TextView gets the typeface, and other ViewGroups are
        // searched in turn.
        for (int i = 0; i < view.getChildCount(); i++) {

            View child = view.getChildAt(i);
            if (child instanceof TextView)
                ((TextView) child).setTypeface(typeface, style);
            else if (child instanceof ViewGroup)
                applyTypeface((ViewGroup) child, typeface, style);
        }
    }

    public void onRefresh() {

    }

    private boolean splashActive;

    /**
     * True from the splash screen request in onResume until the fragment resumes after it.
     */
    public boolean isSplashActive() {
        return splashActive;
    }

    public interface FragmentListener {
        void openUri(Uri destination);

        void openUriWithList(Uri destination, ListAdapter listAdapter, int position);

        String getTabTitle(TabController.FeedType feedType);

        void onDialogClosed(BaseFragment2 dialog);

        void openTab(TabState banner);

        void showCustomDialog(BaseFragment2 instance, int id, Bundle args);

        void showSplash(String id);

        void closeTab(TabState banner);

        void setFragmentTitle(BaseFragment2 fragment, String title);

        Context getContext();

        ListAdapter getListAdapter();

        int getListPosition();

        boolean handleBack();

        boolean isDualPane();

        void reloadMenu();

        Uri getHomeUri();

        /**
         * The page shown last.
         */
        Uri getCurrentPage();

        /**
         * Opens the page shown last again, so it shows fresh data.
         */
        void refresh();
    }
}
