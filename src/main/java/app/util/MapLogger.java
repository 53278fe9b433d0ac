package app.util;

import java.util.logging.Level;

/**
 * Receives the map library's log lines (TouchImageView.setLogger). AppLogger implements it.
 */
public interface MapLogger {

    void log(Level level, String message);
}
