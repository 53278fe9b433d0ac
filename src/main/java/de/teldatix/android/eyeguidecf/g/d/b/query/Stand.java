package de.teldatix.android.eyeguidecf.g.d.b.query;

import android.database.Cursor;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.core.data.model.base.BaseEntity;
import de.teldatix.android.eyeguidecf.core.data.model.base.ContentKind;
import de.teldatix.android.eyeguidecf.core.data.model.base.QueryExecutor;
import de.teldatix.android.eyeguidecf.data.db.sql.CursorHelper;

public final class Stand
        extends BaseEntity
{
    String hall = "";
    String info = "";
    String name = "";
    /**
     * Bit set read from FLAGS. It defaults to 0 when the column gives no value.
     */
    int flags;

    public Stand() {
        super();
    }

    /**
     * True if any bit of flag is set. With flags 5, hasFlag(4) is true and hasFlag(2) is false;
     * hasFlag(0) is always false.
     */
    public boolean hasFlag(int flag) {
        return (flag & flags) != 0;
    }

    /**
     * Hall, app separator and name. With separator "-", hall "A" and name "12", this gives "A-12".
     */
    @Override
    public String getTitle() {
        return hall + EyeGuideCFApp.getInstance().hallStandSeparator + name;
    }

    public String getInfo() {
        return info;
    }

    public String getName() {
        return name;
    }

    public String getHall() {
        return hall;
    }

    /** The stand's name within its hall. */
    public String getStand() {
        return name;
    }

    public String getStandId() {
        return id;
    }

    /** Hall and name, so stands sort by hall first. */
    public String getSortKey() {
        return hall + " " + name;
    }

    /** The map that holds the stand, as a location selection passes it on (the map to show). */
    public String getValue() {
        MapElement element = (MapElement) QueryExecutor.loadFirst(new StandsByIdsQuery(id), ContentKind.LIST);
        return element != null ? element.getMapId() : null;
    }

    /** The title, as a location selection passes it on. */
    public String getTag() {
        return getTitle();
    }

    @Override
    public String toString() {
        return getTitle();
    }

    /**
     * Missing values become "" or 0, so the getters never see the initial defaults overwritten by
     * null. Returns this so createItem can return it directly.
     */
    public Stand loadFromCursor(Cursor cursor) {
        id = CursorHelper.getString(cursor, "ID", "");
        name = CursorHelper.getString(cursor, "NAME", "");
        hall = CursorHelper.getString(cursor, "HALLE", "");
        info = CursorHelper.getString(cursor, "INFO", "");
        flags = CursorHelper.getInt(cursor, "FLAGS", 0);

        return this;
    }
}
