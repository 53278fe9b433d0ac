/*
 * Reads a wifi link's SSID and optional password, then runs a background task that joins that
 * network and waits for the system to offer it. On Android 10 and later the network request itself
 * carries an SSID specifier. Earlier versions first add and enable a WifiConfiguration, then
 * request any Wi-Fi network. The task shows dialog 10 before its background work and dismisses it
 * afterwards, then logs and tracks the outcome. Meanwhile the background thread blocks, for at
 * most the timeout, on a lock it shares with the network callback.
 */
package de.teldatix.android.eyeguidecf.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import de.teldatix.android.eyeguidecf.AppLogger;
import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.activities.BaseDialogActivity;
import de.teldatix.android.eyeguidecf.fragments.BaseFragment2;

/**
 * Joins the Wi-Fi network that a wifi link names ("ssid", optional WPA2 "password") and routes
 * the app over it (ProcessNetworkCallback). While it connects, the activity shows dialog 10.
 */
public final class WifiConnector {

	/**
	 * Upper bound on how long doInBackground blocks waiting for the network: 30000 ms is 30
	 * seconds.
	 */
	private static final long CONNECT_TIMEOUT_MS = 30000L;

	private WifiConnector() {
	}

	/** @return true if the active network is a Wi-Fi network */
	public static boolean isOnWifi() {
		ConnectivityManager cm = (ConnectivityManager) EyeGuideCFApp.getInstance()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service, no active network or a network of another type all lead to false.
		NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static void connect(Uri uri, BaseFragment2 fragment) {
		String ssid = uri.getQueryParameter("ssid");
		// A missing or empty ssid ends here with only a warning: no task is started and no dialog
		// is shown.
		if (TextUtils.isEmpty(ssid)) {
			AppLogger.logWarning("wifi link without ssid: " + uri);
			return;
		}
		// password is null when the link has none; the task treats null and empty alike as an open
		// network.
		new WifiConnectTask(fragment, ssid, uri.getQueryParameter("password")).execute();
	}

	static final class WifiConnectTask extends AsyncTask<Void, Void, Boolean> {
		final ConnectivityManager connectivityManager;
		private final BaseFragment2 fragment;
		private final String ssid;
		private final String password;
		private final Object lock = new Object();

		WifiConnectTask(BaseFragment2 fragment, String ssid, String password) {
			this.fragment = fragment;
			this.ssid = ssid;
			this.password = password;
			this.connectivityManager = (ConnectivityManager) EyeGuideCFApp.getInstance()
					.getSystemService(Context.CONNECTIVITY_SERVICE);
		}

		/**
		 * Null when there is no fragment, the fragment is detached, or its activity is not a
		 * BaseDialogActivity; callers then skip the dialog.
		 */
		private BaseDialogActivity activity() {
			Activity activity = fragment != null ? fragment.getActivity() : null;
			return activity instanceof BaseDialogActivity ? (BaseDialogActivity) activity : null;
		}

		@Override
		protected void onPreExecute() {
			BaseDialogActivity activity = activity();
			if (activity != null) {
				activity.showDialog(10);
			}
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			NetworkRequest.Builder request = new NetworkRequest.Builder()
					.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
			// Only on Android 10 and later does the request name the SSID; below that it matches
			// any Wi-Fi network, after joinLegacy has added and enabled the wanted one.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				WifiNetworkSpecifier.Builder specifier = new WifiNetworkSpecifier.Builder().setSsid(ssid);
				if (!TextUtils.isEmpty(password)) {
					specifier.setWpa2Passphrase(password);
				}
				request.setNetworkSpecifier(specifier.build());
			} else if (!joinLegacy()) {
				return false;
			}
			ProcessNetworkCallback callback = new ProcessNetworkCallback(this, lock);
			// Holding the lock across requestNetwork and wait means another thread can only notify
			// on it once wait has released the lock, so an early answer is not lost.
			synchronized (lock) {
				connectivityManager.requestNetwork(request.build(), callback);
				try {
					lock.wait(CONNECT_TIMEOUT_MS);
				} catch (InterruptedException e) {
					// Restores the interrupt flag and falls through to unregistering, which
					// decides the result.
					Thread.currentThread().interrupt();
				}
			}
			try {
				// If unregistering succeeds, the callback was still registered after the wait, so
				// the result is false.
				connectivityManager.unregisterNetworkCallback(callback);
			} catch (IllegalArgumentException alreadyUnregistered) {
				// onAvailable unregistered it: the network was found
				return true;
			}
			return false;
		}

		/** Adds and enables the network configuration (before Android 10). */
		@SuppressWarnings("deprecation")
		private boolean joinLegacy() {
			WifiManager wifiManager = (WifiManager) EyeGuideCFApp.getInstance().getApplicationContext()
					.getSystemService(Context.WIFI_SERVICE);
			if (wifiManager == null) {
				return false;
			}
			wifiManager.setWifiEnabled(true);
			WifiConfiguration config = new WifiConfiguration();
			// Plain-text SSIDs and passphrases go to WifiConfiguration inside double quotes; a
			// null or empty password configures an open network instead.
			config.SSID = "\"" + ssid + "\"";
			if (TextUtils.isEmpty(password)) {
				config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			} else {
				config.preSharedKey = "\"" + password + "\"";
			}
			int networkId = wifiManager.addNetwork(config);
			// addNetwork gives -1 on failure; passing true to enableNetwork asks the system to
			// connect to this network.
			return networkId != -1 && wifiManager.enableNetwork(networkId, true);
		}

		@Override
		protected void onPostExecute(Boolean connected) {
			// The activity is looked up again because the fragment may have lost or changed it
			// while the task ran.
			BaseDialogActivity activity = activity();
			if (activity != null) {
				activity.dismissDialog();
			}
			AppLogger.logInfo("wifi " + ssid + " connected: " + connected);
			AnalyticsTracker.getInstance().trackWifiConnect(ssid, connected);
		}
	}
}
