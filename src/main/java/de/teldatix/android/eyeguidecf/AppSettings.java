/*
 * Reads app settings as static accessors with fixed defaults. User choices come from app
 * preferences, some under scoped keys. Feature flags, colours and texts come from the main,
 * UI-custom and URL configs. Several results combine others: the kiosk-timeout check supplies the
 * default for the intro and notification-request flags, and the intro and push checks build on the
 * intro URL and the push URL. The class keeps no mutable state.
 */
package de.teldatix.android.eyeguidecf;

import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import de.teldatix.android.eyeguidecf.fragments.BaseFragment2;
import de.teldatix.android.eyeguidecf.fragments.MapFragment;
import de.teldatix.android.eyeguidecf.core.list.sort.SortOrder;
import de.teldatix.android.eyeguidecf.core.childform.calendar.CalendarBaseFragment;
import de.teldatix.android.eyeguidecf.util.Preferences;

import java.util.Map;
import java.util.Set;

public class  AppSettings {

    public static final SortOrder sortOrder=SortOrder.S_ORDER_NUMERICS_FIRST;


    /**
     * A missing value defaults to -1, so only a positive stored timeout counts.
     */
    public static boolean isKioskTimeoutSet() {
        return EyeGuideCFApp.getInstance().getLongPref("kioskTimeout", -1L)>0L;
    }

    public static boolean isPushNotificationsEnabled() {
        EyeGuideCFApp app = EyeGuideCFApp.getInstance();
        isKioskTimeoutSet();
        // Defaults to false when unset; the setter below writes it with putBooleanPref, not a
        // scoped key.
        return app.getBooleanPrefOrDefault("pushNotificationsEnabled", Boolean.valueOf(false));
    }

    public static boolean isPushNotificationsRequested() {
        // When unset, this falls back to whether a kiosk timeout is set.
        return EyeGuideCFApp.getInstance().getBooleanPref("pushNotificationsRequested", isKioskTimeoutSet());
    }

    public static void setPushNotificationsRequested(boolean val) {
        EyeGuideCFApp.getInstance().putScopedBoolean("pushNotificationsRequested", val);
    }

    public static boolean isRssImagesEnabled() {
        return EyeGuideCFApp.getInstance().getMainConfig().getBoolean("rssImagesEnabled", false);
    }

    public static boolean isTokenAppointmentRequestEnabled() {
        return EyeGuideCFApp.getInstance().getMainConfig().getBoolean("tokenAppointmentRequestEnabled", false);
    }

    public static boolean isTopResultsEnabled() {
        return EyeGuideCFApp.getInstance().getMainConfig().getBoolean("topResultsEnabled", true);
    }

    public static boolean hasPasswordPlaceholder() {
        // True when the localization template contains the $(PASSWORD) placeholder.
        return Localizations.template.contains("$(PASSWORD)");
    }

    public static boolean isPersonFavoritesEnabled() {
        return EyeGuideCFApp.getInstance().getMainConfig().getBoolean("personFavoritesEnabled", false);
    }

    public static boolean isPersonFavoritesFromQRCodeEnabled() {
        return EyeGuideCFApp.getInstance().getMainConfig().getBoolean("personFavoritesFromQRCodeEnabled", false);
    }

    public static void markIntroDone() {
        EyeGuideCFApp.getInstance().putScopedBoolean("introDone", true);
    }

    public static void markIntroShown() {
        EyeGuideCFApp.getInstance().putScopedBoolean("introShown", true);
    }

    public static boolean shouldShowIntro() {
        // An empty URL already makes isIntroShown true, so both checks give false in that case.
        return !TextUtils.isEmpty(getIntroUrl()) && !isIntroShown();
    }

    public static boolean isThemeFavoritesEnabled() {
        return EyeGuideCFApp.getInstance().getMainConfig().getBoolean("themeFavoritesEnabled", false);
    }

    public static boolean hasNoMatchMakingFilterThemes() {
        String[] themes = getMatchMakingFilterThemes();
        // The config default is an empty array, so both null and no entries count as no themes.
        return themes == null || themes.length == 0;
    }

    private static boolean isRotationEnabled() {
        return EyeGuideCFApp.getInstance().getMainConfig().getBoolean("rotationEnabled", true);
    }

