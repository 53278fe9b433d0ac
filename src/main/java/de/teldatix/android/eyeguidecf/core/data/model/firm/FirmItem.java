/*
 * Supplies the condition part of an exhibitor query for EntityFetcher, built from text terms and
 * theme groups; FirmCell narrows its results further to one theme.
 */
package de.teldatix.android.eyeguidecf.core.data.model.firm;

import java.util.Collection;
import java.util.List;

import de.teldatix.android.eyeguidecf.core.data.model.base.FilterTerm;
import de.teldatix.android.eyeguidecf.core.data.model.exhibitor.EntityFetcher;
import de.teldatix.android.eyeguidecf.data.db.sql.SqlBuilder;

/**
 * Loads the exhibitors a filter selects: linked to a theme of each theme group, and matching
 * each text term.
 */
public class FirmItem extends EntityFetcher {
    private final Collection<? extends List<String>> themeGroups;
    private final List<FilterTerm> filters;

    public FirmItem(Collection<? extends List<String>> themeGroups, List<FilterTerm> filters) {
        this.themeGroups = themeGroups;
        this.filters = filters;
    }

    @Override
    public boolean isFiltered() {
        return true;
    }

    @Override
    protected void appendFilter(SqlBuilder sb) {
        // Terms are appended before any theme condition, and the order of the terms is kept.
        appendTerms(sb, filters);
        // A null collection adds only the terms. Otherwise each group gets its own appendThemes
        // call, so a group's ids are passed together and the groups add separate conditions.
        if (themeGroups != null) {
            for (List<String> group : themeGroups) {
                appendThemes(sb, group);
            }
        }
    }
}
