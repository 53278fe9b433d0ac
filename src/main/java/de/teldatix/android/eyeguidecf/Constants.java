package de.teldatix.android.eyeguidecf;

/**
 * Values fixed for the app's run.
 */
public final class Constants {

    /**
     * Address of the favourites sync server, whose host the sync dialog names: the sync URL
     * setting (urlconfig "kwebtours_url" or the test link's "updateSyncURL", see Localizations),
     * as it stands when this class is first used, after the configuration has loaded.
     */
    public static final String favDownloadUrl = Localizations.template;

    private Constants() {
    }
}