    /**
     * Prüft, ob das Fragment rotierbar sein soll.
     */
    public static boolean isRotatable(Fragment fragment) {
        boolean rotatable = false;
        if (isRotationEnabled()) {
            // The exact string "All" makes every BaseFragment2 rotatable, whatever the map flag
            // says.
            if ("All".equals(EyeGuideCFApp.getInstance().getMainConfig().getString("rotationDevices", ""))) {
                return fragment instanceof BaseFragment2;
            }
            // && binds before ||, so a CalendarBaseFragment rotates whenever rotation is enabled,
            // while a MapFragment also needs rotationMapEnabled; with that flag false a
            // MapFragment gives false.
            if (isRotationMapEnabled() && fragment instanceof MapFragment || fragment instanceof CalendarBaseFragment) {
                rotatable = true;
            }
        }
        return rotatable;
    }

    public static String getLanguageCode() {
        // Without a database the language code is always "de".
        if (StorageManager.INSTANCE.hasDatabase()) {
            return StorageManager.INSTANCE.getLanguage();
        }
        else return "de";
    }

    public static boolean isHallCleared(String hall) {
        // A null hall gives false without a preference lookup; other values are read from
        // "hall_clearance_" plus the hall name.
        if (hall != null) {
            return EyeGuideCFApp.getInstance().getBooleanPref("hall_clearance_" + hall, false);
        }
        return false;
    }

    public static int getInterstitialCloseButtonLocation() {
        return EyeGuideCFApp.getInstance().getMainConfig().getInt("interstitialCloseButtonLocation", 50);
    }

    public static Set<String> getInterests() {
        // May return null; hasInterestMatch treats null as no interests.
        return EyeGuideCFApp.getInstance().getStringSet(EyeGuideCFApp.getInstance().getScopedKey("interests"));
    }

    public static String[] getMatchMakingFilterThemes() {
        return EyeGuideCFApp.getInstance().getMainConfig().getStringArray("matchMakingFilterThemes", new String[0]);
    }

    public static String[] getMatchMakingFilterTypes() {
        return EyeGuideCFApp.getInstance().getMainConfig().getStringArray("matchMakingFilterTypes", new String[0]);
    }

    public static String[] getMatchMakingThemes() {
        return EyeGuideCFApp.getInstance().getMainConfig().getStringArray("matchMakingThemes", new String[0]);
    }

    private static int getColorSetting(Preferences config, String key) {
        if (config != null) {
            // The stored value is cast to a String array before parsing; a missing config gives
            // colour 0.
            int color = de.teldatix.android.eyeguidecf.util.DateUtils.parseColor((String[]) config.getValue(key, null));
            return color;
        } else {
            return 0;
        }
    }

    public static int getPremiumListColor() {
        return getColorSetting(EyeGuideCFApp.getInstance().getMainConfig(), "premiumListColor");
    }

    public static int getTabBarHighlightingBackgroundColor() {
        return getColorSetting(EyeGuideCFApp.getInstance().getMainConfig(), "tabBarHighlightingBackgroundColor");
    }

    public static String getIntroUrl() {
        return EyeGuideCFApp.getInstance().getUiCustomConfig().getText("intro");
    }

    public static String getIntroUrlWithoutQuery() {
        String url = getIntroUrl();
        if (url != null) {
            int queryStart = url.indexOf('?');
            // Cuts at the first '?', so "a/b?c=1" becomes "a/b"; a null URL is returned unchanged.
            if (queryStart >= 0) url = url.substring(0, queryStart);
        }
        return url;
    }

    public static boolean hasEventRegistrationUrl() {
        return !TextUtils.isEmpty(EyeGuideCFApp.getInstance().getUrlConfig().getText("event_registration_url"));
    }

    public static boolean hasFavouriteTakeOverText() {
        // Only null counts as missing here, unlike hasEventRegistrationUrl, which also rejects an
        // empty string.
        return EyeGuideCFApp.getInstance().getUiCustomConfig().getText("favouriteTakeOverText") != null;
    }

    public static boolean isInnovationsUnlocked() {
        return EyeGuideCFApp.getInstance().getMainConfig().getBoolean("innovationsUnlocked", false);
    }

    public static boolean isIntroDone() {
        return EyeGuideCFApp.getInstance().getBooleanPref("introDone", isKioskTimeoutSet());
    }

    public static boolean isIntroShown() {
        // Without an intro URL the intro always counts as shown; otherwise an unset value defaults
        // to the kiosk check.
        if (TextUtils.isEmpty(getIntroUrl())) return true;
        return EyeGuideCFApp.getInstance().getBooleanPref("introShown", isKioskTimeoutSet());
    }


    public static boolean isLogoPlaceholderEnabled() {
        return EyeGuideCFApp.getInstance().getMainConfig().getBoolean("logoPlaceholderEnabled", false);
    }

    public static boolean isRotationMapEnabled() {
        return EyeGuideCFApp.getInstance().getMainConfig().getBoolean("rotationMapEnabled", true);
    }

