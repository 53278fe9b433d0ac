/*
 * Stand-in for org.altbeacon.beacon.BeaconManager of the AltBeacon android-beacon-library, which
 * no registry serves. While a consumer is bound to BeaconService it runs scan cycles with the
 * platform's Bluetooth LE scanner: scan for the scan period, parse each scan record with the
 * parsers, tell the range notifiers which beacons of each ranged region were seen, tell the
 * monitor notifiers when a monitored region is entered or (after 10 s without a sighting) left,
 * then pause for the between-scan period. Foreground and background periods as set.
 */
package org.altbeacon.beacon;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.os.SystemClock;

import org.altbeacon.beacon.logging.LogManager;
import org.altbeacon.beacon.service.BeaconService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Runs the scan cycles itself on a main-looper handler once a region is ranged or monitored,
 * whereas in the library the scanning is done by BeaconService, which in this stub only hands out
 * a binder.
 */
public class BeaconManager {

    private static final String TAG = "BeaconManager";
    private static final long REGION_EXIT_PERIOD = 10000L;

    private static BeaconManager instance;
    private static String distanceModelUpdateUrl;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Starts empty, so no scan record yields a beacon until the caller adds a parser; the
     * library's manager starts with an AltBeacon parser already in its list.
     */
    private final List<BeaconParser> parsers = new CopyOnWriteArrayList<BeaconParser>();
    private final Set<RangeNotifier> rangeNotifiers = new LinkedHashSet<RangeNotifier>();
    private final Set<MonitorNotifier> monitorNotifiers = new LinkedHashSet<MonitorNotifier>();
    private final Set<Region> rangedRegions = new LinkedHashSet<Region>();
    private final Map<Region, Long> monitoredRegions = new HashMap<Region, Long>();
    private final Map<BeaconConsumer, ServiceConnection> consumers = new HashMap<BeaconConsumer, ServiceConnection>();
    private final Set<Beacon> cycleBeacons = new LinkedHashSet<Beacon>();

