package de.teldatix.android.eyeguidecf.core.data.model.exhibitor;

/**
 * Loads the exhibitors found by a search text.
 */
public class FirmSearch extends EntityFetcher {
    public FirmSearch(String text) {
        super(text, null, null);
    }
}
