package de.teldatix.android.eyeguidecf.core.data.model.talk;

/**
 * Loads the talks of a theme.
 */
public class ExaminationItem extends ItemLoader {
    public ExaminationItem(String themeId) {
        super(null, new String[]{themeId});
    }
}
