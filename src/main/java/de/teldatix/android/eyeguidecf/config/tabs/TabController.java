package de.teldatix.android.eyeguidecf.config.tabs;

import android.net.Uri;
import android.text.TextUtils;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.ewes.R;
import de.teldatix.android.eyeguidecf.util.UriFactory;

/**
 * One tab of the tab bar, read from the layout storage's "controllerInfos" (controllerType,
 * tabBarTitle, navBarTitle, bgImage, bannerList, bannerDestinations, url).
 */
public class TabController {

  /** The kinds of tab; the names are the "controllerType" values of the layout storage. */
  public enum FeedType {
    CATALOG, QRSCANNER, HTML_FAVORITES, FAVORITES, MAP, WCFINDER, HIGHLIGHTS, INFO, MATCHMAKING,
    QUICKLINKS, EVENTS
  }

  private final FeedType feedType;
  private final String tabBarTitle;
  /** banner names, joined with '|' */
  private final String bannerList;
  /** banner destinations, joined with '|', in the order of bannerList */
  private final String bannerDestinations;
  private final String bgImage;
  private final String navBarTitle;
  private final String url;
  private int index;

  public TabController(FeedType feedType, String tabBarTitle, String bannerList, String bannerDestinations,
      String bgImage, String navBarTitle, String url) {
    this.feedType = feedType;
    this.tabBarTitle = tabBarTitle;
    this.bannerList = bannerList;
    this.bannerDestinations = bannerDestinations;
    this.bgImage = bgImage;
    this.navBarTitle = navBarTitle;
    this.url = url;
  }

  public FeedType getFeedType() {
    return feedType;
  }

  public String getTabBarTitle() {
    return tabBarTitle;
  }

  public String getNavBarTitle() {
    return navBarTitle;
  }

  public int getIndex() {
    return index;
  }

  public void setIndex(int index) {
    this.index = index;
  }

  /**
   * @return the configured "url", else the start page of this kind of tab (the pages and hosts
   *         that EgcfFragmentActivity maps back to the tab).
   */
  public Uri getUri() {
    if (!TextUtils.isEmpty(url)) {
      return Uri.parse(url);
    }
    EyeGuideCFApp app = EyeGuideCFApp.getInstance();
    if (feedType == null) {
      return UriFactory.appUri(app.catStartHost);
    }
    switch (feedType) {
      case QRSCANNER:
        return UriFactory.appUri(app.dbScanHost);
      case FAVORITES:
        return UriFactory.appUri(app.favoritesHost);
      case MAP:
        return UriFactory.appUriWithParam(app.hallHost, "id", "0");
      case WCFINDER:
        return UriFactory.appUriWithParams(app.hallHost, new String[] { "id", "showcfinder" },
            new String[] { "0", "1" });
      case HTML_FAVORITES:
        return indexPage("favorites.html");
      case HIGHLIGHTS:
        return indexPage("highlights.html");
      case INFO:
        return indexPage("index.html");
      case MATCHMAKING:
        return indexPage("matchmaking.html");
      case QUICKLINKS:
        return indexPage("quicklinks.html");
      case EVENTS:
        return indexPage("events.html");
      case CATALOG:
      default:
        return indexPage("ihome.html");
    }
  }

  private static Uri indexPage(String page) {
    return UriFactory.appPathUri(page, new String[] { "isIndex" }, new String[] { "1" });
  }

  /** @return the tab bar icon of the given kind of tab. */
  public static int getIconResId(FeedType feedType) {
    if (feedType == null) {
      return R.drawable.tab_catalog;
    }
    switch (feedType) {
      case QRSCANNER:
        return R.drawable.tab_qrscanner;
      case HTML_FAVORITES:
      case FAVORITES:
        return R.drawable.tab_favorites;
      case MAP:
        return R.drawable.tab_map;
      case WCFINDER:
        return R.drawable.tab_wcfinder;
      case HIGHLIGHTS:
        return R.drawable.tab_highlights;
      case INFO:
        return R.drawable.tab_info;
      case MATCHMAKING:
        return R.drawable.tab_matchmaking;
      case QUICKLINKS:
        return R.drawable.tab_quicklinks;
      case EVENTS:
        return R.drawable.tab_events;
      case CATALOG:
      default:
        return R.drawable.tab_catalog;
    }
  }
}
