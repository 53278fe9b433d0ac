/*
 * Picks ad image files from media storage for banners, splash, popup, interstitial and nag
 * screens, and keeps the rotation state for each. Most lookups go through findBestFile, which
 * matches file name prefixes against fixed image sizes and keeps the size whose aspect ratio is
 * closest to the display's. Banners instead use findAdFile, with widths ordered around the display
 * width by rotateSizes. showBanner must follow attachBanner, and it saves the outgoing banner's
 * image index so that banner can resume later. Nag screens are timed through a Handler created in
 * the constructor, and interstitials through a config interval applied on each advance.
 */
package de.teldatix.android.eyeguidecf.content;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;

import de.teldatix.android.eyeguidecf.AppLogger;
import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.StorageManager;
import de.teldatix.android.eyeguidecf.util.AnalyticsTracker;
import de.teldatix.android.eyeguidecf.util.DateUtils;
import de.teldatix.android.eyeguidecf.util.DisplayUtils;
import de.teldatix.android.eyeguidecf.views.BannerView;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public final class AdManager {

  public static interface BannerListener {
    public void onAction(String type, String action);
  }

  /**
   * Holds the banner currently on screen; names and texts are the '|'-separated parts, so "a|b"
   * gives two names, and texts is null when no text string is passed.
   */
  public final static class BannerState {
    public final String bannerName;
    public final String[] names;
    public final String[] texts;
    public final String destination;

    public BannerState(String n, String t, String d) {
      bannerName = n;
      names = n.split("\\|");
      texts = t != null ? t.split("\\|") : null;
      destination = d;
    }
  }

  /**
   * Candidate banner widths, largest first; rotateSizes depends on this descending order to find
   * where the display width falls.
   */
  private static final int[] portraitWidths = { 1080, 720, 640, 480 };
  private static final int[] landscapeWidths = { 1024 };
  /**
   * Width/height pairs tried by findBestFile; a file qualifies for a pair when its lowercased name
   * starts with the prefix followed by the pair's width.
   */
  private static final int[][] imageSizes = { { 1080, 1920 }, { 720, 1280 },
      { 640, 960 }, { 480, 800 }, { 1024, 768 } };

  /**
   * Created on the first getInstance call, which also runs the nag and interstitial setup.
   */
  private static AdManager instance = null;

  /**
   * Position in the configured interstitialList; it starts at a random entry and wraps in
   * advanceInterstitial.
   */
  private int interstitialIndex;
  private int interstitialCount;
  /**
   * Stays null until advanceInterstitial runs with a positive splashScreenInterval; while it is
   * null an interstitial is available at any time.
   */
  private Date nextInterstitialTime;
  private int nagIndex;
  /**
   * Delay between nag screens after advanceNag, read as seconds from nagScreenInterval.
   */
  private long nagIntervalMillis;
  /**
   * Cleared by initNagScreen and advanceNag and read by isNagShown; it is package-private, and
   * nothing in this class sets it to true.
   */
  boolean nagShown;
  private Handler handler;

  private final Runnable nagRunnable = new SetFlagRunnable(this);
  BannerListener listener = null;
  /**
   * Last image index per banner name, saved when another banner replaces it, so showBanner can
   * resume or advance from it.
   */
  private final HashMap<String, Integer> bannerIndexes;
  /**
   * Last chosen part per whole '|'-joined text string, used only by nextText.
   */
  private final HashMap<String, Integer> rotationIndexes;
  BannerView bannerView = null;
  BannerState currentBanner = null;

  /**
   * Both setup steps read app config, so the app instance must exist before the first getInstance
   * call.
   */
  private AdManager() {
    initNagScreen();
    initInterstitials();
    bannerIndexes = new HashMap<String, Integer>();
    rotationIndexes = new HashMap<String, Integer>();
  }

  private String withUnderscore(String s) {
    return s + '_';
  }

  public static AdManager getInstance() {
    if (instance == null)
      instance = new AdManager();
    return instance;
  }

  private Configuration getConfiguration() {
    return getContext().getResources().getConfiguration();
  }

  private Context getContext() {
    return EyeGuideCFApp.getInstance()
        .getApplicationContext();
  }

  private void initInterstitials() {
    EyeGuideCFApp app = EyeGuideCFApp.getInstance();
    String[] list = app.getUiCustomConfig().getStringArray(
        "interstitialList", new String[0]);

    if (list != null) {
      interstitialCount = list.length;
      interstitialIndex = interstitialCount > 0 ? DateUtils.randomInRange(0, interstitialCount - 1) : 0;
    } else {
      interstitialCount = 0;
      interstitialIndex = 0;
    }

    nextInterstitialTime = null;
  }

  private void initNagScreen() {
    nagIndex = 0;
    nagShown = false;

    long initialDelayMillis;
    try {
      EyeGuideCFApp app = EyeGuideCFApp.getInstance();
      // Config values are seconds; the default 180 becomes 180000 ms before the first nag.
      initialDelayMillis = TimeUnit.SECONDS.toMillis(DateUtils.toLong(app
          .getMainConfig().getLong("nagScreenDelay", 180L)));
      nagIntervalMillis = TimeUnit.SECONDS.toMillis(DateUtils.toLong(app
          .getMainConfig().getLong("nagScreenInterval", 300L)));
    } catch (Exception e) {
      AppLogger.logException(e);
      initialDelayMillis = TimeUnit.SECONDS.toMillis(180L);
      nagIntervalMillis = TimeUnit.SECONDS.toMillis(300L);
    }

    // The timer only starts when a first nag image with prefix "nag_0000_" exists. new Handler()
    // binds to the calling thread's Looper, so the first getInstance call has to run on a thread
    // that has one.
    File file = getNagFile(nagIndex);
    if (file != null) {
      handler = new Handler();
      handler.postDelayed(nagRunnable, initialDelayMillis);
    } else {
      handler = null;
    }
  }

  /**
   * Returns the part matching the banner view's current image index, or the whole text when it has
   * no '|'; a multi-part text needs an attached bannerView.
   */
  public String getCurrentText(String texts) {
    String[] st = texts.split("\\|");
    return st.length > 1 ? st[bannerView.getCurrentIndex()] : texts;
  }

  /**
   * Rotates through the '|'-separated parts, keyed by the whole string. The first call picks a
   * random part and later calls step on and wrap, so for "a|b|c" the call after "c" gives "a".
   */
  public String nextText(String texts) {
    Integer uiCount = rotationIndexes.get(texts);
    String[] st = texts.split("\\|");
    int count = st.length;
    Integer index = advanceIndex(uiCount, count, true);
    rotationIndexes.put(texts, index);
    return st[index];
  }

  public File getSplashFile(String name) {
    File f = findBestFile(("splash_" + withUnderscore(name)));
    return f;
  }

  public boolean isNagShown() {
    return nagShown;
  }

  /**
   * Tries each width in order and collects files whose lowercased name starts with prefix plus
   * that width. The first width with any match wins, and when several files of one kind match, the
   * last one scanned is kept.
   */
  private File findAdFile(int[] widths, String prefix) {
    File[] probFiles = StorageManager.INSTANCE
        .findMediaFiles(prefix);

    if (probFiles == null) {
      AppLogger.logSourced(AdManager.class, "probFiles is null " + prefix);
      return null;
    }

    for (int w : widths) {
      File result = null;
      File stat = null;
      for (File samples : probFiles) {
        if (samples.getName().toLowerCase()
            .startsWith((prefix.toLowerCase() + Integer.toString(w)))) {
          String ext = StorageManager.INSTANCE.getExtension(samples);
          if (ext.toLowerCase().equals("gif")) {
            result = samples;
          } else {
            stat = samples;
          }
        }
      }
      // an animated gif is preferred over a static image of the same width
      if (result != null)
        return result;
      if (stat != null)
        return stat;
    }
    AppLogger.logSourced(AdManager.class, "ad file not found " + prefix);
    return null;
  }

  /**
   * Zero-pads to four digits and adds an underscore, so 7 becomes "0007_"; Locale.US keeps the
   * digits ASCII.
   */
  private String formatIndex(Integer nagIndex) {
    return String.format(Locale.US, "%04d", nagIndex) + '_';
  }

  /**
   * Returns the current interstitial only when nextInterstitialTime was never set or has passed;
   * this does not advance the index, which is left to advanceInterstitial.
   */
  public String getInterstitialName() {
    if (interstitialCount <= 0)
      return null;

    if (nextInterstitialTime == null
        || nextInterstitialTime.before(new Date())) {
      EyeGuideCFApp app = EyeGuideCFApp.getInstance();
      String[] list = app.getUiCustomConfig().getStringArray(
          "interstitialList", new String[0]);

      return list[interstitialIndex];
    }

    return null;
  }

  /**
   * Tries the language-specific prefix, such as "popup_de_", before the generic "popup_".
   */
  public File getPopupFile() {
    File f = null;
    String sp = "popup_" + DataUpdater.getLanguageCode() + '_';
    f = findBestFile(sp);

    if (f == null) {
      sp = "popup_";
      f = findBestFile(sp);
    }

    return f;
  }

  public File findBestFile(String prefix) {

    DisplayMetrics res = DisplayUtils.getDisplayMetrics();
    // Display aspect ratio; a 1080x1920 display gives 0.5625.
    float ratio = (float) res.widthPixels / res.heightPixels;

    File[] probFiles = StorageManager.INSTANCE
        .findMediaFiles(prefix);

    if (probFiles == null) {
      AppLogger.logSourced(AdManager.class, "probFiles is null " + prefix);
      return null;
    }

    File best = null;
    float bestRatio = 0.f; // ratio of the size closest to the display ratio

    // If files exist for 720 and 640 on that display, 720/1280 = 0.5625 matches exactly and
    // 640/960 = 0.667 is farther away, so the 720 file wins. A tie keeps the earlier pair because
    // the comparison is strict.
    for (int i = 0; i < imageSizes.length; ++i) {
      float r = (float) imageSizes[i][0] / imageSizes[i][1];

      File sample = null;
      // Only the first matching file for each size is considered.
      for (File s : probFiles) {
        if (s.getName().toLowerCase()
            .startsWith(prefix.toLowerCase() + Integer.toString(imageSizes[i][0]))) {
          sample = s;
          break;
        }
      }

      if (sample != null) {
        if (best == null || (Math.abs(r - ratio) < Math.abs(bestRatio - ratio))) {
          best = sample;
          bestRatio = r;
        }
      }
    }

    if (best == null)
      AppLogger.logSourced(AdManager.class, "ad file not found " + prefix);

    return best;
  }

  /**
   * Destinations are paired with interstitialList by position, so a list of a different length
   * yields null instead of a mismatched entry.
   */
  public String getInterstitialDestination() {
    if (interstitialCount <= 0)
      return null;

    EyeGuideCFApp app = EyeGuideCFApp.getInstance();
    String[] list = app.getUiCustomConfig().getStringArray(
        "interstitialDestinations", new String[0]);

    if (list == null || list.length != interstitialCount)
      return null;

    return list[interstitialIndex];
  }

  public File getInterstitialFile(String name) {
    String sp = "interstitial_" + withUnderscore(name);

    return findBestFile(sp);
  }

  // widths not above baseWidth come first (largest first), then the larger
  // ones (smallest first)
  private int[] rotateSizes(int[] sizes, int baseWidth) {
    // Widths under 320 are rejected with an exception that reports the display width.
    if (baseWidth < 320) {
      throw new RuntimeException("Base width can't be less than ldpi "
          + "(baseWidth = " + baseWidth + ", res width = "
          + EyeGuideCFApp.getInstance().getDisplayMetrics().widthPixels);
    }

    // The loop skips widths larger than the base. With the portrait widths, base 800 stops at 720
    // and gives 720, 640, 480, 1080; base 2000 keeps the original order; base 400 reverses it.
    int target_width = baseWidth;
    int i = 0;
    while (i < sizes.length && target_width < sizes[i])
      ++i;
    int[] res = new int[sizes.length];
    for (int j = i, h = 0; j < sizes.length; ++j, ++h)
      res[h] = sizes[j];
    for (int j = i - 1, h = sizes.length - i; j >= 0; --j, ++h)
      res[h] = sizes[j];
    return res;
  }

  /**
   * Moves to the next numbered nag image, clears nagShown and schedules the next nag after
   * nagIntervalMillis. With only nag_0000 and nag_0001 present, index 1 advances to 2, finds no
   * file and returns to 0.
   */
  public void advanceNag() {
    nagIndex++;
    nagShown = false;
    File file = getNagFile(nagIndex);
    if (file == null || !file.exists()) // restart
      nagIndex = 0;

    handler.postDelayed(nagRunnable, nagIntervalMillis);
  }

  /**
   * Returns one entry per '|'-separated name, in order, with null where no file was found; the
   * orientation picks the width list, and rotateSizes orders it by the current display width.
   */
  public File[] getBannerFiles(String name) {
    int[] displaySizeArray;
    int displayWidthPixels = DisplayUtils.getDisplayMetrics().widthPixels;
    boolean landscapeNow = getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    displaySizeArray = rotateSizes(landscapeNow ? landscapeWidths : portraitWidths, displayWidthPixels);
    String s[] = name.split("\\|");
    File[] result = new File[s.length];
    for (int i = 0; i < s.length; i++) {
      String sp = "banner_" + withUnderscore(s[i]);
      result[i] = findAdFile(displaySizeArray, sp);
    }

    return result;
  }

  /**
   * Replaces any earlier view and listener and clears currentBanner, so the next showBanner loads
   * images even when the name is unchanged.
   */
  public void attachBanner(BannerView b, BannerListener l) {
    bannerView = b;
    listener = l;
    b.setOnClickListener(new ItemClickListener(this));
    currentBanner = null;
  }

  private Integer nextIndex(String bannerName, int count, boolean advance) {
    Integer uiCount = bannerIndexes.get(bannerName);
    return advanceIndex(uiCount, count, advance);
  }

  /**
   * With no stored index, starts at a random position when there are several images and at 0
   * otherwise. With a stored index, it keeps that index or steps on and wraps, so stored 2 of 3
   * advances to 0.
   */
  private Integer advanceIndex(Integer uiCount, int count, boolean advance) {
    Integer result = 0;
    if (uiCount != null) {
      result = advance ? (uiCount + 1 < count ? uiCount + 1 : 0) : uiCount;
    } else {
      if (count > 1)
        result = DateUtils.randomInRange(0, count - 1);
      else
        result = 0;
    }
    return result;
  }

  public void showBanner(String name, String texts, String destination,
      boolean hideAnimation, boolean advance) {
    if (bannerView == null)
      throw new RuntimeException("Attach banner view before using");

    // Tracking failures are only logged and do not stop the banner from showing.
    try {
      AnalyticsTracker.getInstance().trackBannerView(name, destination);
    } catch (Exception ee) {
      AppLogger.logException(ee);
    }

    // Asking for the banner that is already visible does nothing; otherwise the outgoing banner's
    // image index is remembered under its name.
    if (currentBanner != null) {
      if (currentBanner.bannerName.equals(name)
          && bannerView.getVisibility() == View.VISIBLE)
        return;

      Integer index = bannerView.getCurrentIndex();
      bannerIndexes.put(currentBanner.bannerName, index);
    }

    File[] files = getBannerFiles(name);

    currentBanner = new BannerState(name, texts, destination);

    // With advance false, a banner shown before resumes at its saved image.
    Integer index = nextIndex(name, files.length, advance);

    // setImages reports whether anything can be shown; when nothing can, the view is set to GONE.
    boolean show = bannerView.setImages(files, index);
    if (show) {
      bannerView.setAnimationDisabled(hideAnimation);
      if (bannerView.getVisibility() != View.VISIBLE) {
        bannerView.setVisibility(View.VISIBLE);
      }
    } else {
      if (bannerView.getVisibility() != View.GONE) {
        bannerView.setVisibility(View.GONE);
      }
    }
  }

  /**
   * Builds the numbered nag prefix, so index 3 gives "nag_0003_".
   */
  public File getNagFile(Integer nagIndex) {
    String prefix = "nag_" + formatIndex(nagIndex);
    return findBestFile(prefix);
  }

  /**
   * Steps to the next interstitial and wraps to 0. When splashScreenInterval is positive,
   * getInterstitialName stays blocked for that many seconds from now, so 600 gives ten minutes;
   * otherwise nextInterstitialTime is left unchanged.
   */
  public void advanceInterstitial() {
    EyeGuideCFApp app = EyeGuideCFApp.getInstance();
    interstitialIndex++;

    if (interstitialIndex >= interstitialCount)
      interstitialIndex = 0;

    int intval = app.getMainConfig().getInt("splashScreenInterval", -1);
    if (intval > 0) {
      nextInterstitialTime = new Date();
      nextInterstitialTime.setTime(nextInterstitialTime.getTime()
          + TimeUnit.SECONDS.toMillis(intval));
    }
  }

  /**
   * The placeholder is the current nag screen (dialog 14): "nag_0000" and its file.
   */
  public String getPlaceholderName() {
    // Same number as the nag file prefix, without the trailing underscore.
    return "nag_" + String.format(Locale.US, "%04d", nagIndex);
  }

  public File getPlaceholderFile() {
    return getNagFile(nagIndex);
  }
}
