/*
 * Holds process-wide app state: on start it registers itself as the static instance, installs a
 * logging uncaught-exception handler, copies URI host names from string resources, opens the
 * preferences file, fixes a storage location and creates an image cache and typefaces. Later,
 * loadConfigs reads plist files through StorageManager into config objects that supply update
 * URLs, the web tours template and feature switches. checkAvailableContent counts rows per content
 * table to set the availability flags. Typed preference helpers wrap one SharedPreferences file,
 * and applyUriParameters lets a URI query override update URLs and kiosk settings or wipe stored
 * state.
 */
package de.teldatix.android.eyeguidecf;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.Toast;

import de.teldatix.android.eyeguidecf.activities.EgcfFragmentActivity;
import de.teldatix.android.eyeguidecf.beacon.EgBeaconManager;
import de.teldatix.android.eyeguidecf.content.ContentKind;
import de.teldatix.android.eyeguidecf.content.DataUpdater;
import de.teldatix.android.eyeguidecf.content.TimedNotificationManager;
import de.teldatix.android.eyeguidecf.data.db.sql.Database;
import de.teldatix.android.eyeguidecf.data.db.sql.SqlBuilder;
import de.teldatix.android.eyeguidecf.brands.Brand;
import de.teldatix.android.eyeguidecf.jobs.Job;
import de.teldatix.android.eyeguidecf.core.data.model.license.LicenseEntry;
import de.teldatix.android.eyeguidecf.data.loader.entity.person.Person;
import de.teldatix.android.eyeguidecf.data.db.model.press.PressInfosEntity;
import de.teldatix.android.eyeguidecf.model.db.entity.product.Product;
import de.teldatix.android.eyeguidecf.data.db.model.rating.RatingsEntity;
import de.teldatix.android.eyeguidecf.resource.Resource;
import de.teldatix.android.eyeguidecf.g.d.b.query.Stand;
import de.teldatix.android.eyeguidecf.data.db.content.talks.Talk;
import de.teldatix.android.eyeguidecf.g.d.b.vehicle.Vehicle;
import de.teldatix.android.eyeguidecf.image.ImageCache;
import de.teldatix.android.eyeguidecf.ewes.R;
import de.teldatix.android.eyeguidecf.util.AnalyticsTracker;
import de.teldatix.android.eyeguidecf.util.DateUtils;
import de.teldatix.android.eyeguidecf.util.FontUtils;
import de.teldatix.android.eyeguidecf.util.Preferences;
import de.teldatix.android.eyeguidecf.util.ReceiverServiceHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Set;
import java.util.zip.ZipException;

/**
 * Raw types are suppressed because hasContent takes a plain Class. One instance per process,
 * reached through getInstance once onCreate has run.
 */
@SuppressWarnings("rawtypes")
public final class EyeGuideCFApp extends androidx.multidex.MultiDexApplication {

  /**
   * Assigned in onCreate; getInstance returns null before that.
   */
  private static EyeGuideCFApp instance;

  /**
   * Action names compared by other code; unlike the final ones below, these two can be reassigned
   * at runtime.
   */
  public String matchmakingAction = "matchmaking";
  public String chatAction = "chat";
  public final String exportCalendarAction = "exportCalendar";
  public final String feedbackAction = "feedback";
  public final String mainMenuAction = "main_menu";
  public final String introAction = "intro";
  public final String votingAction = "voting";

  /**
   * All host fields stay null until onCreate reads them from string resources.
   */
  public String jobsHost;
  public String licensesHost;
  public String personHost;
  public String companiesHost;
  public String childrenHost;
  public String examinationsHost;
  public String abstractsHost;
  public String dbSearchHost;
  public String notesHost;
  public String webviewHost;
  public String webDataHost;
  public String browserHost;
  public String wifiHost;
  public String linkedinAuthHost;
  public String myBookfairAuthHost;
  public String vmpSyncAuthHost;
  public String vmpAttendeeProfileAuthHost;
  public String favoritesHost;
  public String favoritesSyncHost;
  public String arViewHost;
  public String rssReaderHost;
  public String catStartHost;
  public String handshakeHost;
  public String dbScanHost;
  public String picsHost;
  public String imageHost;
  public String settingsHost;
  public String overviewHost;
  public String calendarHost;
  public String favCalendarHost;
  public String brandHost;
  public String infoHost;
  public String switchTabHost;
  public String favExportHost;
  public String fullscreenHost;
  public String singlePaneHost;
  public String splitViewHost;

  /**
   * Both values are computed in onCreate by the private helpers near the end of the class.
   */
  public String updateHost;
  public String encodedKey;

  /**
   * Scheme of the app's internal URIs, read from resources in onCreate.
   */
  public String uriSchema;
  public String themesHost;
  public String themesCompaniesHost;
  public String themesTalksHost;
  public String themesProductsHost;
  public String themesVehiclesHost;
  public String themesJobsHost;
  public String talksHost;
  public String companyAppointmentHost;
  public String hallHost;
  public String productsHost;
  public String vehiclesHost;

  /**
   * Key under which the chosen StorageLocation's ordinal is stored.
   */
  private static final String STORAGE_LOCATION_KEY = "storageLocation";

  /**
   * Created in initAppConfig; isConfigLoaded also asks it whether an update is running.
   */
  private DataUpdater contentManager;

