package de.teldatix.android.eyeguidecf.core.data.model.talk;

/**
 * Loads the talks (or examinations) of a theme.
 */
public class ExaminationItem extends ItemLoader {
    public ExaminationItem(String themeId) {
        super(null, new String[]{themeId});
    }
}
