package de.teldatix.android.eyeguidecf.core.adapter.sections;

import de.teldatix.android.eyeguidecf.core.adapter.layout.DefaultSectionLayout;

/**
 * Firms by their sort text, names starting with a digit first, one section per initial.
 */
public class CompanyAdapter extends DefaultSectionLayout.Alphabetical {
    public CompanyAdapter() {
        super(true);
    }
}
