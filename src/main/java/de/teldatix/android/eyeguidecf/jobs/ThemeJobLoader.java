/*
 * Selects the jobs linked to one theme: buildSubquery writes from JOBS where the id is among the
 * JOB_ID values that JOBS_THEMEN_REL pairs with themeId, ordered by S_ORDER, and both the item
 * query and the count query append that same clause after their select part.
 */
package de.teldatix.android.eyeguidecf.jobs;

import de.teldatix.android.eyeguidecf.core.data.model.base.ContentKind;
import de.teldatix.android.eyeguidecf.core.data.model.base.CountableLoader;
import de.teldatix.android.eyeguidecf.data.db.sql.CursorHelper;
import de.teldatix.android.eyeguidecf.data.db.sql.SqlBuilder;
import de.teldatix.android.eyeguidecf.data.db.sql.SqlStatement;

public class ThemeJobLoader extends JobQuery implements CountableLoader {

    final String themeId;

    public ThemeJobLoader(String themeId) {
        this.themeId = themeId;
    }

    private SqlStatement buildSubquery() {
        SqlBuilder b = new SqlBuilder("from");
        b.append("JOBS");
        b.append("where");
        b.append(CursorHelper.qualify("JOBS", "ID"));
        b.append("in");
        b.appendRaw("(");
        appendThemeFilter(b);
        b.appendRaw(")");
        b.append("order by");
        b.append(CursorHelper.qualify("JOBS", "S_ORDER"));

        return b.build();
    }

    /**
     * Protected so a subclass can swap the filter; it writes a full select that buildSubquery
     * wraps in parentheses.
     */
    protected SqlBuilder appendThemeFilter(SqlBuilder b) {
        b.appendRaw("select");
        b.append(CursorHelper.qualify("JOBS_THEMEN_REL", "JOB_ID"));
        b.append("from");
        b.append("JOBS_THEMEN_REL");
        b.append("where");
        b.append(CursorHelper.qualify("JOBS_THEMEN_REL", "THEMA_ID"));
        b.append("=");
        b.appendLast(themeId);
        return b;
    }

    @Override
    protected SqlStatement buildQuery(ContentKind k) {
        SqlBuilder b = new SqlBuilder("select");
        b.append(getColumns(k));

        b.appendStatement(buildSubquery());

        return b.build();
    }

    @Override
    public SqlStatement buildCountQuery() {
        SqlBuilder b = new SqlBuilder("select");
        b.append("count");
        // The count column is named count; the shared clause keeps its order by, which does not
        // change the count.
        b.append("(*) as count ");
        b.appendStatement(buildSubquery());
        return b.build();
    }

}
