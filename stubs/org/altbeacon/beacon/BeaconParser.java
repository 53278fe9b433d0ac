/*
 * Stand-in for org.altbeacon.beacon.BeaconParser of the AltBeacon android-beacon-library, which no
 * registry serves. It reads the library's layout syntax for manufacturer-data beacons
 * ("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24": matcher, identifiers, tx power; byte offsets
 * counted from the start of the manufacturer data, company id included) and parses scan records.
 */
package org.altbeacon.beacon;

import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;
import java.util.List;

public class BeaconParser {

    private int matchStart = -1;
    private int matchEnd;
    private byte[] matchValue = new byte[0];
    private final List<int[]> identifierRanges = new ArrayList<int[]>();
    private int powerOffset = -1;

    public BeaconParser setBeaconLayout(String layout) {
        identifierRanges.clear();
        for (String term : layout.split(",")) {
            String[] kindAndRest = term.trim().split(":", 2);
            String[] rangeAndValue = kindAndRest[1].split("=", 2);
            String[] range = rangeAndValue[0].split("-");
            int start = Integer.parseInt(range[0]);
            int end = Integer.parseInt(range[1]);
            switch (kindAndRest[0]) {
            case "m":
                matchStart = start;
                matchEnd = end;
                String hex = rangeAndValue[1];
                matchValue = new byte[hex.length() / 2];
                for (int i = 0; i < matchValue.length; i++) {
                    matchValue[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
                }
                break;
            case "i":
                identifierRanges.add(new int[] { start, end });
                break;
            case "p":
                powerOffset = start;
                break;
            default:
                // Only m, i and p terms are read, so a layout with any other term, such as a d:
                // data field or an s: service UUID, throws here, while the library accepts those
                // terms.
                throw new IllegalArgumentException("Unsupported layout term: " + term);
            }
        }
        return this;
    }

    public Beacon fromScanData(byte[] scanData, int rssi, BluetoothDevice device) {
        return fromScanData(scanData, rssi, device, new Beacon());
    }

    /**
     * Fills the given beacon from the first manufacturer-specific block (AD type 0xFF) of the scan
     * record that matches the layout; null when none does.
     */
    protected Beacon fromScanData(byte[] scanData, int rssi, BluetoothDevice device, Beacon beacon) {
        int pos = 0;
        while (scanData != null && pos < scanData.length) {
            int length = scanData[pos] & 0xFF;
            if (length == 0 || pos + length >= scanData.length) {
                break;
            }
            int type = scanData[pos + 1] & 0xFF;
            int dataStart = pos + 2;
            int dataLength = length - 1;
            // Only manufacturer-specific blocks are examined, while the library's parser can also
            // match service-data beacons.
            if (type == 0xFF && matches(scanData, dataStart, dataLength)) {
                beacon.mIdentifiers.clear();
                for (int[] range : identifierRanges) {
                    beacon.mIdentifiers.add(Identifier.fromBytes(scanData, dataStart + range[0], dataStart + range[1] + 1));
                }
                beacon.mTxPower = powerOffset >= 0 ? scanData[dataStart + powerOffset] : 0;
                beacon.mRssi = rssi;
                beacon.mBluetoothAddress = device != null ? device.getAddress() : null;
                return beacon;
            }
            pos += length + 1;
        }
        return null;
    }

    private boolean matches(byte[] data, int start, int length) {
        int needed = matchEnd;
        for (int[] range : identifierRanges) {
            needed = Math.max(needed, range[1]);
        }
        needed = Math.max(needed, powerOffset);
        if (matchStart < 0 || needed >= length || start + length > data.length) {
            return false;
        }
        for (int i = 0; i < matchValue.length; i++) {
            if (data[start + matchStart + i] != matchValue[i]) {
                return false;
            }
        }
        return true;
    }
}
