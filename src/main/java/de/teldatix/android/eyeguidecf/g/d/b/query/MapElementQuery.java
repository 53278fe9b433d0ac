/*
 * Builds the SQL for loading and counting KARTENELEMENTE rows, optionally narrowed by map id and
 * by TYPE. buildFilter produces the shared condition, buildBaseQuery puts it after WHERE for list,
 * by-id and subclass queries, and buildCountQuery reuses it for counting. Each resulting row
 * becomes a MapElement through loadFrom. A null or empty mapId and a negative type both mean "no
 * filter".
 */
package de.teldatix.android.eyeguidecf.g.d.b.query;

import android.database.Cursor;
import android.text.TextUtils;

import de.teldatix.android.eyeguidecf.core.data.model.base.BaseQuery;
import de.teldatix.android.eyeguidecf.core.data.model.base.ContentKind;
import de.teldatix.android.eyeguidecf.core.data.model.base.CountableLoader;
import de.teldatix.android.eyeguidecf.core.data.model.base.Item;
import de.teldatix.android.eyeguidecf.data.db.sql.CursorHelper;
import de.teldatix.android.eyeguidecf.data.db.sql.SqlBuilder;
import de.teldatix.android.eyeguidecf.data.db.sql.SqlStatement;

public class MapElementQuery extends BaseQuery implements CountableLoader {

    protected final String mapId;
    protected final int type;

    public MapElementQuery(String mapId, int type) {
        this.mapId = mapId;
        this.type = type;
    }

    public MapElementQuery(String mapId) {
        this(mapId, -1);
    }

    public MapElementQuery(int type) {
        this(null, type);
    }

    public MapElementQuery() {
        this(null, -1);
    }

    /**
     * Returns an empty builder when neither filter applies, so callers check the same mapId/type
     * conditions before relying on its text.
     */
    private SqlBuilder buildFilter() {
        SqlBuilder filter = new SqlBuilder();
        if (!TextUtils.isEmpty(mapId)) {
            filter.isEqual("KARTENELEMENTE", "KARTEN_ID", mapId);
        }
        if (type >= 0) {
            if (!TextUtils.isEmpty(mapId)) {
                filter.and();
            }
            // Types 17 to 23 are matched with bit 0x10 cleared
            if ((type >= 17) &&
                    (type <= 23)) {
                // Example: type 18 is compared as the number 2 (18 & ~0x10). Types outside 17 to
                // 23 are compared as their decimal string.
                filter.isEqualNumber("KARTENELEMENTE", "TYPE", type & (~0x10));
            } else {
                filter.isEqual("KARTENELEMENTE", "TYPE", Integer.toString(type));
            }
        }
        return filter;
    }


    @Override
    public Class getEntityClass() {
        return MapElement.class;
    }

    @Override
    protected Item createEntity(ContentKind contentKind, Cursor cursor) {
        MapElement mapElement = new MapElement();
        mapElement.loadFrom(cursor);
        return mapElement;
    }

    @Override
    protected SqlStatement buildSelectById(ContentKind contentKind, String id) {
        SqlBuilder selectBuilder = buildBaseQuery();
        // An AND is needed only when the filter wrote something after WHERE; otherwise the result
        // is "WHERE KARTENELEMENTE.ID = id".
        if (!TextUtils.isEmpty(mapId) || (type >= 0)) {
            selectBuilder.and();
        }
        selectBuilder.isEqual("KARTENELEMENTE", "ID", id);
        return selectBuilder.build();
    }

    @Override
    protected SqlStatement buildQuery(ContentKind contentKind) {
        // Without any filter, buildBaseQuery would leave a bare WHERE, so the unfiltered case
        // selects every row without one.
        if (TextUtils.isEmpty(mapId) && (type < 0)) {
            SqlBuilder selectBuilder = new SqlBuilder();
            selectBuilder.selectColumns("*");
            selectBuilder.from("KARTENELEMENTE");
            return selectBuilder.build();
        }
        return buildBaseQuery().build();
    }

    protected SqlBuilder buildBaseQuery() {
        SqlBuilder selectBuilder = new SqlBuilder();
        selectBuilder.selectColumns("*");
        selectBuilder.from("KARTENELEMENTE");
        selectBuilder.where();
        selectBuilder.appendStatement(buildFilter().build());
        return selectBuilder;
    }

    /**
     * Runs buildCountQuery through CursorHelper.count and returns the number of rows that the same
     * filter would list.
     */
    public int countRows() {
        return CursorHelper.count(buildCountQuery());
    }

    @Override
    public SqlStatement buildCountQuery() {
        SqlBuilder selectBuilder = new SqlBuilder();
        selectBuilder.beginSelect();
        selectBuilder.countAll();
        selectBuilder.from("KARTENELEMENTE");
        // WHERE is added only with a filter, mirroring the no-filter branch of buildQuery.
        if (!TextUtils.isEmpty(mapId) || (type >= 0)) {
            selectBuilder.where();
            selectBuilder.appendStatement(buildFilter().build());
        }
        return selectBuilder.build();
    }

}
