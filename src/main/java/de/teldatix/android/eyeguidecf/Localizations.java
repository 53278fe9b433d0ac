package de.teldatix.android.eyeguidecf;

/**
 * App-wide keys and values that do not depend on the content: the intent extras that choose an
 * activity's slide transition, the favourites sync URL template (urlconfig "kwebtours_url" or the
 * test URI's "updateSyncURL", with its placeholders filled) and the kind of map localisation that
 * config.plist "mapLocalization" selects.
 */
public final class Localizations {

  /** Intent extra: the started activity slides in from the left. */
  public static final String SLIDE_IN_FROM_LEFT = "slide_in_from_left";

  /** Intent extra: the started activity stays while the old one slides out to the left. */
  public static final String SLIDE_OUT_TO_LEFT = "slide_out_to_left";

  /** Favourites sync URL template; "$(PASSWORD)" and the login placeholders are left in. */
  public static String template = "";

  public enum MapLocalization {
    NONE, MANUAL, AUTOMATIC, BOOTH
  }

  private Localizations() {
  }

  /**
   * @return the localisation named by the config value (case is ignored); NONE for a missing or
   *         unknown name.
   */
  public static MapLocalization toMapLocalization(String name) {
    if (name != null) {
      for (MapLocalization value : MapLocalization.values()) {
        if (value.name().equalsIgnoreCase(name.trim())) {
          return value;
        }
      }
    }
    return MapLocalization.NONE;
  }
}
