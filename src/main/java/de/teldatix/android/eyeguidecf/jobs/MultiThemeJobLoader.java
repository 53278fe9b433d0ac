/*
 * Selects jobs that pass every filter term and belong to every theme group. buildFromClause writes
 * the shared from and where part, which buildQuery prefixes with the chosen columns and
 * buildCountQuery with a count, so the list and its count cover the same rows.
 */
package de.teldatix.android.eyeguidecf.jobs;

import de.teldatix.android.eyeguidecf.core.data.model.base.ContentKind;
import de.teldatix.android.eyeguidecf.core.data.model.base.CountableLoader;
import de.teldatix.android.eyeguidecf.core.data.model.base.FilterTerm;
import de.teldatix.android.eyeguidecf.data.db.sql.CursorHelper;
import de.teldatix.android.eyeguidecf.data.db.sql.SqlBuilder;
import de.teldatix.android.eyeguidecf.data.db.sql.SqlStatement;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public final class MultiThemeJobLoader extends JobQuery implements CountableLoader {

    final Collection<List<String>> themeGroups;
    final List<FilterTerm> filters;

    public MultiThemeJobLoader(Collection<List<String>> themeGroups,
            List<FilterTerm> filters) {
        this.themeGroups = themeGroups;
        this.filters = filters;
    }
    
    private SqlBuilder appendThemeGroup(SqlBuilder b, List<String> themes) {
        b.append("select");
        b.append(CursorHelper.qualify("JOBS_THEMEN_REL", "JOB_ID"));
        b.append("from");
        b.append("JOBS_THEMEN_REL");
        b.append("where");
        b.append(CursorHelper.qualify("JOBS_THEMEN_REL", "THEMA_ID"));
        b.append("in");
        b.append("(");
        b.appendList(themes);
        b.append(")");
        return b;
    }
    
    @Override
    protected SqlStatement buildQuery(ContentKind k) {
        SqlBuilder b = new SqlBuilder("select");
        // No order by is added, so rows come back in the database's order.
        b.append(getColumns(k));
        b.appendStatement(buildFromClause());
        return b.build();
    }
    
    public SqlStatement buildFromClause() {
        
        SqlBuilder b = new SqlBuilder("from");
        b.append("JOBS");
        // The first term opens the where clause and each later one is joined with and.
        if (filters != null && filters.size() > 0) {            
            for (int i = 0; i< filters.size(); i++)  {
                FilterTerm f = filters.get(i);
                b.append(i == 0 ? "where" : "and");
                b.append(f.getExpression());
                b.appendLast(f.getValue());
            }
            
        }
        List<String> themes;
        // A null or empty collection adds no theme condition.
        if (themeGroups != null && themeGroups.size() > 0) {
            Iterator<List<String>> i = themeGroups.iterator();

            // Uses where only if no filter term has already opened the where clause.
            b.append(filters == null || filters.isEmpty() ? "where" : "and");

            b.append(CursorHelper.qualify("JOBS", "ID"));
            b.append("in");
            b.append("(");

            // Within a group any listed theme matches; groups are combined with intersect, so
            // groups [a, b] and [c] keep jobs linked to a or b and also to c.
            appendThemeGroup(b, i.next());

            while (i.hasNext()) {
                b.append("intersect");
                themes = i.next();
                appendThemeGroup(b, themes);
            }
            b.append(")");
        }

        return b.build();
    }

    @Override
    public SqlStatement buildCountQuery() {
        SqlBuilder b = new SqlBuilder("select");
        b.appendCount();
        b.appendStatement(buildFromClause());
        return b.build();
    }
}