    public static boolean isMapRoundTripEnabled() {
        // Round trips also require routing to be enabled.
        return isMapRoutingEnabled() && EyeGuideCFApp.getInstance().getMainConfig().isTrue("mapRoundTripEnabled");
    }

    public static boolean isMapRoutingEnabled() {
        return EyeGuideCFApp.getInstance().getMainConfig().isTrue("mapRoutingEnabled");
    }

    public static boolean isMerchandiseInfoSearchEnabled() {
        return EyeGuideCFApp.getInstance().getMainConfig().getBoolean("merchandiseInfoSearchEnabled", true);
    }

    public static boolean isPagingEnabled() {
        return EyeGuideCFApp.getInstance().getMainConfig().getBoolean("pagingEnabled", false);
    }

    public static boolean isPersistCookies() {
        return EyeGuideCFApp.getInstance().getMainConfig().getBoolean("persistCookies", true);
    }

    public static boolean isPremiumHighlightTextOnly() {
        return EyeGuideCFApp.getInstance().getMainConfig().getBoolean("premiumHighlightTextOnlyEnabled", false);
    }


    public static int getInterstitialCloseButtonDelay() {
        return EyeGuideCFApp.getInstance().getMainConfig().getInt("interstitialCloseButtonDelay", 1);
    }

    public static int getCategoryListMaxCount() {
        // Read without a default, unlike the other integer settings.
        return EyeGuideCFApp.getInstance().getMainConfig().getIntValue("categoryListMaxCount");
    }

    public static void setInterests(Set<String> items) {
        EyeGuideCFApp.getInstance().putStringSet(EyeGuideCFApp.getInstance().getScopedKey("interests"), items);
    }

    public static boolean hasInterestMatch(String[] themes) {
        // No themes means everything matches. Themes with no stored interests match nothing.
        // Otherwise one shared entry is enough: themes A and B with interests {B} gives true.
        if (themes == null || themes.length == 0) {
            return true;
        }
        Set<String> interests = getInterests();
        if (interests == null || interests.size() == 0) return false;

        for (String str : themes) {
            if (interests.contains(str)) return true;
        }
        return false;
    }

    public static void setPushNotificationsEnabled(boolean val) {
        EyeGuideCFApp.getInstance().putBooleanPref("pushNotificationsEnabled", val);
    }

    public static int getMatchMakingAnswerLimit(String type) {
        // Returns -1 when the map or the type entry is missing.
        Map<String, Integer> limits = EyeGuideCFApp.getInstance().getMainConfig().getIntMap("matchMakingAnswerLimits");
        if (limits != null) {
            Integer val = limits.get(type);
            if (val != null) return val;
        }
        return -1;
    }



    public static String getVotingLink(String type) {
        // Returns null when the map is missing or has no entry for the type.
        Map<String, String> links = EyeGuideCFApp.getInstance().getUiCustomConfig().getStringMap("votingLinks");
        if (links != null) {
            return links.get(type);
        }
        return null;
    }

    public static String getFavouriteTakeOverText(int previousCount, int count) {
        // The text must be present, or the replace call throws NullPointerException;
        // hasFavouriteTakeOverText checks for this.
        return EyeGuideCFApp.getInstance().getUiCustomConfig().getText("favouriteTakeOverText")
                .replace("$(COUNT_PREVIOUS)", Integer.toString(previousCount))
                .replace("$(COUNT_CURRENT)", Integer.toString(count));
    }


    public static boolean alwaysTrue() {
        return true;
    }

    /**
     * Push needs the registration URL ("apns_url") of urlconfig.plist.
     */
    public static boolean isPushSupported() {
        return !TextUtils.isEmpty(EyeGuideCFApp.getInstance().getUrlConfig().getString("apns_url"));
    }

    public static boolean isNotificationRequestEnabled() {
        // Also requires push support; the config flag defaults to true.
        return isPushSupported()
                && EyeGuideCFApp.getInstance().getMainConfig().getBoolean("notificationRequestEnabled", true);
    }

    /**
     * True once the user was asked and declined.
     */
    public static boolean isNotificationsDisabled() {
        return isPushNotificationsRequested() && !isPushNotificationsEnabled();
    }

    public static boolean isTabBarEnabled() {
        return EyeGuideCFApp.getInstance().getMainConfig().getBoolean("tabBarEnabled", true);
    }

    public static boolean isSyncPromptEnabled() {
        return EyeGuideCFApp.getInstance().getMainConfig().getBoolean("syncPromptEnabled", false);
    }

    public static boolean isReservationEnabled() {
        return EyeGuideCFApp.getInstance().getMainConfig().getBoolean("reservationEnabled", false);
    }

}
