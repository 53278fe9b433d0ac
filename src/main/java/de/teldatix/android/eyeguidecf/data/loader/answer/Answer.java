/*
 * Entity holding one answer's id and description, filled from a database cursor row.
 */
package de.teldatix.android.eyeguidecf.data.loader.answer;

import android.database.Cursor;

import de.teldatix.android.eyeguidecf.data.db.sql.CursorHelper;
import de.teldatix.android.eyeguidecf.core.data.model.base.BaseEntity;

public class Answer extends BaseEntity {

    private String description;

    /**
     * Both fields start as empty strings, so the getters return "" rather than null before
     * fromCursor runs.
     */
    public Answer() {
        id = "";
        description = "";
    }

    /**
     * Copies the ID and BESCHREIBUNG columns of the cursor's current row, passing "" as the
     * fallback argument, and returns this so creation and filling can be chained.
     */
    public Answer fromCursor(Cursor cursor) {
        id = CursorHelper.getString(cursor, "ID", "");
        description = CursorHelper.getString(cursor, "BESCHREIBUNG", "");
        return this;
    }


    public String getDescription() {
        return description;
    }

    @Override
    public String getTitle() {
        return null;
    }
}
