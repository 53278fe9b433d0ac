package de.teldatix.android.eyeguidecf.config;

import java.util.concurrent.TimeUnit;

/**
 * How often the start screen looks for content updates (pref "listUpdateInterval" holds the
 * name). The declaration order is the order of the labels in R.array.updateIntervalLables.
 */
public enum UpdateInterval {
  ON_START(0L),
  DAILY(TimeUnit.DAYS.toMillis(1)),
  WEEKLY(TimeUnit.DAYS.toMillis(7)),
  NEVER(-1L);

  private static String[] labels;

  private final long intervalMillis;

  UpdateInterval(long intervalMillis) {
    this.intervalMillis = intervalMillis;
  }

  /**
   * @param lastCheckMillis time of the last check (System.currentTimeMillis())
   * @return true if a check is due now; never for NEVER, always for ON_START.
   */
  public boolean isDue(long lastCheckMillis) {
    if (intervalMillis < 0) {
      return false;
    }
    return System.currentTimeMillis() - lastCheckMillis >= intervalMillis;
  }

  /** Sets the display labels, one for each constant in declaration order. */
  public static void setLabels(String[] newLabels) {
    labels = newLabels;
  }

  /** @return the display label set by setLabels, else the name. */
  public String getLabel() {
    if (labels != null && ordinal() < labels.length) {
      return labels[ordinal()];
    }
    return name();
  }
}