    private long foregroundScanPeriod = 1100L;
    private long backgroundScanPeriod = 10000L;
    private long foregroundBetweenScanPeriod = 0L;
    private long backgroundBetweenScanPeriod = 300000L;
    private boolean backgroundMode;
    private boolean cycling;

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            if (result.getScanRecord() == null) {
                return;
            }
            for (BeaconParser parser : parsers) {
                Beacon beacon = parser.fromScanData(result.getScanRecord().getBytes(), result.getRssi(), result.getDevice());
                if (beacon != null) {
                    synchronized (cycleBeacons) {
                        cycleBeacons.add(beacon);
                    }
                    break;
                }
            }
        }
    };

    private final Runnable startScan = new Runnable() {
        @Override
        public void run() {
            BluetoothLeScanner scanner = scanner();
            if (scanner != null) {
                try {
                    scanner.startScan(scanCallback);
                } catch (RuntimeException e) {
                    LogManager.e(e, TAG, "Cannot start scan");
                }
            }
            handler.postDelayed(endScan, backgroundMode ? backgroundScanPeriod : foregroundScanPeriod);
        }
    };

    private final Runnable endScan = new Runnable() {
        @Override
        public void run() {
            BluetoothLeScanner scanner = scanner();
            if (scanner != null) {
                try {
                    scanner.stopScan(scanCallback);
                } catch (RuntimeException e) {
                    LogManager.e(e, TAG, "Cannot stop scan");
                }
            }
            List<Beacon> seen;
            synchronized (cycleBeacons) {
                seen = new ArrayList<Beacon>(cycleBeacons);
                cycleBeacons.clear();
            }
            deliver(seen);
            handler.postDelayed(startScan, backgroundMode ? backgroundBetweenScanPeriod : foregroundBetweenScanPeriod);
        }
    };

    protected BeaconManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized BeaconManager getInstanceForApplication(Context context) {
        if (instance == null) {
            instance = new BeaconManager(context);
        }
        return instance;
    }

    /** Where the distance model would be updated from; null keeps the built-in one. */
    public static void setDistanceModelUpdateUrl(String url) {
        // The URL is only stored and never read here, while the library fetches distance model
        // updates from it.
        distanceModelUpdateUrl = url;
    }

    public List<BeaconParser> getBeaconParsers() {
        return parsers;
    }

    public void addRangeNotifier(RangeNotifier notifier) {
        rangeNotifiers.add(notifier);
    }

    public void addMonitorNotifier(MonitorNotifier notifier) {
        monitorNotifiers.add(notifier);
    }

    public boolean removeRangeNotifier(RangeNotifier notifier) {
        return rangeNotifiers.remove(notifier);
    }

    public boolean removeMonitorNotifier(MonitorNotifier notifier) {
        return monitorNotifiers.remove(notifier);
    }

    /**
     * A new period takes effect at the next scan or pause this manager schedules, with nothing
     * else to call; the library applies period changes to a running scan only after
     * updateScanPeriods().
     */
    public void setForegroundScanPeriod(long period) {
        foregroundScanPeriod = period;
    }

    public void setBackgroundScanPeriod(long period) {
        backgroundScanPeriod = period;
    }

    public void setForegroundBetweenScanPeriod(long period) {
        foregroundBetweenScanPeriod = period;
    }

    public void setBackgroundBetweenScanPeriod(long period) {
        backgroundBetweenScanPeriod = period;
    }

    public void setBackgroundMode(boolean backgroundMode) {
        this.backgroundMode = backgroundMode;
    }

    public void startRangingBeaconsInRegion(Region region) throws RemoteException {
        checkBound();
        rangedRegions.add(region);
        startCycles();
    }

    public void startMonitoringBeaconsInRegion(Region region) throws RemoteException {
        checkBound();
        monitoredRegions.put(region, null);
        startCycles();
    }

    /** Binds the consumer to BeaconService; it hears onBeaconServiceConnect once bound. */
    public void bind(final BeaconConsumer consumer) {
        if (consumers.containsKey(consumer)) {
            return;
        }
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                LogManager.i(TAG, "Beacon service connected");
                consumer.onBeaconServiceConnect();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        consumers.put(consumer, connection);
        consumer.bindService(new Intent(consumer.getApplicationContext(), BeaconService.class), connection,
                Context.BIND_AUTO_CREATE);
    }

    /** Unbinds the consumer; with the last one gone, scanning stops and regions are dropped. */
    public void unbind(BeaconConsumer consumer) {
        ServiceConnection connection = consumers.remove(consumer);
        if (connection == null) {
            return;
        }
        consumer.unbindService(connection);
        if (consumers.isEmpty()) {
            handler.removeCallbacks(startScan);
            handler.removeCallbacks(endScan);
            BluetoothLeScanner scanner = scanner();
            if (scanner != null && cycling) {
                try {
                    scanner.stopScan(scanCallback);
                } catch (RuntimeException e) {
                    LogManager.e(e, TAG, "Cannot stop scan");
                }
            }
            cycling = false;
            rangedRegions.clear();
            monitoredRegions.clear();
        }
    }

    private void checkBound() throws RemoteException {
        if (consumers.isEmpty()) {
            throw new RemoteException("The BeaconManager is not bound to the service.");
        }
    }

    private void startCycles() {
        if (!cycling) {
            cycling = true;
            handler.post(startScan);
        }
    }

    private BluetoothLeScanner scanner() {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager != null ? manager.getAdapter() : null;
        return adapter != null && adapter.isEnabled() ? adapter.getBluetoothLeScanner() : null;
    }

    private void deliver(Collection<Beacon> seen) {
        long now = SystemClock.elapsedRealtime();
        for (Region region : rangedRegions) {
            List<Beacon> inRegion = new ArrayList<Beacon>();
            for (Beacon beacon : seen) {
                if (region.matchesBeacon(beacon)) {
                    inRegion.add(beacon);
                }
            }
            for (RangeNotifier notifier : rangeNotifiers) {
                notifier.didRangeBeaconsInRegion(inRegion, region);
            }
        }
        for (Map.Entry<Region, Long> entry : monitoredRegions.entrySet()) {
            Region region = entry.getKey();
            boolean sighted = false;
            for (Beacon beacon : seen) {
                sighted |= region.matchesBeacon(beacon);
            }
            Long lastSeen = entry.getValue();
            if (sighted) {
                if (lastSeen == null) {
                    for (MonitorNotifier notifier : monitorNotifiers) {
                        notifier.didEnterRegion(region);
                        notifier.didDetermineStateForRegion(MonitorNotifier.INSIDE, region);
                    }
                }
                entry.setValue(now);
            } else if (lastSeen != null && now - lastSeen > REGION_EXIT_PERIOD) {
                entry.setValue(null);
                for (MonitorNotifier notifier : monitorNotifiers) {
                    notifier.didExitRegion(region);
                    notifier.didDetermineStateForRegion(MonitorNotifier.OUTSIDE, region);
                }
            }
        }
    }
}
