package de.teldatix.android.eyeguidecf.core.adapter.sections;

import de.teldatix.android.eyeguidecf.core.adapter.layout.DefaultSectionLayout;

/**
 * Press infos by title, one section per initial.
 */
public class InfoAdapter extends DefaultSectionLayout.Alphabetical {
    public InfoAdapter() {
        super(true);
    }
}
