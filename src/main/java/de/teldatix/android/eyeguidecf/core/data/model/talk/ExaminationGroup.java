package de.teldatix.android.eyeguidecf.core.data.model.talk;

import java.util.Collection;
import java.util.List;

import de.teldatix.android.eyeguidecf.core.data.model.base.FilterTerm;
import de.teldatix.android.eyeguidecf.data.db.sql.SqlBuilder;

/**
 * Loads the talks a filter selects: linked to a theme of each theme group, and matching each
 * text term.
 */
public class ExaminationGroup extends ItemLoader {
    private final Collection<? extends List<String>> themeGroups;
    private final List<FilterTerm> filters;

    public ExaminationGroup(Collection<? extends List<String>> themeGroups, List<FilterTerm> filters) {
        this.themeGroups = themeGroups;
        this.filters = filters;
    }

    @Override
    protected void appendFilter(SqlBuilder sb) {
        appendTerms(sb, filters);
        if (themeGroups != null) {
            for (List<String> group : themeGroups) {
                appendRelation(sb, "VORTRAEGE_THEMEN_REL", "THEMA_ID", group);
            }
        }
    }
}
