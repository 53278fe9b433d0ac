/*
 * One theme, holding an id, a title and an entity id that also serves as its link URL. The two
 * fill methods read different column names: fillFromCursor uses ID, TITEL and URL from
 * ThemeColumns, while fillFromListCursor reads TITLE and ENTITY_ID and clears the id. Title, name,
 * sort key and search text all return the same title.
 */
package de.teldatix.android.eyeguidecf.themes;

import android.database.Cursor;

import de.teldatix.android.eyeguidecf.core.data.model.base.BaseEntity2;
import de.teldatix.android.eyeguidecf.core.data.model.base.Flaggable;
import de.teldatix.android.eyeguidecf.core.data.model.base.Titled;
import de.teldatix.android.eyeguidecf.data.db.sql.CursorHelper;

public final class Theme extends BaseEntity2 implements Titled, Flaggable {

    private String title;
    private String entityId;

    public Theme() {
        id = "";
        title = "";
        entityId = "";
        extra = null;
    }

    public Theme fillFromCursor(Cursor c) {
        id = CursorHelper.getString(c, ThemeColumns.idColumn, "");
        title = CursorHelper.getString(c, ThemeColumns.titleColumn, "");
        entityId = CursorHelper.getString(c, ThemeColumns.urlColumn, "");
        return this;
    }

    public Theme fillFromListCursor(Cursor c) {
        // List rows carry no id, so it is reset to empty rather than kept from an earlier fill.
        id = "";
        title = CursorHelper.getString(c, "TITLE", "");
        entityId = CursorHelper.getString(c, "ENTITY_ID", "");
        return this;
    }

    @Override
    public String getTitle() {
        return getName();
    }

    @Override
    public String getSearchText() {
        return title;
    }

    @Override
    public String getSortKey() {
        return getName();
    }

    @Override
    public Class getItemType() {
        return Theme.class;
    }

    @Override
    public String getLinkUrl() {
        return entityId;
    }

    public String getName() {
        return title;
    }

    public String getEntityId() {
        return entityId;
    }

    public static final class ThemeColumns {

        public static String idColumn = "ID";
        public static String titleColumn = "TITEL";
        public static String urlColumn = "URL";
    }

    public Theme(String name, String entityId) {
        // Runs the default constructor first, so the id stays empty and extra is null.
        this();
        title = name;
        this.entityId = entityId;

    }

    @Override
    public boolean isSelectable() {
        return true;
    }
}
