/*
 * Network callback used by a WifiConnectTask. When a network becomes available, it binds the whole
 * process to that network, unregisters itself and wakes every thread waiting on the shared lock
 * object.
 */
package de.teldatix.android.eyeguidecf.util;

import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Build;

import de.teldatix.android.eyeguidecf.AppLogger;

/* package */ class ProcessNetworkCallback extends android.net.ConnectivityManager.NetworkCallback {
    final WifiConnector.WifiConnectTask owner;
    final Object lock;

    /* package */ ProcessNetworkCallback(WifiConnector.WifiConnectTask owner, Object lock) {
        this.owner = owner;
        this.lock = lock;
    }

    @Override
    public void onAvailable(Network network) {
        AppLogger.logInfo("network available");

        // bindProcessToNetwork exists from API 23 (M) on; older releases use the static
        // setProcessDefaultNetwork.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            owner.connectivityManager.bindProcessToNetwork(network);
        else
            ConnectivityManager.setProcessDefaultNetwork(network);

        // Unregistering at once makes this a one-shot callback, so later availability events do
        // not rebind the process.
        owner.connectivityManager.unregisterNetworkCallback(this);

        AppLogger.logInfo("stopping wait");

        // notifyAll requires holding the lock's monitor. Any thread in lock.wait() resumes only
        // after the binding above is done.
        synchronized (lock) {
            lock.notifyAll();
        }
    }
}