  /**
   * Opened in initAppConfig under the package name plus "_prefs"; every pref helper below needs it
   * set first.
   */
  private SharedPreferences prefs;

  /**
   * Sized to a tenth of the maximum heap when created.
   */
  private ImageCache imageCache;
  /**
   * The first three are set by loadConfigs and are null when their file is missing; beaconPlist is
   * loaded lazily by getBeaconConfig.
   */
  private Preferences configPlist;
  private Preferences pushPlist;
  private Preferences beaconPlist; // BLE beacons
  private Preferences cachedPlist;
  private Preferences urlConfigPlist;
  private Preferences uiCustomPlist;

  /**
   * Receiver handed in by an activity through setFragmentActivityCallback.
   */
  private EgcfFragmentActivity.ShutdownReceiver fragmentActivityCallback;

  /**
   * Static, loaded from assets in initAppConfig.
   */
  public static Typeface lucidaTypeface;
  public static Typeface georgiaTypeface;

  /**
   * Synchronized on the class; returns null if called before onCreate.
   */
  public static synchronized EyeGuideCFApp getInstance() {
    return instance;
  }

  public static boolean popupChecked;

  /**
   * All availability flags are false until checkAvailableContent runs.
   */
  private boolean standsAvailable;
  private boolean colorTalksAvailable;
  private boolean talksAvailable;
  private boolean ratingsAvailable;
  private boolean productsAvailable;
  private boolean vehiclesAvailable;
  private boolean brandsAvailable;
  private boolean jobsAvailable;
  private boolean licensesAvailable;
  private boolean personsAvailable;
  private boolean pressInfosAvailable;
  private boolean externalResourcesAvailable;

  /**
   * Set in loadConfigs as "a" followed by appNameBase.
   */
  public String appKeyPrefix;

  private String pendingUrl;

  /**
   * True when the update check URL came from prefs or from a URI parameter rather than from
   * urlconfig.plist.
   */
  private boolean customUpdateCheck;

  public boolean initDone;

  public String appPackageName;
  public String appName;
  public String appNameBase;
  /**
   * Filled by loadUpdateUrls and overridden by applyUriParameters.
   */
  public String updateCheckUrl;
  public String updateDownloadUrl;

  /**
   * Gives the separator a value before loadConfigs has read the config.
   */
  public EyeGuideCFApp() {
    hallStandSeparator = DEFAULT_HALL_STAND_SEPARATOR;
  }

  /**
   * A no-break space, used when config.plist has no separator.
   */
  private static final String DEFAULT_HALL_STAND_SEPARATOR = "\u00A0";

  public String hallStandSeparator;

  /**
   * Builds a count query on VORTRAEGE with a negated condition on column FARBE against null, then
   * returns true when the count exceeds zero. Builder calls append in order, so their sequence
   * forms the statement.
   */
  private boolean hasColoredTalks() {
    SqlBuilder sqlBuilder = new SqlBuilder();
    sqlBuilder.select();
    sqlBuilder.count();
    sqlBuilder.from();
    sqlBuilder.table("VORTRAEGE");
    sqlBuilder.where();
    sqlBuilder.not();
    sqlBuilder.condition("VORTRAEGE", "FARBE", "null");
    Database database = Database.getInstance();
    long count = database.queryLong(sqlBuilder.toString(), null);
    return count > 0L;
  }

