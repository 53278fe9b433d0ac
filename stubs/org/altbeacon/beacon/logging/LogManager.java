/*
 * Stand-in for org.altbeacon.beacon.logging.LogManager of the AltBeacon android-beacon-library,
 * which no registry serves: holds the logger and passes the beacon code's lines to it (none is
 * set: lines go to android.util.Log).
 */
package org.altbeacon.beacon.logging;

import android.util.Log;

public final class LogManager {

    private static Logger logger;

    private LogManager() {
    }

    public static void setLogger(Logger newLogger) {
        logger = newLogger;
    }

    public static void i(String tag, String message, Object... args) {
        if (logger != null) {
            logger.i(tag, message, args);
        } else {
            Log.i(tag, String.format(message, args));
        }
    }

    public static void e(Throwable t, String tag, String message, Object... args) {
        if (logger != null) {
            logger.e(t, tag, message, args);
        } else {
            Log.e(tag, String.format(message, args), t);
        }
    }
}
