/*
 * Maps one row of the POSTLEITZAHLEN columns to a postal-code entity: populate fills the inherited
 * id, the coordinates, the town and the postcode from a cursor, and getTitle shows the town.
 */
package de.teldatix.android.eyeguidecf.g.d.b.postcode;

import android.database.Cursor;

import de.teldatix.android.eyeguidecf.data.db.sql.CursorHelper;
import de.teldatix.android.eyeguidecf.core.data.model.base.BaseEntity;

public class PostalCode extends BaseEntity {

    private double latitude;
    private double longitude;
    private String town;
    private String postcode;

    /**
     * Reads columns by name, so the cursor must carry the ID, LATITUDE, LONGITUDE, ORT and PLZ
     * names that PostalCodeQuery selects; returning this lets a new instance be filled and handed
     * on in one step.
     */
    public PostalCode populate(Cursor cursor) {
        this.id = CursorHelper.getString(cursor, "ID", "");
        this.latitude = CursorHelper.getDouble(cursor, "LATITUDE", 0.0);
        this.longitude = CursorHelper.getDouble(cursor, "LONGITUDE", 0.0);
        this.town = CursorHelper.getString(cursor, "ORT", "");
        this.postcode = CursorHelper.getString(cursor, "PLZ", "");
        return this;
    }

    @Override
    public String getTitle() {
        return getTown();
    }

    public String getTown() {
        return town;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getPostcode() {
        return postcode;
    }

}
