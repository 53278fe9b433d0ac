/*
 * Finds the vehicles linked to a theme on top of RoomItem, passing its constructor string to
 * RoomItem. buildSelect writes a select of FAHRZEUG_ID values from FAHRZEUGE_THEMEN_REL that match
 * themeId. getTableName names FAHRZEUGE as the table for the vehicles themselves, and fromCursor
 * turns each row into a Vehicle filled according to its kind.
 */
package de.teldatix.android.eyeguidecf.g.d.b.vehicle;

import android.database.Cursor;

import de.teldatix.android.eyeguidecf.data.db.sql.CursorHelper;
import de.teldatix.android.eyeguidecf.data.db.sql.SqlBuilder;
import de.teldatix.android.eyeguidecf.core.data.model.base.ContentKind;
import de.teldatix.android.eyeguidecf.core.data.model.base.Item;
import de.teldatix.android.eyeguidecf.model.db.entity.product.Product;
import de.teldatix.android.eyeguidecf.model.db.entity.product.RoomItem;

public class VehicleThemeQuery extends RoomItem {

    public VehicleThemeQuery(String room) {
        super(room);
    }

    @Override
    protected Item fromCursor(ContentKind kind, Cursor cursor) {
        Product result;

        if (kind == ContentKind.LIST) {
            result = new Vehicle();
            result.populateList(cursor);
        } else {
            result = new Vehicle();
            result.populate(cursor);
        }

        return result;
    }

    // selects the ids of the vehicles linked to the theme
    @Override
    protected SqlBuilder buildSelect(SqlBuilder builder) {
        // Starts the statement with select and returns the same builder, so the caller gets back
        // the object it passed in with this select written into it.
        builder.start("select");
        builder.append(CursorHelper.qualify("FAHRZEUGE_THEMEN_REL", "FAHRZEUG_ID"));
        builder.append("from");
        builder.append("FAHRZEUGE_THEMEN_REL");
        builder.append("where");
        builder.append(CursorHelper.qualify("FAHRZEUGE_THEMEN_REL", "THEMA_ID"));
        builder.append("=");
        // themeId is inherited, not declared here.
        builder.appendValue(this.themeId);

        return builder;
    }

    @Override
    public Class getItemClass() {
        return Vehicle.class;
    }

    @Override
    public String getTableName() {
        return "FAHRZEUGE";
    }

}
