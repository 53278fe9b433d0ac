/*
 * Installs the bundled database, picture and web archives into version-numbered directories,
 * checks a server for newer app versions and content packages, applies downloaded content updates,
 * and uploads log files. There are four background operations: init, check, version check and
 * update. Each has its own lock, listener set and task field. An add or start method registers the
 * listener and creates a task only while that field is null, and the task's completion handler
 * clears the field and notifies the listeners. Installed versions are kept as string preferences
 * keyed by content kind, and every task runs on AsyncTask's serial executor.
 */
package de.teldatix.android.eyeguidecf.content;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import de.teldatix.android.eyeguidecf.AppLogger;
import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.StorageManager;
import de.teldatix.android.eyeguidecf.activities.BaseDialogActivity;
import de.teldatix.android.eyeguidecf.content.PackCallback.PackStage;
import de.teldatix.android.eyeguidecf.catalog.FeatureFlags;
import de.teldatix.android.eyeguidecf.db.AppContext;
import de.teldatix.android.eyeguidecf.db.AppointmentStore;
import de.teldatix.android.eyeguidecf.db.ChildManager;
import de.teldatix.android.eyeguidecf.db.DownloadStore;
import de.teldatix.android.eyeguidecf.ewes.R;
import de.teldatix.android.eyeguidecf.startup.AppStarter;
import de.teldatix.android.eyeguidecf.beacon.EgBeaconManager;
import de.teldatix.android.eyeguidecf.util.HttpClient;
import de.teldatix.android.eyeguidecf.util.HttpResponse;
import de.teldatix.android.eyeguidecf.util.Preferences;
import de.teldatix.android.eyeguidecf.util.UriFactory;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.locks.ReentrantLock;

public final class DataUpdater {
    /**
     * Each lock guards one operation's listener set and task field, so registering for one
     * operation never waits on another.
     */
    private final ReentrantLock initLock = new ReentrantLock();
    private final ReentrantLock checkLock = new ReentrantLock();
    private final ReentrantLock versionLock = new ReentrantLock();
    private final ReentrantLock updateLock = new ReentrantLock();

    /**
     * Set to true as soon as an InitTask is requested, not when it ends. It goes back to false on
     * init failure or through markUninitialized, and only then does addInitListener start a new
     * run.
     */
    private boolean initialized = false;
    /**
     * Listeners stay registered after being notified, so later runs of the same operation notify
     * them again until removeListener is called. A listener added twice is notified once.
     */
    private HashSet<PackCallback.FailureCallback> initListeners = new HashSet();
    private HashSet<PackCallback.BooleanCallback> versionListeners = new HashSet();
    private HashSet<PackCallback.ListCallback> checkListeners = new HashSet();
    private HashSet<PackCallback.ExceptionCallback> updateListeners = new HashSet();
    /**
     * A non-null task field means that operation is in flight; the add and start methods read it
     * to decide whether to join or create a task.
     */
    private InitTask initTask;
    private CheckTask checkTask;
    private VersionCheckTask versionTask;
    private UpdateTask updateTask;

    /**
     * The marker is written under the storage root. Android's media scanner skips directories that
     * contain a ".nomedia" file.
     */
    private void createNoMediaFile() {
        File noMedia = new File(StorageManager.INSTANCE.getRootDir(), ".nomedia");

        // A failed write is only logged, so InitTask goes on to install content.
        if (!noMedia.exists()) {
            try {
                StorageManager.INSTANCE.writeText(noMedia, "nomedia", false);
            } catch (Exception ex) {
                AppLogger.logErrorFor(DataUpdater.class, ex);
            }
        }
    }

    /**
     * FeatureFlags is closed before the database archive may be extracted; startUpdate does the
     * same before its UpdateTask runs.
     */
    private static void initDatabase() throws IOException {
        FeatureFlags.INSTANCE.close();
        installContent(ContentKind.DATABASE, "data");
    }

    /**
     * Reloads app state after content has changed: configuration first, then dialog and content
     * caches cleared, then stores reopened, then content reloaded. InitTask success, UpdateTask
     * failure and CleanupTask all call it from onPostExecute, so it runs on the main thread.
     */
    private static void refreshAfterUpdate() {
        EyeGuideCFApp appInstance = EyeGuideCFApp.getInstance();
        appInstance.loadConfigs();

        BaseDialogActivity.clearInstance();
        resetContentCaches();
        clearCaches();

        DownloadStore.getInstance().open();
        AppointmentStore.getInstance().open();

        appInstance.reloadContent();
        // initDone takes the beacon event state here rather than being set to true.
        appInstance.initDone = EgBeaconManager.isEventActive();

        appInstance.checkAvailableContent();
    }

    private static void clearCaches() {
        ChildManager.clearAll();
    }

    private static void resetContentCaches() {
        AppContext.getInstance().reset();
    }

    /**
     * Initialise pictures.
     *
     * @throws IOException
     */
    private static void initPictures() throws IOException {
        // "pics" is both the asset archive name and the name that kindFromName and kindKey use for
        // PICTURES.
        installContent(ContentKind.PICTURES, "pics");
    }

