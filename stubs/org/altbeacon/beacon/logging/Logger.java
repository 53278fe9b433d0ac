/*
 * Stand-in for org.altbeacon.beacon.logging.Logger of the AltBeacon android-beacon-library, which
 * no registry serves: where the beacon code's log lines go (LogManager.setLogger).
 */
package org.altbeacon.beacon.logging;

public interface Logger {

    void d(String tag, String message, Object... args);

    void i(String tag, String message, Object... args);

    void w(String tag, String message, Object... args);

    void w(Throwable t, String tag, String message, Object... args);

    void e(String tag, String message, Object... args);

    void e(Throwable t, String tag, String message, Object... args);
}
