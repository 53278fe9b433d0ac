/*
 * Stand-in for org.altbeacon.beacon.Identifier of the AltBeacon android-beacon-library, which no
 * registry serves: one beacon identifier held as bytes, with the members the app calls.
 */
package org.altbeacon.beacon;

import java.util.Arrays;

public class Identifier {

    private final byte[] value;

    private Identifier(byte[] value) {
        this.value = value;
    }

    /** The bytes from start (inclusive) to end (exclusive), most significant first. */
    public static Identifier fromBytes(byte[] bytes, int start, int end) {
        return new Identifier(Arrays.copyOfRange(bytes, start, end));
    }

    /** The value as an unsigned integer (for 1..4 byte identifiers such as major and minor). */
    public int toInt() {
        int result = 0;
        for (byte b : value) {
            result = (result << 8) | (b & 0xFF);
        }
        return result;
    }

    /**
     * 16 bytes read as a UUID (lower case, dashed), 1..2 bytes as a decimal number, anything else
     * as 0x-prefixed hex.
     */
    @Override
    public String toString() {
        StringBuilder hex = new StringBuilder();
        for (byte b : value) {
            hex.append(String.format("%02x", b & 0xFF));
        }
        if (value.length == 16) {
            return hex.substring(0, 8) + "-" + hex.substring(8, 12) + "-" + hex.substring(12, 16) + "-"
                    + hex.substring(16, 20) + "-" + hex.substring(20);
        }
        if (value.length <= 2) {
            return Integer.toString(toInt());
        }
        return "0x" + hex;
    }

    byte[] toByteArray() {
        return value.clone();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Identifier && Arrays.equals(value, ((Identifier) o).value);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(value);
    }
}
