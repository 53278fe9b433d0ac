/*
 * Builds SQL over the KARTEN table and turns each row into a Karte. A non-empty parent id limits
 * rows to that PARENT_ID and takes precedence over element ids. Otherwise a '|'-separated element
 * id string keeps the rows whose PARENT_ELEMENT_ID lists any of those ids. buildBaseQuery writes
 * the SELECT, FROM and optional filter that queryAll and queryById share.
 */
package de.teldatix.android.eyeguidecf.g.d.b.query;

import android.database.Cursor;
import android.text.TextUtils;

import de.teldatix.android.eyeguidecf.core.data.model.base.BaseQuery;
import de.teldatix.android.eyeguidecf.core.data.model.base.ContentKind;
import de.teldatix.android.eyeguidecf.core.data.model.base.Item;
import de.teldatix.android.eyeguidecf.data.db.sql.SqlBuilder;
import de.teldatix.android.eyeguidecf.data.db.sql.SqlStatement;

/**
 * extract maps, optionally filtered by parent map or by parent elements
 *
 */
public class KartenQuery
    extends BaseQuery
{
    protected final String parentId;
    protected final String elementIds;

    public KartenQuery(String parentId, String elementIds) {
        this.parentId = parentId;
        this.elementIds = elementIds;
    }

    /**
     * No filter, so queryAll returns every map.
     */
    public KartenQuery() {
        this(null, null);
    }

    @Override
    protected Item createItem(ContentKind kind, Cursor cursor) {
        Karte k = new Karte();
        k.loadFromCursor(cursor);
        return k;
    }

    @Override
    protected SqlStatement queryById(ContentKind kind, String id) {
        SqlBuilder sb = buildBaseQuery();
        // buildBaseQuery has already written a WHERE exactly when either field is non-empty, so in
        // that case the id test must be joined with AND.
        if(!TextUtils.isEmpty(parentId) || !TextUtils.isEmpty(elementIds))
            sb.and();
        else
            sb.where();
        sb.equal("KARTEN", "ID", id);

        return sb.build();
    }

    protected SqlBuilder buildBaseQuery()
    {
        SqlBuilder sb = new SqlBuilder();
        sb.select("*");
        sb.from("KARTEN");

        if(!TextUtils.isEmpty(parentId)) {
            sb.where();
            sb.equal("KARTEN", "PARENT_ID", parentId);
        } else if(!TextUtils.isEmpty(elementIds)) {
            if (!TextUtils.isEmpty(parentId))
                sb.and();
            else
                sb.where();
            // The OR chain is bracketed, so a condition ANDed after it applies to all of it.
            sb.append("(");
            // PARENT_ELEMENT_ID may hold a '|'-separated list of element ids
            String[] elements = elementIds.split("\\|");
            // Each id matches in four ways: as the whole value, or inside, at the start or at the
            // end of a '|' list. For id 7 these match "7", "3|7|9", "7|9" and "3|7".
            for(int i=0; i<elements.length; i++) {
                String id = elements[i];
                sb.equal("KARTEN", "PARENT_ELEMENT_ID", id);
                sb.or();
                sb.like("KARTEN", "PARENT_ELEMENT_ID", "%|"+id+"|%");
                sb.or();
                sb.like("KARTEN", "PARENT_ELEMENT_ID", id + "|%");
                sb.or();
                sb.like("KARTEN", "PARENT_ELEMENT_ID", "%|" + id);
                // OR goes only between groups, so no dangling OR comes before the closing bracket.
                if(i < elements.length - 1)
                    sb.or();
            }
            sb.append(")");
        }

        return sb;
    }

    @Override
    public Class getItemClass() {
        return Karte.class;
    }

    @Override
    protected SqlStatement queryAll(ContentKind kind) {
        return buildBaseQuery().build();
    }

}