  @Override
  public void onCreate() {
    AppLogger.logInfo("EyeGuideCFApp::onCreate");
    // The framework's onCreate runs before any field or resource setup.
    super.onCreate();
    if (instance != null) {
      AppLogger.logInfo("WTF? static variable not null");
    }
    // Set early so that code called from the rest of onCreate can reach getInstance.
    instance = this;
    // The previous default handler is handed to the new one so it is not lost.
    Thread.UncaughtExceptionHandler oldHandler = Thread.getDefaultUncaughtExceptionHandler();
    Thread.setDefaultUncaughtExceptionHandler(new LoggingExceptionHandler(
        this, oldHandler));
    
    // Each host name comes from a string resource, so URIs are matched against these values rather
    // than literals.
    uriSchema = getString(R.string.uri_schema);
    companiesHost = getString(R.string.uri_host_companies);
    themesHost = getString(R.string.uri_host_themes);
    childrenHost = getString(R.string.uri_host_children);
    examinationsHost = getString(R.string.uri_host_examinations);
    themesCompaniesHost = getString(R.string.uri_host_themes_companies);
    themesTalksHost = getString(R.string.uri_host_themes_talks);
    themesProductsHost = getString(R.string.uri_host_themes_products);
    themesVehiclesHost = getString(R.string.uri_host_themes_vehicles);
    themesJobsHost = getString(R.string.uri_host_themes_jobs);
    talksHost = getString(R.string.uri_host_talks);
    companyAppointmentHost = getString(R.string.uri_host_company_appointment);
    hallHost = getString(R.string.uri_host_hall);
    productsHost = getString(R.string.uri_host_products);
    vehiclesHost = getString(R.string.uri_host_vehicles);
    jobsHost = getString(R.string.uri_host_jobs);
    licensesHost = getString(R.string.uri_host_licenses);
    personHost = getString(R.string.uri_host_person);
    abstractsHost = getString(R.string.uri_host_abstracts);
    dbSearchHost = getString(R.string.uri_host_dbsearch);
    notesHost = getString(R.string.uri_host_notes);
    webviewHost = getString(R.string.uri_host_webview);
    webDataHost = getString(R.string.uri_host_webdata);
    browserHost = getString(R.string.uri_host_browser);
    wifiHost = getString(R.string.uri_host_wifi);
    linkedinAuthHost = getString(R.string.uri_host_linkedin_auth);
    myBookfairAuthHost = getString(R.string.uri_host_mybookfair_auth);
    vmpSyncAuthHost = getString(R.string.uri_host_vmp_sync_auth);
    vmpAttendeeProfileAuthHost = getString(R.string.uri_host_vmp_attendee_profile_auth);
    favoritesHost = getString(R.string.uri_host_favorites);
    favoritesSyncHost = getString(R.string.uri_host_favorites_sync);
    arViewHost = getString(R.string.uri_host_arview);
    rssReaderHost = getString(R.string.uri_host_rss_reader);
    catStartHost = getString(R.string.uri_host_cat_start);
    handshakeHost = getString(R.string.uri_host_handshake);
    dbScanHost = getString(R.string.uri_host_dbscan);
    imageHost = getString(R.string.uri_host_image);
    settingsHost = getString(R.string.uri_host_settings);
    overviewHost = getString(R.string.uri_host_overview);
    calendarHost = getString(R.string.uri_host_calendar);
    favCalendarHost = getString(R.string.uri_host_fav_calendar);
    brandHost = getString(R.string.uri_host_brand);
    infoHost = getString(R.string.uri_host_info);
    switchTabHost = getString(R.string.uri_host_switchtab);
    favExportHost = getString(R.string.uri_host_fav_export);
    picsHost = getString(R.string.uri_host_pics);
    fullscreenHost = getString(R.string.uri_host_fullscreen);
    singlePaneHost = getString(R.string.uri_host_single_pane);
    splitViewHost = getString(R.string.uri_host_split_view);
    // Derived in code rather than from resources.
    updateHost = getControllerName();

    encodedKey = getEncodedKey();

    // get app settings
    appPackageName = getApplicationContext().getString(R.string.app_package_name);
    // Read again from resources; loadConfigs later sets appNameBase separately from
    // urlconfig.plist.
    appName = getApplicationContext().getString(R.string.app_name);
    
    // Reset on every process start.
    initDone = false;

    // Must run after the resource reads above; it opens prefs and the storage location that later
    // steps rely on.
    initAppConfig();
    AppLogger.logInfo("EyeGuideCFApp::onCreate done");
  }

  private void initAppConfig() {
    // Prefs must exist before putBooleanPref and selectStorageLocation below, which read and write
    // it. Mode 0 makes the file private.
    prefs = getSharedPreferences(getString(R.string.app_package_name) + "_prefs", 0);
    contentManager = new DataUpdater();

    // The rotation hint flag is set back to true on every start.
    putBooleanPref("showRotationHint", true);
    
    // Example: a heap limit of 268435456 bytes gives a cache of 26843545 bytes.
    int maxMemory = (int) Runtime.getRuntime().maxMemory();
    int cacheSize = maxMemory / 10;

    AppLogger.logInfo("maxMemory " + maxMemory + " Byte");
    AppLogger.logInfo("cacheSize " + cacheSize + " Byte");

    // Only logs; a failure there is caught and logged inside.
    logStorageInfo();

    // choose proper storage location
    selectStorageLocation();

    imageCache = new ImageCache(getApplicationContext(), cacheSize);

    // load all required fonts
    lucidaTypeface = Typeface.createFromAsset(getAssets(), "fonts/LucidaGrande.ttf");
    georgiaTypeface = Typeface.createFromAsset(getAssets(), "fonts/georgia.ttf");

    // start base services
    if (isBleAvailable() && isBluetoothEnabled() && getBooleanPrefOrDefault("bleServiceEnabled", false)) {
      startBleService();
    }

    // A font setup failure is logged so that startup still completes.
    try {
      FontUtils.prepare(this);
    } catch (Exception e) {
      AppLogger.logException(e);
    }
  }

  public boolean isStandsAvailable() {
    return this.standsAvailable;
  }

  public boolean isColorTalksAvailable() {
    return this.colorTalksAvailable;
  }

  public boolean isTalksAvailable() {
    return this.talksAvailable;
  }

  public boolean isRatingsAvailable() {
    return this.ratingsAvailable;
  }
  
  public boolean isProductsAvailable() {
    return this.productsAvailable;
  }

  public boolean isVehiclesAvailable() {
    return this.vehiclesAvailable;
  }

  public boolean isBrandsAvailable() {
    return brandsAvailable;
  }

  public boolean isJobsAvailable() {
    return jobsAvailable;
  }

  public boolean isLicensesAvailable() {
    return licensesAvailable;
  }

  public boolean isPersonsAvailable() {
    return personsAvailable;
  }

  public boolean isPressInfosAvailable() {
    return pressInfosAvailable;
  }

  public boolean isExternalResourcesAvailable() {
    return externalResourcesAvailable;
  }
  
