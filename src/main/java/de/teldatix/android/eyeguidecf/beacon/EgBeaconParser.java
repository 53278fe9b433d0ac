package de.teldatix.android.eyeguidecf.beacon;

import android.bluetooth.BluetoothDevice;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconParser;

/**
 * Parses iBeacon frames (Apple manufacturer data 02 15, UUID, major, minor, tx power) into
 * EgBeacon, so ranged beacons carry the UUID, major and minor accessors.
 */
final class EgBeaconParser extends BeaconParser {

    EgBeaconParser() {
        setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24");
    }

    @Override
    public Beacon fromScanData(byte[] scanData, int rssi, BluetoothDevice device) {
        return fromScanData(scanData, rssi, device, new EgBeacon());
    }
}