    /**
     * Initialise website.
     *
     * @throws IOException
     */
    private static void initWeb() throws IOException {
        installContent(ContentKind.WEB, "web");
    }

    /**
     * Upload files from the log directory.
     */
    public void sendCrashReports() {
        // A null URL makes sendCrashReport read the upload address from urlconfig.plist.
        sendCrashReport((String) null);
    }

    /**
     * Prepare local database for later use.
     *
     * @throws IOException
     */
    static void prepareDatabase() throws IOException {
        // Package-level entry point; InitTask calls it between creating the marker file and
        // installing pictures.
        DataUpdater.initDatabase();
    }

    /**
     * Preferred language.
     *
     * @return language code.
     */
    public static String getLanguageCode() {
        // Falls back to "de" while no database exists, for example before the first InitTask has
        // installed one.
        String lang = "de";

        if (StorageManager.INSTANCE.hasDatabase()) {
            lang = StorageManager.INSTANCE.getLanguage();
        }

        return lang;
    }

    /**
     * Start necessary services.
     */
    public static void startAppServices() {
        AppStarter appStarter = new AppStarter();
        appStarter.start(EyeGuideCFApp.getInstance());
    }

    /**
     * Uses the same condition as installContent, so true means the next init would extract at
     * least one archive. Example: no stored preference gives 0, and a bundled version of 5 returns
     * true.
     */
    public static boolean isUpdateNeeded() {
        for (ContentKind kind : ContentKind.values()) {
            // UNDEFINED is skipped because kindDir returns null for it.
            if (kind == ContentKind.UNDEFINED) {
                continue;
            }
            long localVersion = getStoredVersion(kind);
            long packedVersion = getBundledVersion(kind);

            if (packedVersion > localVersion || !kindDir(kind).exists()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Stays non-null from startUpdate until the success or failure notification, which includes
     * the CleanupTask phase.
     */
    public synchronized boolean isUpdateRunning() {
        return updateTask != null;
    }

    /**
     * Only clears the flag. A running InitTask keeps going, and its completion still notifies the
     * registered listeners.
     */
    public void markUninitialized() {
        initialized = false;
    }

    /**
     * Compares the stored preference version with the bundled resource version and extracts the
     * asset zip into kindDir/<bundled version>. Example: stored 3 and bundled 5 extracts into
     * pics/5, records 5, then clears pics/3. If both are 5 but the directory is missing, it
     * extracts into pics/5 and skips the clearing step.
     */
    private static void installContent(ContentKind kind, String assetArchive) throws IOException {
        long verLocal = getStoredVersion(kind);
        long verPacked = getBundledVersion(kind);

        // If we don't have the expected version (missing or outdated), install it.
        if (verPacked > verLocal || !kindDir(kind).exists()) {
            EyeGuideCFApp Controller = EyeGuideCFApp.getInstance();
            // In press mode this sets switchToPressVersion, which makes UpdateTask unpack into
            // "<version>p" directories until registerDownloads renames them and resets the flag.
            String isPressVersion = Controller.getStringPrefOrDefault("pressVersion", "false");
            if (isPressVersion.equals("true")) {
                Controller.putStringPref("switchToPressVersion", "true");
            }

            File targetDir = new File(kindDir(kind), Long.toString(verPacked));
            targetDir.mkdirs();
            Controller.extractAssetZip(assetArchive, targetDir);

            // The version is recorded only after extractAssetZip returns. If extraction throws,
            // the old stored version stays, and the next init tries again.
            storeVersion(kind, verPacked);

            // If archive and installed version differ, try to clean up old version.
            if (verLocal != verPacked) {
                // With no stored preference, verLocal is 0, so the directory cleared is kindDir/0.
                StorageManager.INSTANCE.clearDirectory(new File(kindDir(kind), Long.toString(verLocal)));
            }
        }
    }

    /**
     * Maps package and asset names to kinds; any other name gives UNDEFINED, which the update and
     * install loops skip.
     */
    public static ContentKind kindFromName(String name) {
        ContentKind kind;

        if (name.equals("data")) {
            kind = ContentKind.DATABASE;
        } else if (name.equals("pics")) {
            kind = ContentKind.PICTURES;
        } else if (name.equals("web")) {
            kind = ContentKind.WEB;
        } else {
            kind = ContentKind.UNDEFINED;
        }

        return kind;
    }

    public static long getStoredVersion(ContentKind kind) {
        String value = EyeGuideCFApp.getInstance().getStringPrefOrDefault(kindKey(kind, false), null);

        // A missing preference counts as version 0, so any positive bundled or downloaded version
        // counts as newer.
        return value != null ? Long.parseLong(value) : 0;
    }

    /**
     * Bundled versions come from string resources and must parse as longs; UNDEFINED reports 0.
     */
    public static long getBundledVersion(ContentKind kind) {
        switch (kind) {
            case DATABASE:
                return Long.parseLong(EyeGuideCFApp.getInstance().getString(R.string.app_initial_db_ver));
            case PICTURES:
                return Long.parseLong(EyeGuideCFApp.getInstance().getString(R.string.app_initial_pics_ver));
            case WEB:
                return Long.parseLong(EyeGuideCFApp.getInstance().getString(R.string.app_initial_web_ver));
            default:
                return 0;
        }
    }

    /**
     * The value is saved as a decimal string under kindKey(kind, false); for example, DATABASE 12
     * is saved as "data" = "12".
     */
    private static void storeVersion(ContentKind kind, long version) {
        EyeGuideCFApp appInstance = EyeGuideCFApp.getInstance();
        appInstance.putStringPref(kindKey(kind, false), Long.toString(version));
    }

    /**
     * Upload files from the log directory.
     */
    public void sendCrashReport(String url) {
        // When no URL is given, reads crashreport_url from urlconfig.plist. It then uploads the
        // internal log directory tagged "alt" and the external one tagged "int". Any exception
        // ends the remaining uploads and is not passed to the caller.
        try {
            if (url == null) {
                File plistFile = StorageManager.INSTANCE.getOrCreateFile("urlconfig.plist", false, false);

                Preferences prefs = new Preferences();
                prefs.parse(StorageManager.INSTANCE.readText(plistFile), true);

                url = prefs.getString("crashreport_url");
            }

            if (url != null) {
                uploadFiles(url, StorageManager.INSTANCE.getLogDir(), "alt");
                uploadFiles(url, StorageManager.INSTANCE.getExternalLogDir(), "int");
            }
        } catch (Exception dropException) {
        }
    }

    /**
     * With includeLanguage the default locale's language is appended, for example "pics_en".
     * UNDEFINED gives "" or "_en".
     */
    public static String kindKey(ContentKind kind, boolean includeLanguage) {
        String prefKey;

        switch (kind) {
            case DATABASE:
                prefKey = "data";
                break;
            case PICTURES:
                prefKey = "pics";
                break;
            case WEB:
                prefKey = "web";
                break;
            case UNDEFINED:
            default:
                prefKey = "";
        }

        if (includeLanguage) {
            prefKey = prefKey + "_" + Locale.getDefault().getLanguage();
        }

        return prefKey;
    }

    /**
     * Canonical paths resolve ".." and symbolic links. Appending the separator means base /x/web
     * does not match /x/webx/a, and base itself is not counted as inside. A null base (the
     * UNDEFINED kind) or an IOException gives false.
     */
    private static boolean isInside(File base, File file) {
        if (base == null) {
            return false;
        }
        try {
            return file.getCanonicalPath().startsWith(base.getCanonicalPath() + File.separator);
        } catch (IOException ex) {
            return false;
        }
    }

    /**
     * Returns null for UNDEFINED. new File(null, name) still works, and isInside rejects a null
     * base, so unskipped UNDEFINED items lead to no directory operations.
     */
    public static File kindDir(ContentKind kind) {
        switch (kind) {
            case DATABASE:
                return StorageManager.INSTANCE.getDataDir();
            case PICTURES:
                return StorageManager.INSTANCE.getPicsDir();
            case WEB:
                return StorageManager.INSTANCE.getWebRootDir();
            default:
                return null;
        }
    }

    /**
     * When init has already been requested, the listener is called right away, on the caller's
     * thread and with initLock held, if no task is pending. Otherwise it is queued for the pending
     * notification. When init has not been requested, the listener is registered and an InitTask
     * starts unless one already exists.
     */
    public void addInitListener(PackCallback.FailureCallback listener) {
        initLock.lock();

        if (initialized) {
            AppLogger.logInfo("already initialized");
            if (listener != null) {
                if (initTask == null || initTask.getStatus() == AsyncTask.Status.FINISHED) {
                    listener.onInitComplete();
                } else {
                    initListeners.add(listener);
                }
            }
        } else {
            AppLogger.logInfo("starting InitTask");
            if (listener != null) {
                initListeners.add(listener);
            }
            initialized = true;

            if (initTask == null) {
                initTask = new InitTask();
                executeSerially(initTask);
            }
        }

        initLock.unlock();
    }

    /**
     * Joins a running check or starts a new one, so each call made after a check completes
     * triggers a fresh package fetch.
     */
    public void addCheckListener(PackCallback.ListCallback listener) {
        checkLock.lock();
        if (listener != null) {
            checkListeners.add(listener);
        }

        if (checkTask == null) {
            checkTask = new CheckTask();
            executeSerially(checkTask);
        }
        checkLock.unlock();
    }

    /**
     * Joins a running version check or starts one; a null listener still triggers the check.
     */
    public void addVersionListener(PackCallback.BooleanCallback listener) {
        versionLock.lock();
        if (listener != null) {
            versionListeners.add(listener);
        }

        if (versionTask == null) {
            versionTask = new VersionCheckTask();
            executeSerially(versionTask);
        }
        versionLock.unlock();
    }

    /**
     * Attaches the listener only while an update is in flight and reports whether it did. Callers
     * can't start an update through this method.
     */
    public boolean addUpdateListener(PackCallback.ExceptionCallback listener) {
        updateLock.lock();
        boolean updating;

        if (updateTask != null) {
            updateListeners.add(listener);
            updating = true;
        } else {
            updating = false;
        }
        updateLock.unlock();

        return updating;
    }

    /**
     * When no update is running, this prepares the app, broadcasts the activity shutdown, closes
     * FeatureFlags and queues the UpdateTask. When an update is already running, the listener
     * joins it and the given items are ignored.
     */
    public void startUpdate(PackCallback.ExceptionCallback listener, List<ContentItem> items) {
        updateLock.lock();

        if (listener != null) {
            updateListeners.add(listener);
        }

        if (updateTask == null) {
            EyeGuideCFApp.getInstance().prepareForUpdate();

            // Stop / shut down EyeGuideCFActivity.
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(EyeGuideCFApp.getInstance().getApplicationContext());

            // LocalBroadcastManager delivers this action only to receivers registered in the same
            // process.
            Intent intent = new Intent("EYEGUIDECFACTIVITY_SHUTDOWN");
            localBroadcastManager.sendBroadcast(intent);

            FeatureFlags.INSTANCE.close();
            updateTask = new UpdateTask(items);

            executeSerially(updateTask);
        }
        updateLock.unlock();
    }

    /**
     * One object may implement several callback types, so it is removed from all four sets, each
     * changed only under its own lock.
     */
    public void removeListener(PackCallback listener) {
        initLock.lock();
        initListeners.remove(listener);
        initLock.unlock();

        checkLock.lock();
        checkListeners.remove(listener);
        checkLock.unlock();

        versionLock.lock();
        versionListeners.remove(listener);
        versionLock.unlock();

        updateLock.lock();
        updateListeners.remove(listener);
        updateLock.unlock();
    }

    /**
     * SERIAL_EXECUTOR runs tasks one at a time in submission order across the process. An
     * UpdateTask queued during an InitTask starts after it, and CleanupTask queues behind whatever
     * is already waiting.
     */
    protected final void executeSerially(AsyncTask task, Object... args) {
        task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, args);
    }

    /**
     * Each file's text is posted to the URL, with $(NAME) replaced by the encoded file name, the
     * text length and the tag. Example: "crash 1.txt" with 42 characters and tag "alt" becomes
     * "crash+1.txt_42_alt". A missing directory makes listFiles return null, and the method
     * returns without uploading.
     */
    private void uploadFiles(String url, File fileDir, String tag) throws IOException {
        File[] listFiles = fileDir.listFiles();

        if (listFiles == null) {
            return;
        }

        for (File curFile : listFiles) {
            // Files with this name prefix are neither uploaded nor deleted.
            if (curFile.getName().startsWith(".compactdisk_extended_attributes")) {
                continue;
            }

            String log = StorageManager.INSTANCE.readText(curFile);

            String uploadUrl = url.replace("$(NAME)", URLEncoder.encode(curFile.getName(), "UTF-8") +
                    "_" + log.length() + "_" + tag);

            StringBuffer response = new StringBuffer();
            int status = HttpClient.post(uploadUrl, log.getBytes(),
                    "application/octet-stream", response);
            // Only files the server accepted with status 200 are deleted; the rest are tried again
            // on the next call.
            if (status == 200) {
                curFile.delete();
            }
        }
    }

    /**
     * Uploads pending logs, then asks the server for the newest version code of this app. The
     * background result is a Boolean, null when the response was cancelled, or the Exception that
     * stopped it.
     */
    private final class VersionCheckTask extends AsyncTask<Object, Integer, Object> {

        protected Object doInBackground(Object... arguments) {
            boolean updateAvailable = false;
            StringBuffer receivedString = new StringBuffer();

            try {
                sendCrashReports();

                PackageManager pm = EyeGuideCFApp.getInstance().getPackageManager();
                String packageName = EyeGuideCFApp.getInstance().getApplicationContext().getPackageName();
                PackageInfo currentPackageInfo = pm.getPackageInfo(packageName, 0);

                // The placeholders become the app key prefix and the installed versionCode; for
                // example, prefix "abc" and versionCode 17 give "...?name=abc&appversion=17".
                String url = UriFactory.packUrl("getAndroidAppVersion.php?name=$(APP_NAME)&appversion=$(VER)");
                url = url.replace("$(APP_NAME)", EyeGuideCFApp.getInstance().appKeyPrefix);
                url = url.replace("$(VER)", Integer.toString(currentPackageInfo.versionCode));

                HttpResponse httpResponse = HttpClient.get(url, receivedString, false);
                int status = httpResponse.getStatusCode();

                // A status other than 200 is not an error here and reports false.
                if (status == 200) {
                    String response = receivedString.toString();

                    if (httpResponse.isCancelled()) {
                        return null;
                    }

                    // The body must be a plain integer apart from line breaks; anything else
                    // throws NumberFormatException, which reaches listeners through onVersionError.
                    int newVerCode = Integer.parseInt(response.replace("\n", ""));

                    //check if we've got a new version
                    if (newVerCode > currentPackageInfo.versionCode) {
                        // Example: the body "18\n" parses to 18, which is above an installed
                        // versionCode of 17 and sets true; a body of 17 leaves false.
                        updateAvailable = true;
                    }
                }

            } catch (Exception e) {
                return e;
            }
            return updateAvailable;
        }

        /**
         * A cancelled response (null) is reported to listeners as false, not as an error.
         */
        protected void onPostExecute(Object o) {
            if (o == null || o instanceof Boolean) {
                notifyVersionResult(o != null && (boolean) o);
            } else if (o instanceof Exception) {
                notifyVersionFailed((Exception) o);
            }
        }

        /**
         * Clearing versionTask lets the next addVersionListener start a fresh check.
         */
        private void notifyVersionResult(boolean updateAvailable) {
            versionTask = null;
            versionLock.lock();

            for (final PackCallback.BooleanCallback listener : versionListeners) {
                listener.onResult(updateAvailable);
            }
            versionLock.unlock();
        }

        private void notifyVersionFailed(Exception e) {
            versionTask = null;
            versionLock.lock();

            for (final PackCallback.BooleanCallback listener : versionListeners) {
                listener.onVersionError(e);
            }
            versionLock.unlock();
        }
    }

    /**
     * Uploads pending logs, then fetches the available content packages from PackManager. The
     * background result is the package list or the Exception that stopped it.
     */
    private final class CheckTask extends AsyncTask<Object, Integer, Object> {

        protected Object doInBackground(Object... arguments) {
            try {
                sendCrashReports();

                return PackManager.getInstance().fetchPackages();
            } catch (Exception ex) {
                return ex;
            }
        }

        protected void onPostExecute(Object o) {
            if (o != null && o instanceof Exception) {
                notifyCheckFailed((Exception) o);
            } else {
                List<ContentItem> items = (List<ContentItem>) o;
                // A null or empty list is reported as the date "" with null packages.
                if (items != null && items.size() > 0) {
                    // Only the first item's date is passed on.
                    notifyCheckSucceeded(items.get(0).getDate(), items);
                } else {
                    notifyCheckSucceeded("", null);
                }
            }
        }

        /**
         * checkTask is cleared before the loop, so the next addCheckListener starts a new fetch.
         */
        private void notifyCheckSucceeded(final String date, final List<ContentItem> packages) {
            checkLock.lock();
            checkTask = null;

            for (final PackCallback.ListCallback listener : checkListeners) {
                listener.onResult(date, packages);
            }

            checkLock.unlock();
        }

        private void notifyCheckFailed(final Exception ex) {
            checkLock.lock();
            checkTask = null;

            for (final PackCallback.ListCallback listener : checkListeners) {
                listener.onCheckError(ex);
            }
            checkLock.unlock();
        }
    }

    /**
     * Installs bundled content on first use or after an app upgrade, reporting progress as it
     * goes. Then, on the main thread, it refreshes app state and starts services before notifying
     * listeners.
     */
    private final class InitTask extends AsyncTask<Object, Integer, Object> {

        /**
         * One step per ContentKind value, plus one. If ContentKind had four values, stepCount
         * would be 5 and stepSize 20, and the six runInitStep calls would publish 0, 20, 40, 60,
         * 80 and 100.
         */
        private final int stepCount = 2 + ContentKind.values().length - 1;
        private final int stepSize = 100 / stepCount;

        PackStage stage = PackStage.INIT;

        /**
         * The order matters: versions are reset when storage is empty before the three install
         * calls compare stored and bundled versions. Logs are uploaded after all content is in
         * place.
         */
        protected Object doInBackground(Object... arguments) {
            try {
                AppLogger.logInfo("InitTask::doInBackground");

                int progress = 0;

                progress = runInitStep(progress);
                // Resetting the stored versions to 0 when storage has no files makes
                // installContent treat each kind as missing, even with stale preferences left
                // over.
                applyDefaults();
                createNoMediaFile();

                progress = runInitStep(progress);
                DataUpdater.prepareDatabase();
                progress = runInitStep(progress);
                initPictures();
                progress = runInitStep(progress);
                initWeb();

                progress = runInitStep(progress);
                sendCrashReports();
                progress = runInitStep(progress);
                AppLogger.logInfo("InitTask::doInBackground done");

                return null;
            } catch (Exception ex) {
                // Failures other than a full disk are logged, and the log files are uploaded to
                // the startup dump address. Errors during that upload are ignored, so the original
                // exception is still returned.
                if (!AppLogger.isDiskFull(ex)) {
                    try {
                        AppLogger.logErrorFor(InitTask.class, ex);
                        // uploadFiles fills $(NAME), giving for example
                        // "name=log.txt_42_altstartup_".
                        String url = UriFactory.packUrl("getDumps.php?name=$(NAME)startup_");

                        sendCrashReport(url);
                    } catch (Exception ignore) {
                    }
                }

                return ex;
            }
        }

        /**
         * On success the app state is refreshed first. Services start and listeners hear of
         * success only if that refresh does not throw.
         */
        protected void onPostExecute(Object o) {
            if (o != null && o instanceof Exception) {
                notifyInitFailed((Exception) o);
            } else {
                try {
                    refreshAfterUpdate();
                } catch (Throwable ex) {
                    // Known storage problems are not logged.
                    if (!AppLogger.isDiskFull(ex) && !AppLogger.isExpandStorageError(ex)) {
                        // Full-disk and expand-storage errors are reported to listeners but not
                        // logged.
                        AppLogger.logErrorFor(DataUpdater.class, ex);
                    }
                    notifyInitFailed(ex);
                    return;
                }
                startAppServices();
                notifyInitSucceeded();
            }
        }

        /**
         * Publishes the value reached before the step and returns it plus stepSize for the next
         * call.
         */
        int runInitStep(int progress) {
            publishInitProgress(progress);

            return progress + stepSize;
        }

        private void notifyInitSucceeded() {
            initLock.lock();
            initTask = null;

            for (final PackCallback.FailureCallback listener : initListeners) {
                listener.onInitComplete();
            }
            initLock.unlock();
        }

        /**
         * Resetting initialized here lets the next addInitListener start a new InitTask.
         */
        private void notifyInitFailed(final Throwable ex) {
            initLock.lock();
            initTask = null;
            initialized = false;

            for (final PackCallback.FailureCallback listener : initListeners) {
                listener.onError(ex);
            }
            initLock.unlock();
        }

        /**
         * Runs on the background thread and publishes once if any listener reports itself running;
         * with none running, no progress is sent.
         */
        private void publishInitProgress(final int percent) {
            initLock.lock();

            for (final PackCallback.FailureCallback listener : initListeners) {
                if (listener.isRunning()) {
                    this.publishProgress(percent);
                    break;
                }
            }

            initLock.unlock();
        }

        /**
         * Runs on the main thread and passes stepCount as the total and the percentage as the
         * current value to every listener, running or not.
         */
        @Override
        protected void onProgressUpdate(Integer... arguments) {
            initLock.lock();

            for (final PackCallback.FailureCallback listener : initListeners) {
                listener.onProgress(null, PackStage.INIT, stepCount, arguments[0]);
            }
            initLock.unlock();
        }

        void applyDefaults() {
            if (!StorageManager.INSTANCE.hasFiles()) {
                storeVersion(ContentKind.DATABASE, 0);
                storeVersion(ContentKind.PICTURES, 0);
                storeVersion(ContentKind.WEB, 0);
            }
        }
    }

    /**
     * Downloads and applies a list of content packages in the background. On success,
     * onPostExecute records the new versions and queues a CleanupTask, and listeners are notified
     * only when that cleanup ends.
     */
    final class UpdateTask extends AsyncTask<Object, Integer, Object> {
        final List<ContentItem> items;
        /**
         * The item being processed; progress callbacks report it, including those from
         * CleanupTask.
         */
        ContentItem currentItem;
        /**
         * Set just before the SQL scripts run and used to log their duration.
         */
        long startTime;

        public UpdateTask(List<ContentItem> items) {
            this.items = items;
            startTime = 0;
        }

        /**
         * @return File objects of the old items which need to be removed.
         */
        private ArrayList<File> registerDownloads(List<ContentItem> items) {
            // Decide which versions to remove and set new version prefs.
            boolean hasPictures = false;
            // Runs on the main thread after every item was applied. The stored version is read
            // before storeVersion overwrites it, so the cleanup targets the previous directory;
            // for example, stored pics 5 and item "7" schedule pics/5 and then store 7.
            ArrayList<File> cleanups = new ArrayList<>();

            for (ContentItem item : items) {
                ContentKind kind = kindFromName(item.getPackageName());
                if (kind == ContentKind.UNDEFINED) {
                    continue;
                }
                // The old version directory and the downloaded archive are both scheduled for
                // deletion by CleanupTask.
                cleanups.add(new File(kindDir(kind), Long.toString(getStoredVersion(kind))));
                File updateDir = StorageManager.INSTANCE.getUpdateDir();
                File updateFile = new File(updateDir, item.getFileName());
                if (isInside(updateDir, updateFile)) {
                    cleanups.add(updateFile);
                }

                storeVersion(kind, Long.parseLong(item.getVersion()));

                if (kind == ContentKind.PICTURES) {
                    hasPictures = true;
                }
            }

            // In press mode, items were unpacked into "<version>p". Each such directory is renamed
            // to "<version>" and the flag is reset, so later updates use plain names.
            if (isPressVersion()) {
                for (ContentItem item : items) {
                    ContentKind kind = kindFromName(item.getPackageName());
                    File file = new File(kindDir(kind), item.getVersion() + (isPressVersion() ? "p" : ""));
                    File target = new File(kindDir(kind), item.getVersion());
                    if (isInside(kindDir(kind), file) && isInside(kindDir(kind), target)) {
                        // The rename happens only when both paths stay inside the kind directory;
                        // UNDEFINED items fail this check through their null base.
                        file.renameTo(target);
                    }
                }
                EyeGuideCFApp c = EyeGuideCFApp.getInstance();
                c.putStringPref("switchToPressVersion", "false");
            }

            if (hasPictures) {
                // Clear the image cache if updating pictures.
                EyeGuideCFApp.getInstance().getImageCache().clear();
            }

            return cleanups;
        }

        /**
         * For each defined item: download into the update directory, seed a new version directory
         * from the current one, and unzip the archive over it. For the database, SQL scripts then
         * run. Stored versions change only later in registerDownloads, so a failure here leaves
         * the previous versions recorded.
         */
        protected Object doInBackground(Object... arguments) {
            try {
                // Each item is downloaded first and then applied to the installation.
                for (ContentItem i : items) {
                    ContentKind kind = kindFromName(i.getPackageName());

                    if (kind == ContentKind.UNDEFINED) {
                        continue;
                    }
                    currentItem = i;
                    File packedFile = downloadItem(i);

                    // Reports the start of the update stage for this item with a single value of
                    // 0.
                    publishUpdateProgress(0);

                    // The current version's files are copied into the new directory first, then
                    // the archive's entries are extracted on top.
                    File unpackedDir = applyDownload(i, kind);
                    StorageManager.INSTANCE.unzipFile(packedFile, unpackedDir);

                    if (kind == ContentKind.DATABASE) {
                        startTime = System.currentTimeMillis();
                        applySqlScripts(unpackedDir);
                        // Integer division gives whole seconds; for example, 2500 ms logs "2".
                        String duration = Long.toString((System.currentTimeMillis() - startTime) / 1000);
                        AppLogger.logSourced(UpdateTask.class, "Update end, duration: " + duration);
                    }
                }
            } catch (Exception e) {
                String msg = e.toString();
                AppLogger.logSourced(UpdateTask.class, "Update failed: " + msg);
                try {
                    // Removes the new version directories and archives of every item, including
                    // those already applied, and logs any failure so the original exception is
                    // still returned.
                    cleanUpArtifacts(items);
                } catch (Exception ex) {
                    AppLogger.logErrorFor(UpdateTask.class, ex);
                }
                return e;
            }

            return items;
        }

        /**
         * On failure the app state is still reloaded before listeners hear of the error. On
         * success, versions are recorded and the cleanup is queued.
         */
        protected void onPostExecute(Object o) {
            if (o instanceof Exception) {
                try {
                    refreshAfterUpdate();
                } catch (Exception ex) {
                    AppLogger.logErrorFor(DataUpdater.class, ex);
                }
                notifyUpdateFailed((Exception) o);
            } else {
                ArrayList<File> cleanups = registerDownloads((List<ContentItem>) o);
                executeSerially(new CleanupTask(cleanups));
            }
        }

        /**
         * Clearing updateTask makes isUpdateRunning false and lets a later startUpdate begin a new
         * update.
         */
        private void notifyUpdateSucceeded() {
            updateTask = null;

            updateLock.lock();

            for (final PackCallback.ExceptionCallback listener : updateListeners) {
                listener.onComplete();
            }
            updateLock.unlock();
        }

        private void notifyUpdateFailed(final Exception error) {
            updateTask = null;

            updateLock.lock();

            for (final PackCallback.ExceptionCallback listener : updateListeners) {
                listener.onError(error);
            }
            updateLock.unlock();
        }

        /**
         * The archive name comes from the item. A name that resolves outside the update directory,
         * such as "../x.zip", throws IOException and aborts the whole update.
         */
        private File downloadItem(ContentItem item) throws Exception {
            File updateDir = StorageManager.INSTANCE.getUpdateDir();
            File packedFile = new File(updateDir, item.getFileName());
            if (!isInside(updateDir, packedFile)) {
                throw new IOException("Invalid package file name: " + item.getFileName());
            }
            PackManager.getInstance().downloadPackage(item, packedFile, new DownloadProgressListener(this));
            return packedFile;
        }

        /**
         * Creates the target directory "<version>", or "<version>p" in press mode, and copies the
         * current version's directory into it. Example: stored 5 and item "6" copy pics/5 into
         * pics/6. A version that leaves the kind directory throws IllegalArgumentException.
         */
        private File applyDownload(ContentItem item, ContentKind kind) {
            File unpackedDir = new File(kindDir(kind), item.getVersion() + (isPressVersion() ? "p" : ""));
            if (!isInside(kindDir(kind), unpackedDir)) {
                throw new IllegalArgumentException("Invalid package version: " + item.getVersion());
            }
            File oldUnpackedDir = new File(kindDir(kind), Long.toString(getStoredVersion(kind)));

            StorageManager.INSTANCE.copyDirectory(oldUnpackedDir, unpackedDir, true);

            return unpackedDir;
        }

        /**
         * Reads switchToPressVersion, which installContent sets and registerDownloads resets.
         */
        private boolean isPressVersion() {
            EyeGuideCFApp Controller = EyeGuideCFApp.getInstance();
            return Controller.getStringPrefOrDefault("switchToPressVersion", "false").equals("true");
        }

        /**
         * Walks the unpacked tree breadth-first, using the list as a queue that grows while the
         * index moves forward.
         */
        private void applySqlScripts(File base) {
            ArrayList<File> files = new ArrayList<>();
            files.add(base);

            for (int i = 0; i < files.size(); ++i) {
                for (File f : files.get(i).listFiles()) {
                    if (f.isDirectory()) {
                        files.add(f);
                    } else if (f.getName().equals("update.sql")) {
                        // An update.sql runs only against an eyec.bin in the same directory and is
                        // deleted afterwards. A script without a database beside it is left in
                        // place.
                        File db = new File(files.get(i), "eyec.bin");

                        if (db.exists()) {
                            FeatureFlags.INSTANCE.executeScript(db.getPath(), f.getPath());
                            f.delete();
                        }
                    }
                }
            }
        }

        /**
         * Collects, for every item, its "<version>" directory and its downloaded archive, each
         * only if it stays inside its base directory. The first failed deletion stops the
         * remaining ones and is logged.
         */
        private void cleanUpArtifacts(List<ContentItem> items) {
            ArrayList<File> notNeeded = new ArrayList<>();

            for (ContentItem i : items) {
                ContentKind kind = kindFromName(i.getPackageName());

                File versionDir = new File(kindDir(kind), i.getVersion());
                if (isInside(kindDir(kind), versionDir)) {
                    notNeeded.add(versionDir);
                }
                File updateDir = StorageManager.INSTANCE.getUpdateDir();
                File updateFile = new File(updateDir, i.getFileName());
                if (isInside(updateDir, updateFile)) {
                    notNeeded.add(updateFile);
                }
            }

            try {
                for (File file : notNeeded) {
                    if (!file.isDirectory()) {
                        file.delete();
                    } else {
                        StorageManager.INSTANCE.clearDirectory(file, true);
                    }
                }
            } catch (Exception ex) {
                AppLogger.logErrorFor(UpdateTask.class,
                        new Exception("Failed to clean up updates artifacts", ex));
            }
        }

        /**
         * Sends two values, total and then current, which onProgressUpdate treats as download
         * progress. Progress is sent only if some listener reports itself running.
         */
        void publishDownloadProgress(final int current, final int total) {
            updateLock.lock();

            for (final PackCallback.ExceptionCallback listener : updateListeners) {
                if (listener.isRunning()) {
                    this.publishProgress(total, current);
                    break;
                }
            }
            updateLock.unlock();
        }

        /**
         * A single value marks update-stage progress.
         */
        private void publishUpdateProgress(final int total) {
            updateLock.lock();

            for (final PackCallback.ExceptionCallback listener : updateListeners) {
                if (listener.isRunning()) {
                    this.publishProgress(total);
                    break;
                }
            }
            updateLock.unlock();
        }

        /**
         * Runs on the main thread and picks the stage from the argument count: two values mean
         * DOWNLOAD with total and current, one value means UPDATE.
         */
        @Override
        protected void onProgressUpdate(Integer... arguments) {
            updateLock.lock();

            for (final PackCallback.ExceptionCallback listener : updateListeners) {
                if (arguments.length > 1) {
                    // Download progress.
                    listener.onProgress(currentItem, PackStage.DOWNLOAD, arguments[0], arguments[1]);
                } else {
                    // Update progress.
                    listener.onProgress(currentItem, PackStage.UPDATE, 0, arguments[0]);
                }
            }
            updateLock.unlock();
        }

        /**
         * Runs on the serial executor after its UpdateTask has finished and deletes the old
         * version directories and downloaded archives. Afterwards it reloads the app state and
         * sends the update's final notification.
         */
        private final class CleanupTask extends AsyncTask<Object, Integer, Object> {
            ArrayList<File> files;

            public CleanupTask(ArrayList<File> files) {
                this.files = files;
            }

            /**
             * A failed deletion stops the rest but only gets logged; the result is still null, so
             * the update counts as successful.
             */
            protected Object doInBackground(Object... arguments) {
                try {
                    publishCleanupProgress(0);
                    for (File file : files) {
                        if (!file.isDirectory()) {
                            file.delete();
                        } else {
                            StorageManager.INSTANCE.clearDirectory(file, true);
                        }
                    }
                } catch (Exception ex) {
                    AppLogger.logErrorFor(UpdateTask.class,
                            new Exception("Failed to clean up updates artifacts", ex));
                }

                return null;
            }

            /**
             * If the refresh throws, listeners get onError even though the new versions are
             * already recorded.
             */
            protected void onPostExecute(Object o) {
                try {
                    refreshAfterUpdate();
                } catch (Exception ex) {
                    AppLogger.logErrorFor(DataUpdater.class, ex);
                    notifyUpdateFailed(ex);
                    return;
                }
                notifyUpdateSucceeded();
            }

            /**
             * currentItem belongs to the enclosing UpdateTask and holds the last item it
             * processed.
             */
            @Override
            protected void onProgressUpdate(Integer... arguments) {
                updateLock.lock();

                for (final PackCallback.ExceptionCallback listener : updateListeners) {
                    listener.onProgress(currentItem, PackStage.CLEANUP, 0, arguments[0]);
                }
                updateLock.unlock();
            }

            /**
             * Publishes one value for the CLEANUP stage only if some listener reports itself
             * running.
             */
            private void publishCleanupProgress(final int total) {
                updateLock.lock();

                for (final PackCallback.ExceptionCallback listener : updateListeners) {
                    if (listener.isRunning()) {
                        this.publishProgress(total);
                        break;
                    }
                }
                updateLock.unlock();
            }
        }
    }
}