  /**
   * Reads the three required configs first because later steps use them: the separator needs
   * config.plist, and the update URLs and app name base need urlconfig.plist. Any exception is
   * logged and skips the remaining steps, so fields set before it keep their new values.
   */
  public void loadConfigs() {
    try {
      configPlist = loadRequiredConfig("config.plist", false);
      urlConfigPlist = loadRequiredConfig("urlconfig.plist", false);
      uiCustomPlist = loadRequiredConfig("uicustom.plist", true);

      String separator = configPlist.getString("hallStandSeparator");
      // A missing key falls back to the no-break space default.
      hallStandSeparator = separator != null ? separator : DEFAULT_HALL_STAND_SEPARATOR;

      // Clearing beaconPlist makes getBeaconConfig read the file again on its next call.
      beaconPlist = null;
      cachedPlist = null; 

      // push.plist is optional; a missing file only logs at info level and leaves pushPlist null.
      pushPlist = loadOptionalConfig("push.plist", true);

      // Runs after urlConfigPlist is set, since it falls back to that file's values.
      loadUpdateUrls();

      // Example: a base of "expo" gives the key prefix "aexpo".
      appNameBase = (String) urlConfigPlist.get("kapp_name_base");
      appKeyPrefix = "a" + appNameBase;
      AnalyticsTracker.initialize(this);

      // Passing null makes buildWebToursUrl use the kwebtours_url value; this needs appNameBase,
      // which is set above.
      buildWebToursUrl(null);
    } catch (Exception e) {
      AppLogger.logException(e);
    }
  }

  /**
   * Values in prefs win over urlconfig.plist and are removed once read, so an override written by
   * applyUriParameters applies to one loadConfigs call only. customUpdateCheck is true only when
   * the check URL came from prefs.
   */
  private void loadUpdateUrls() {
    updateCheckUrl = null;
    updateDownloadUrl = null;

    // A stored key whose value is null still leaves the URL null here, so the config file value is
    // used and customUpdateCheck becomes false again.
    if (prefs != null) {
      if (prefs.contains("kcheck_url")) {
        updateCheckUrl = prefs.getString("kcheck_url", null);
        prefs.edit().remove("kcheck_url").apply();
        customUpdateCheck = true;
      }
      if (prefs.contains("kdownload_url")) {
        updateDownloadUrl = prefs.getString("kdownload_url", null);
        prefs.edit().remove("kdownload_url").apply();
      }
    }

    // if there were no parameters in prefs
    if (updateCheckUrl == null) {
      updateCheckUrl = (String) urlConfigPlist.get("kcheck_url");
      customUpdateCheck = false;
    }
    if (updateDownloadUrl == null) {
      updateDownloadUrl = (String) urlConfigPlist.get("kdownload_url");
    }

  }

  /**
   * Chooses a location once and stores its ordinal; later starts reuse the stored value. Example:
   * 2 GiB free internally gives all-internal; 50 MiB internal with 10 GiB external gives
   * all-external; 500 MiB internal with 10 GiB external gives data internal.
   */
  private void selectStorageLocation() {
    // assume storage location does not change once set
    int oStorageLocation = getIntPref(STORAGE_LOCATION_KEY, -1);
    StorageManager.StorageLocation sl;
    if (oStorageLocation == -1) {
      // choose default location
      final long LOW_FREE_SPACE = 100 * 1024L * 1024L;
      final long NORMAL_FREE_SPACE = 1024 * 1024L * 1024L;

      long freeSpaceInternal = new File(getFilesDir().getAbsoluteFile()
          .toString()).getFreeSpace();
      // Stays 0 when there is no external files directory, which forces the all-internal branch.
      long freeSpaceExternal = 0L;
      File dir = getExternalFilesDir(null);
      if (dir != null) {
        freeSpaceExternal = new File(dir.toString()).getFreeSpace();
      }
      // Either plenty of internal space or no external storage at all keeps everything internal.
      if ((freeSpaceInternal > NORMAL_FREE_SPACE) || (freeSpaceExternal == 0)) {
        // everything internal
        sl = StorageManager.StorageLocation.SL_ALL_INTERNAL;
      } else if ((freeSpaceInternal <= LOW_FREE_SPACE)
          && (freeSpaceInternal <= freeSpaceExternal)) {
        // everything on external
        sl = StorageManager.StorageLocation.SL_ALL_EXTERNAL;
      } else {
        // data on internal, temp on external
        sl = StorageManager.StorageLocation.SL_DATA_INTERNAL;
      }
      // set and save storage location
      AppLogger.logInfo("Setting storage location to: " + sl.toString());
      // Stored as an ordinal, so reordering StorageLocation constants changes what saved values
      // mean.
      putIntPref(STORAGE_LOCATION_KEY, sl.ordinal());
    } else {
      // existing one
      sl = StorageManager.StorageLocation.values()[oStorageLocation];
      AppLogger.logInfo("Storage location is: " + sl);
    }
    StorageManager.INSTANCE.setStorageLocation(sl);
  }

  /**
   * Required and optional loads differ only in log level; both return null for a missing file.
   */
  private Preferences loadRequiredConfig(String configFileName,
                                         boolean inPrivate) throws Exception {
    return readConfigFile(configFileName, inPrivate, true);
  }

  private Preferences loadOptionalConfig(String configFileName,
                                         boolean inPrivate) throws Exception {
    return readConfigFile(configFileName, inPrivate, false);
  }

