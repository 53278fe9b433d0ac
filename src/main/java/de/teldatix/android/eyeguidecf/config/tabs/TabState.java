package de.teldatix.android.eyeguidecf.config.tabs;

import java.util.UUID;

/**
 * The banner that a fragment asks the activity to show in the banner area while the fragment is
 * open (FragmentListener.openTab / closeTab): banner name, the destination that a tap on it opens,
 * an optional QR destination, and how the banner view is to (re)start.
 */
public class TabState {

  private final String bannerName;
  private final String bannerDestination;
  /** the fragment instance that opened this banner */
  private final UUID instanceId;
  private final String qrDestination;
  private final boolean clearCache;
  private final boolean startAnimation;

  public TabState(String bannerName, String bannerDestination, UUID instanceId, String qrDestination) {
    this(bannerName, bannerDestination, instanceId, qrDestination, false, true);
  }

  public TabState(String bannerName, String bannerDestination, UUID instanceId, String qrDestination,
      boolean clearCache, boolean startAnimation) {
    this.bannerName = bannerName;
    this.bannerDestination = bannerDestination;
    this.instanceId = instanceId;
    this.qrDestination = qrDestination;
    this.clearCache = clearCache;
    this.startAnimation = startAnimation;
  }

  public String getBannerName() {
    return bannerName;
  }

  public String getBannerDestination() {
    return bannerDestination;
  }

  public String getQrDestination() {
    return qrDestination;
  }

  public boolean isClearCache() {
    return clearCache;
  }

  public boolean isStartAnimation() {
    return startAnimation;
  }
}
