/*
 * Reads display density, orientation, size class and physical diagonal from the application
 * context. It also resolves density-specific icon and segment directories under the storage
 * manager's pictures directory. A path lookup starts from getDpi and asks getDensityCandidates for
 * an ordered list of standard densities. It maps each density through getDrawableDirPath and
 * returns the first directory that exists on disk, or null.
 */
package de.teldatix.android.eyeguidecf.util;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import de.teldatix.android.eyeguidecf.AppLogger;
import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.StorageManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Utility methods for interacting with displays
 */
public final class DisplayUtils {


	/**
	 * Prefers the reported densityDpi; when that is zero or negative, dpi is derived from the
	 * density scale, e.g. density 1.5 gives 1.5 * 160 = 240.
	 */
	public static int getDpi() {
		final DisplayMetrics dm = EyeGuideCFApp.getInstance()
				.getDisplayMetrics();

		int dpi = dm.densityDpi;

		if (dpi <= 0)
			dpi = (int) (dm.density * 160);
		return dpi;
	}

	public static DisplayMetrics getDisplayMetrics() {
		final DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) getAppContext().getSystemService(
				Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		return dm;
	}

	public static int getOrientation() {
		return getConfiguration().orientation;
	}

	/**
	 * Returns the diagonal in inches, or -1 if any step throws. From API 17 the real display size
	 * is used, not reduced by system bars; older versions fall back to getDisplayMetrics. Example:
	 * 1080x1920 px at 480 dpi gives sqrt(2.25² + 4²) ≈ 4.59.
	 */
	public static float getScreenDiagonal() {
		double diagonal = -1;
		try {
			DisplayMetrics dm = new DisplayMetrics();
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
				WindowManager wm = (WindowManager) getAppContext()
						.getSystemService(Context.WINDOW_SERVICE);
				wm.getDefaultDisplay().getRealMetrics(dm);
			} else {
				dm = getDisplayMetrics();
			}

			// diagonal in inches, using the smaller of the two dpi values
			float xdpi = dm.xdpi;
			float ydpi = dm.ydpi;
			float dpi = Math.min(xdpi, ydpi);
			diagonal = Math.sqrt(Math.pow(dm.widthPixels / dpi, 2)
					+ Math.pow(dm.heightPixels / dpi, 2));
		} catch (Exception e) {
			AppLogger.logException(e);
			diagonal = -1;
		}

		return (float) diagonal;
	}

	public static boolean isTablet() {
		// Masks out the size bits of screenLayout; only the large and xlarge buckets count as a
		// tablet, so small and normal screens give false.
		int screenSize = (getAppContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);
		return (screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE || screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE);
	}

	private static Configuration getConfiguration() {
		return getAppContext().getResources().getConfiguration();
	}

	private static Context getAppContext() {
		return EyeGuideCFApp.getInstance().getApplicationContext();
	}

	private static String getIconDir(int dpi) {
		return getDrawableDirPath(dpi, "/icons/");
	}

	private static String getSegmentDir(int dpi) {
		return getDrawableDirPath(dpi, "/segments/");
	}

	/**
	 * Returns null when no density directory exists; only the directory is checked on disk, not
	 * the icon file itself.
	 */
	public static String getIconPath(String iconName) {
		String dirPath = findExistingIconDir(getDpi());
		return (dirPath != null ? dirPath + "/" + iconName : null);
	}

	public static String getSegmentPath(String iconName) {
		String dirPath = findExistingSegmentDir(getDpi());
		return (dirPath != null ? dirPath + "/" + iconName : null);
	}

	/**
	 * Builds <pictures>/icons/ or /segments/ plus drawable-<bucket> for the six standard
	 * densities; any other dpi, such as 213, yields null.
	 */
	private static String getDrawableDirPath(int dpi, String strPath) {
		switch (dpi) {
		case 120:
			return StorageManager.INSTANCE.getPicturesDir().getAbsolutePath() + strPath + "drawable-ldpi";
		case 160:
			return StorageManager.INSTANCE.getPicturesDir().getAbsolutePath() + strPath + "drawable-mdpi";
		case 240:
			return StorageManager.INSTANCE.getPicturesDir().getAbsolutePath() + strPath + "drawable-hdpi";
		case 320:
			return StorageManager.INSTANCE.getPicturesDir().getAbsolutePath() + strPath + "drawable-xhdpi";
		case 480:
			return StorageManager.INSTANCE.getPicturesDir().getAbsolutePath() + strPath + "drawable-xxhdpi";
		case 640:
			return StorageManager.INSTANCE.getPicturesDir().getAbsolutePath() + strPath + "drawable-xxxhdpi";
		}
		return null;
	}

	/**
	 * Walks the candidate densities in preference order and returns the first directory present on
	 * disk; resetting to null each round makes an exhausted list return null.
	 */
	private static String findExistingIconDir(int dpi) {
		List<Integer> dpiCandidates = getDensityCandidates(dpi);
		String iconPath = null;
		for (int i = 0; i < dpiCandidates.size(); i++) {
			iconPath = getIconDir(dpiCandidates.get(i));
			if (iconPath != null && new File(iconPath).exists())
				return iconPath;
			iconPath = null;
		}
		return iconPath;
	}

	private static String findExistingSegmentDir(int dpi) {
		List<Integer> dpiCandidates = getDensityCandidates(dpi);
		String segmentPath = null;
		for (int i = 0; i < dpiCandidates.size(); i++) {
			segmentPath = getSegmentDir(dpiCandidates.get(i));
			if (segmentPath != null && new File(segmentPath).exists())
				return segmentPath;
			segmentPath = null;
		}
		return segmentPath;
	}

	/**
	 * Orders the supported densities so the nearest larger one is tried first: for dpi 300 on API
	 * 18+ the result is 320, 480, 640, then 240, 160, 120. A dpi above every entry yields only the
	 * descending part.
	 */
	private static List<Integer> getDensityCandidates(int dpi) {
		List<Integer> resolutions = new ArrayList<Integer>();

		resolutions.add(120);
		resolutions.add(160);
		resolutions.add(240);
		resolutions.add(320);

		// XXHDPI only as of API 16
		if (android.os.Build.VERSION.SDK_INT >= 16) {
			resolutions.add(480);
		}
		// XXXHDPI only as of API 18
		if (android.os.Build.VERSION.SDK_INT >= 18) {
			resolutions.add(640);
		}

		List<Integer> result = new ArrayList<Integer>();

		// Search for the next best resolution - the next bigger resolution is
		// best, then search downsizing to the next smaller one
		for (Integer current : resolutions) {
			if (current.intValue() >= dpi) {
				result.add(current);
			}
		}
		// Runs backwards so the closest smaller density comes before coarser ones.
		for (int i = resolutions.size() - 1; i >= 0; i--) {
			Integer current = resolutions.get(i);
			if (current.intValue() < dpi) {
				result.add(current);
			}
		}

		return result;

	}
}