  /**
   * Fills the placeholders of the tours URL and stores the result in the static
   * Localizations.template. An empty or missing URL leaves the template unchanged. The credentials
   * placeholder is replaced by an empty string, and the device model and ID are URL-encoded before
   * they are inserted.
   */
  private void buildWebToursUrl(String url) {
    if (url == null) {
      // default url from config file
      url = (String) getUrlConfig().get("kwebtours_url");
    }
    if (!TextUtils.isEmpty(url)) {
      // The secure Android ID identifies the device in the template.
      String uid = Settings.Secure.getString(getApplicationContext()
                                                 .getContentResolver(), Settings.Secure.ANDROID_ID);
      try {
        uid = URLEncoder.encode(uid, "UTF-8");
      } catch (Exception e) {
        AppLogger.logException(e);
      }
      // If encoding fails, the exception is logged and the template keeps its old value.
      try {
        Localizations.template = url
            .replace("$(NFM_CREDENTIALS)", "")
            .replace("$(APP_NAME)", appNameBase)
            .replace("$(LANGUAGE)", AppSettings.getLanguageCode())
            .replace("$(DEVICE_MODEL)",
                     URLEncoder.encode(Build.MANUFACTURER + " " + Build.MODEL, "utf-8"))
            .replace("$(DEVICE_UID)", URLEncoder.encode(uid, "utf-8"));
      } catch (UnsupportedEncodingException e) {
        AppLogger.logException(e);
      }
    }
  }

  /**
   * True only when all three required configs are loaded and no content update is running; push
   * and beacon configs are not checked.
   */
  public boolean isConfigLoaded() {
    return configPlist != null
        && urlConfigPlist != null
        && uiCustomPlist != null
        && !getContentManager().isUpdateRunning();
  }

  /**
   * Looks up the file through StorageManager and parses its text into a Preferences object, or
   * returns null when the file does not exist.
   */
  private Preferences readConfigFile(String configFileName, boolean inPrivate,
                                     boolean isRequired) throws Exception {
    File file = StorageManager.INSTANCE.getOrCreateFile(configFileName, false, inPrivate);
    Preferences result = new Preferences();
    if (file.exists()) {
      AppLogger.logInfo("reading config file " + configFileName);
      result.parse(StorageManager.INSTANCE.readText(file), true);
      AppLogger.logInfo("config file read: " + configFileName);
      return result;    
    }     
    if (isRequired) {
      AppLogger.logError("config file " + file.getAbsolutePath() + " does not exist.");
    } else {
      AppLogger.logInfo("config file " + file.getAbsolutePath() + " does not exist.");
    }
    return null;
  }

  /**
   * Only Wi-Fi and mobile networks count; any other active network type returns false.
   */
  public synchronized boolean isNetworkAvailable() {

    ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo networkInfo = connManager.getActiveNetworkInfo();

    if (networkInfo != null && (networkInfo.getType() == ConnectivityManager.TYPE_WIFI || networkInfo
        .getType() == ConnectivityManager.TYPE_MOBILE)) {
      AppLogger.logInfo("network available");
      return true;
    }
    AppLogger.logInfo("network NOT available");
    return false;
  }

  /**
   * Needs loadConfigs to have set configPlist; the key defaults to false.
   */
  public boolean isSideMenuEnabled() {
    return (Boolean) getMainConfig().getValue("sideMenuEnabled", Boolean.valueOf(false));
  }

  public boolean isCustomUpdateCheck() {
    return customUpdateCheck;
  }

  /**
   * Logs free space for diagnostics and throws nothing. When external space is zero or the lookup
   * fails, it also logs whether StorageManager reports storage as available.
   */
  public void logStorageInfo() {
    try {
      long freeSpaceInternal = new File(getFilesDir().getAbsoluteFile()
          .toString()).getFreeSpace();
      long freeSpaceExternal = 0;
      File dir = getExternalFilesDir(null);
      if (dir != null) {
        freeSpaceExternal = new File(dir.toString()).getFreeSpace();
      }
      AppLogger.logInfo("free space: internal "
                            + freeSpaceInternal
                            + ", external "
                            + (dir != null ? Long.toString(freeSpaceExternal)
          : "unavailable"));
      if (freeSpaceExternal == 0) {
        try {
          AppLogger.logInfo("isFullyAccessible: "
                                + StorageManager.INSTANCE.isStorageAvailable());
        } catch (Exception e2) {
          AppLogger.logInfo("isFullyAccessible failed: " + e2.toString());
        }
      }
    } catch (Exception e1) {
      AppLogger.logInfo("cannot get free space: " + e1.toString());
      try {
        AppLogger.logInfo("isFullyAccessible: "
                              + StorageManager.INSTANCE.isStorageAvailable());
      } catch (Exception e2) {
        AppLogger.logInfo("isFullyAccessible failed: " + e2.toString());
      }
    }
  }

  /**
   * Defaults to false when the key is absent.
   */
  public Boolean isPhotoButtonEnabled() {
    return (Boolean) getMainConfig().getValue("photoButtonEnabled", Boolean.valueOf(false));
  }

  /**
   * Defaults to true when the key is absent.
   */
  public Boolean isPhotoEnabled() {
    return (Boolean) getMainConfig().getValue("photoEnabled", Boolean.valueOf(true));
  }

  /**
   * Unlike the start in initAppConfig, this does not check whether the Bluetooth adapter is
   * enabled. Push registration is refreshed only when notifications are enabled in AppSettings.
   */
  public synchronized void startServices() {
    if (isBleAvailable()
        && getBooleanPrefOrDefault("bleServiceEnabled", false)) {
      startBleService();
    }
    if (AppSettings.isPushNotificationsEnabled()) {
      ReceiverServiceHelper.refreshRegistration();
    }
    TimedNotificationManager.start();
  }

