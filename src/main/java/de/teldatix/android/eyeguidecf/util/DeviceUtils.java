package de.teldatix.android.eyeguidecf.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Device capabilities.
 */
public final class DeviceUtils {

	private DeviceUtils() {
	}

	/** @return true if the device has any camera */
	public static boolean isCameraAvailable(Context context) {
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
	}
}
