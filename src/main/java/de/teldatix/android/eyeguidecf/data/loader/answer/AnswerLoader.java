/*
 * Lists the answers linked to one rating. It joins ANTWORTEN with the BEWERTUNGEN_ANTWORTEN_REL
 * relation table, filters by the rating id given at construction and turns each row into an
 * Answer.
 */
package de.teldatix.android.eyeguidecf.data.loader.answer;

import android.database.Cursor;

import de.teldatix.android.eyeguidecf.data.db.sql.CursorHelper;
import de.teldatix.android.eyeguidecf.data.db.sql.SqlBuilder;
import de.teldatix.android.eyeguidecf.data.db.sql.SqlStatement;
import de.teldatix.android.eyeguidecf.core.data.model.base.BaseQuery;
import de.teldatix.android.eyeguidecf.core.data.model.base.ContentKind;
import de.teldatix.android.eyeguidecf.core.data.model.base.Item;

public class AnswerLoader extends BaseQuery {

    private final String ratingId;

    public AnswerLoader(String ratingId) {
        this.ratingId = ratingId;
    }

    @Override
    protected Item createItem(ContentKind kind, Cursor cursor) {
        Answer answer = new Answer();
        answer.fromCursor(cursor);
        return answer;
    }

    @Override
    protected SqlStatement buildQuery(ContentKind kind) {
        SqlBuilder qb = new SqlBuilder();
        qb.select();
        qb.append(CursorHelper.qualify("ANTWORTEN", "ID"));
        qb.append(",");
        qb.append(CursorHelper.qualify("ANTWORTEN", "BESCHREIBUNG"));
        qb.from();
        qb.append("ANTWORTEN");
        // The two tables are listed with a comma, so the ID-to-ANTWORT_ID condition added after
        // and() is what pairs the rows; without it every answer would match every relation row for
        // the rating.
        qb.append(",");
        qb.append("BEWERTUNGEN_ANTWORTEN_REL");
        qb.where();
        qb.columnEquals("BEWERTUNGEN_ANTWORTEN_REL", "BEWERTUNG_ID", ratingId);
        qb.and();
        qb.append(CursorHelper.qualify("ANTWORTEN", "ID"));
        qb.append("=");
        qb.append(CursorHelper.qualify("BEWERTUNGEN_ANTWORTEN_REL", "ANTWORT_ID"));
        // Ordering by the relation's S_ORDER keeps the answers in the sequence stored for this
        // rating.
        qb.orderBy("BEWERTUNGEN_ANTWORTEN_REL", "S_ORDER");
        return qb.build();
    }

    @Override
    public Class getItemClass() {
        return Answer.class;
    }

    @Override
    protected SqlStatement getDetailQuery(ContentKind kind, String id) {
        return null;
    }
}