  /**
   * Mirrors startServices for the beacon and timed notification services.
   */
  public synchronized void stopServices() {
    if (isBleAvailable()) {
      stopBleService();
    }
    TimedNotificationManager.stop();
  }

  public synchronized void stopBleService() {
    if (isBleAvailable()) {
      EgBeaconManager.stop();
    }
  }

  public synchronized void startBleService() {
    if (isBleAvailable()) {
      EgBeaconManager.init(getApplicationContext());
    }
  }

  public synchronized boolean isBleAvailable() {
    return false;
  }

  /**
   * False when the device has no Bluetooth adapter.
   */
  @TargetApi(18)
  public synchronized boolean isBluetoothEnabled() {
    BluetoothManager btMgr = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
    BluetoothAdapter btAdapter = btMgr.getAdapter();
    return btAdapter != null && btAdapter.isEnabled();
  }

  public synchronized Preferences getMainConfig() {
    return configPlist;
  }

  public synchronized Preferences getDefaultConfig() {
    return null;
  }

  public synchronized Preferences getUrlConfig() {
    return urlConfigPlist;
  }

  public synchronized Preferences getUiCustomConfig() {
    return uiCustomPlist;
  }

  /**
   * Loaded on first use; while the file is missing it stays null and every call tries to read it
   * again.
   */
  public synchronized Preferences getBeaconConfig() {
    if (beaconPlist == null) {
      try {
        beaconPlist = loadOptionalConfig("beacon.plist", true);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return beaconPlist;
  }

  public synchronized Preferences getPushConfig() {
    return pushPlist;
  }

  /**
   * Defaults to true both with no config loaded and with the key absent.
   */
  public boolean isSslCertificateCheckEnabled() {
    if (configPlist == null) {
      return true;
    }

    return configPlist.getBoolean(
        "sslCertificateCheckEnabled", true);
  }

  /**
   * False while no config is loaded, but true when a loaded config lacks the key.
   */
  public boolean isInternalBrowserEnabled() {
    if (configPlist == null) {
      return false;
    }

    return configPlist.getBoolean(
        "internalBrowserEnabled", true);
  }

  /**
   * The config string is mapped to an enum by Localizations.
   */
  public Localizations.MapLocalization getMapLocalization() {
    String s = getMainConfig().getString("mapLocalization");
    return Localizations.toMapLocalization(s);
  }

  public String getPressImageUrl() {
    return getConfiguredUrl("pressimage_url");
  }

  public String getProductImageUrl() {
    return getConfiguredUrl("productimage_url");
  }

  public String getVehicleImageUrl() {
    return getConfiguredUrl("vehicleimage_url");
  }

  public String getExhibitorLogoUrl() {
    return getConfiguredUrl("exhibitorlogo_url");
  }

  /**
   * Reads a URL from urlconfig.plist and fills in the app name base.
   */
  private String getConfiguredUrl(String key) {
    return replaceAppNameBase(getUrlConfig().getString(key));
  }

  /**
   * Null or empty gives null. Example: "img/$(APP_NAME_BASE)/logo" with base "expo" becomes
   * "img/expo/logo".
   */
  private String replaceAppNameBase(String url) {
    return (url == null || url.isEmpty())
        ? null
        : url.replace("$(APP_NAME_BASE)", appNameBase);
  }

  /**
   * Unscoped key; getPrefString reads a version-scoped key instead, so the two do not see each
   * other's values.
   */
  public synchronized String getStringPref(String key) {
    return prefs.getString(key, null);
  }

  public synchronized Set<String> getStringSet(String key) {
    return prefs.getStringSet(key, null);
  }

  public synchronized void putStringSet(String key, Set<String> values) {
    prefs.edit().putStringSet(key, values).apply();
  }

  /**
   * Scoped key, read back by getPrefString.
   */
  public synchronized void putPrefString(String key, String value) {
    prefs.edit().putString(getScopedKey(key), value).apply();
  }

  public Bitmap getCachedBitmap(String key) {
    return imageCache.get(key);
  }

  /**
   * An existing entry is kept; a second image under the same key is dropped.
   */
  public void cacheBitmap(String key, Bitmap image) {
    if (getCachedBitmap(key) == null) {
      imageCache.put(key, image);
    }
  }

  public synchronized String getPrefString(String key) {
    return prefs.getString(getScopedKey(key), null);
  }

  public synchronized String getStringPrefOrDefault(String key,
                                                    String defaultValue) {
    return prefs.getString(key, defaultValue);
  }

  public synchronized void putScopedBoolean(String key, boolean value) {
    putBooleanPref(getScopedKey(key), value);
  }

  /**
   * Scoped variant; the key gets the major version suffix first.
   */
  public synchronized Boolean getBooleanPref(String key, boolean defaultValue) {
    return getBooleanPrefOrDefault(getScopedKey(key), defaultValue);
  }

  /**
   * If the stored value has another type, the key is removed and the default returned. Example: an
   * int under "bleServiceEnabled" is deleted and false is returned.
   */
  public synchronized Boolean getBooleanPrefOrDefault(String key,
                                                      Boolean defaultValue) {
    try {
      return prefs.getBoolean(key, defaultValue);
    } catch (ClassCastException e) {
      AppLogger.logInfo("Setting type mismatch " + key + " resetting to default");
      removePref(key);
      return defaultValue;
    }
  }

  public synchronized long getLongPref(String key, long defaultValue) {
    try {
      return prefs.getLong(key, defaultValue);
    } catch (ClassCastException e) {
      AppLogger.logInfo("Setting type mismatch " + key + " resetting to default");
      removePref(key);
      return defaultValue;
    }
  }

  public synchronized int getIntPref(String key, int defaultValue) {
    try {
      return prefs.getInt(key, defaultValue);
    } catch (ClassCastException e) {
      AppLogger.logInfo("Setting type mismatch " + key + " resetting to default");
      removePref(key);
      return defaultValue;
    }
  }

  /**
   * The stored content version as a decimal string.
   */
  public synchronized String getContentTimestamp(ContentKind contentKind) {
    final long lastUpdate = DataUpdater.getStoredVersion(contentKind);
    return Long.toString(lastUpdate);
  }

  /**
   * apply updates the in-memory prefs at once and writes to disk in the background.
   */
  public synchronized void putLongPref(String key, long val) {
    prefs.edit().putLong(key, val).apply();
  }

  public synchronized void putStringPref(String key, String value) {
    prefs.edit().putString(key, value).apply();
  }

  public synchronized void putIntPref(String key, int value) {
    prefs.edit().putInt(key, value).apply();
  }

  public synchronized void removePref(String key) {
    prefs.edit().remove(key).apply();
  }

  public synchronized void putBooleanPref(String key, boolean value) {
    prefs.edit().putBoolean(key, value).apply();
  }

  public String getPendingUrl() {
    return pendingUrl;
  }

  public void setPendingUrl(String pendingUrl) {
    this.pendingUrl = pendingUrl;
  }

  public DisplayMetrics getDisplayMetrics() {
    return getResources().getDisplayMetrics();
  }

  public Integer getIntegerResource(int resId) {
    return getResources().getInteger(resId);
  }

  /**
   * Opens the asset named assetName plus ".zip" and unpacks it into targetDir. An IOException
   * whose top stack frame is in AssetManager.readAsset is rethrown as a ZipException; any other
   * IOException passes through unchanged.
   */
  public synchronized void extractAssetZip(String assetName, File targetDir) throws IOException {
    InputStream in = getAssets().open(assetName + ".zip");
    try {
      StorageManager.INSTANCE.unzip(in, targetDir);
    } catch (IOException e) {
      if (e.getStackTrace() != null
          && e.getStackTrace().length > 0
          && e.getStackTrace()[0].toString().startsWith("android.content.res.AssetManager.readAsset")
          ) {
        throw new ZipException("IOException in readAsset");
      }
      throw e;
    }
  }

  /**
   * Handles each query parameter that is present, in a fixed order. "reset" runs first and clears
   * every pref, including the stored storage location and scoped keys, so values written by later
   * parameters survive the reset.
   */
  public void applyUriParameters(Uri targetUri) {
    // optional parameter handling
    String v = targetUri.getQueryParameter("reset");
    if (v != null) {
      contentManager.markUninitialized();
      EgBeaconManager.clearPreferences();
      prefs.edit().clear().apply();
    }
    // An override from the URI also marks the update check as custom.
    v = targetUri.getQueryParameter("updateCheckURL");
    if (v != null) {
      updateCheckUrl = v;
      customUpdateCheck = true;
    }
    v = targetUri.getQueryParameter("updateDownloadURL");
    if (v != null) {
      updateDownloadUrl = v;
    }
    // Rebuilds the tours template from the given URL instead of the config value.
    v = targetUri.getQueryParameter("updateSyncURL");
    if (v != null) {
      buildWebToursUrl(v);
    }
    // Stores the test device and resets push registration when notifications are on; otherwise it
    // shows a warning toast.
    v = targetUri.getQueryParameter("testDevice");
    if (v != null) {
      putStringPref("fcmTestDevice", v);
      if (AppSettings.isPushNotificationsEnabled()) {
        ReceiverServiceHelper.resetRegistration();
      } else {
        int warningId = R.string.notifications_disabled_warning;
        Toast.makeText(getApplicationContext(), warningId, Toast.LENGTH_LONG).show();
      }
    }
    // Example: "30000" is stored as the long 30000; a non-numeric value such as "abc" is ignored.
    v = targetUri.getQueryParameter("kioskTimeout");
    if (v != null) {
      try {
        long l = Long.parseLong(v);
        putLongPref("kioskTimeout", l);
      } catch (NumberFormatException e) {
        // no-op
      }
    }
    v = targetUri.getQueryParameter("kioskAdTimeout");
    if (v != null) {
      try {
        long l = Long.parseLong(v);
        putLongPref("kioskAdTimeout", l);
      } catch (NumberFormatException e) {
        // no-op
      }
    }
    v = targetUri.getQueryParameter("kioskAdSpec");
    if (v != null) {
      putStringPref("kioskAdSpec", v);
    }
    v = targetUri.getQueryParameter("kioskTopBannerId");
    if (v != null) {
      putStringPref("kioskTopBannerId", v);
    }
    v = targetUri.getQueryParameter("kioskTopBannerDestination");
    if (v != null) {
      putStringPref("kioskTopBannerDestination", v);
    }
    v = targetUri.getQueryParameter("kioskHome");
    if (v != null) {
      putStringPref("kioskHome", v);
    }
    v = targetUri.getQueryParameter("customTrackingId");
    if (v != null) {
      putStringPref("customTrackingId", v);
    }

    // store update url variants back in shared preferences
    prefs.edit().putString("kcheck_url", updateCheckUrl).putString(
        "kdownload_url", updateDownloadUrl).apply();
  }

  public synchronized SharedPreferences getPreferences() {
    return prefs;
  }

  public synchronized DataUpdater getContentManager() {
    return contentManager;
  }

  /**
   * Maps a content class to its table and returns whether the table has rows. One query is run per
   * call.
   */
  private boolean hasContent(Class contentClass) {
    SqlBuilder sqlBuilder = new SqlBuilder();
    sqlBuilder.select();
    sqlBuilder.count();
    sqlBuilder.from();
    if (contentClass == Talk.class) {
      sqlBuilder.table("VORTRAEGE");
    } else if (contentClass == Stand.class) {
      sqlBuilder.table("STAENDE");
    } else if (contentClass == RatingsEntity.class) {
      sqlBuilder.table("BEWERTUNGEN");
    } else if (contentClass == Product.class) {
      sqlBuilder.table("PRODUKTE");
    } else if (contentClass == Vehicle.class) {
      sqlBuilder.table("FAHRZEUGE");
    } else if (contentClass == Brand.class) {
      sqlBuilder.table("MARKEN");
    } else if (contentClass == Job.class) {
      sqlBuilder.table("JOBS");
    } else if (contentClass == LicenseEntry.class) {
      sqlBuilder.table("LIZENZEN");
    } else if (contentClass == Person.class) {
      sqlBuilder.table("PERSONEN");
    } else if (contentClass == PressInfosEntity.class) {
      sqlBuilder.table("PRESSEINFOS");
    } else if (contentClass == Resource.class) {
      sqlBuilder.table("EXTERNE_RESSOURCEN");
    } 
    long count = Database.getInstance().queryLong(sqlBuilder.toString(), null);
    return count > 0L;
  }

  /**
   * Each flag reflects the database at call time, so call it again after content changes.
   * colorTalksAvailable is only recomputed when talks exist and otherwise keeps its earlier value.
   */
  public void checkAvailableContent() {

    standsAvailable = hasContent(Stand.class);

    talksAvailable = hasContent(Talk.class);
    if (talksAvailable) {
      colorTalksAvailable = hasColoredTalks();
    }

    ratingsAvailable = hasContent(RatingsEntity.class);
    productsAvailable = hasContent(Product.class);

    vehiclesAvailable = hasContent(Vehicle.class);
    brandsAvailable = hasContent(Brand.class);
    jobsAvailable = hasContent(Job.class);
    licensesAvailable = hasContent(LicenseEntry.class);
    personsAvailable = hasContent(Person.class);
    pressInfosAvailable = hasContent(PressInfosEntity.class);
    externalResourcesAvailable = hasContent(Resource.class);
  }

  /**
   * Returns an empty array when the key is missing.
   */
  public String[] getFavoriteRootIds() {
    return getMainConfig().getStringArray("themeFavoriteRootIds", new String[] {});
  }

  public ImageCache getImageCache() {
    return imageCache;
  }

  public EgcfFragmentActivity.ShutdownReceiver getFragmentActivityCallback() {
    return fragmentActivityCallback;
  }

  public void setFragmentActivityCallback(EgcfFragmentActivity.ShutdownReceiver fragmentActivity) {
    fragmentActivityCallback = fragmentActivity;
  }

  /**
   * Example: "rated" with app major version 3 becomes "rated_3", so scoped values start fresh
   * after a major version change.
   */
  public String getScopedKey(String key) {
    return key + "_" + DateUtils.getAppMajorVersion();
  }

  /**
   * AsyncTask.execute runs tasks one after another on the platform's serial executor.
   */
  public <Params, Progress, Result> void executeTask(AsyncTask<Params, Progress, Result> asyncTask, Params... params) {
    asyncTask.execute(params);
  }

  private String getControllerName() {
    char[] chars = new char[9];
    chars[0] = 'e';
    chars[1] = 'y';
    chars[2] = 'e';
    chars[3] = 'u';
    chars[4] = 'p';
    chars[5] = 'd';
    chars[6] = 'a';
    chars[7] = 't';
    chars[8] = 'e';
    return String.valueOf(chars);
  }

  private String getEncodedKey() {
    char[] chars = "UPDATE_KEY_PLACEHOLDER".toCharArray();

    return String.valueOf(chars);
  }

  /**
   * Opens the content database of the installed version (after init and after every update). It
   * runs after the app's databases were attached to it, so an open connection stays as it is.
   */
  public void reloadContent() {
    Database.getInstance().open();
  }

  /**
   * Closes the content database before an update replaces its files.
   */
  public void prepareForUpdate() {
    Database.getInstance().close();
  }

  /**
   * Returns null when there is no Bluetooth manager or adapter.
   */
  public BluetoothAdapter getBluetoothAdapter() {
    BluetoothManager btMgr = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
    return btMgr != null ? btMgr.getAdapter() : null;
  }

  /**
   * The favourites sync prompt is shown once (SyncPrompt.show sets "syncPromptShown").
   */
  public boolean isSyncPromptDue() {
    return !getBooleanPrefOrDefault("syncPromptShown", false);
  }

  /** The app's preferences, as getPreferences gives them (the name the sync dialog calls). */
  public SharedPreferences getPrefs() {
    return getPreferences();
  }
}
