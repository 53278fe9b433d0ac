package de.teldatix.android.eyeguidecf.data.db.loader.talk;

import android.database.Cursor;

import de.teldatix.android.eyeguidecf.appointments.Appointment;
import de.teldatix.android.eyeguidecf.core.data.model.base.ContentKind;
import de.teldatix.android.eyeguidecf.core.data.model.base.Item;
import de.teldatix.android.eyeguidecf.core.data.model.talk.ItemLoader;
import de.teldatix.android.eyeguidecf.data.db.content.talks.Talk;
import de.teldatix.android.eyeguidecf.data.db.sql.SqlBuilder;
import de.teldatix.android.eyeguidecf.data.db.sql.SqlStatement;

/**
 * Loads a talk, or an examination of the family guide, by id, as an Appointment of no child: the
 * detail screen shows its time and puts it in the device calendar.
 */
public class AppointmentLoader extends ItemLoader {

    @Override
    protected Item createItem(ContentKind kind, Cursor cursor) {
        return new Appointment((Talk) super.createItem(kind, cursor), null);
    }

    /** The talk with the id, else the examination (UNTERSUCHUNGEN) with it. */
    @Override
    protected SqlStatement queryById(ContentKind kind, String id) {
        return new SqlBuilder().appendStatement(super.queryById(kind, id)).append("UNION ALL")
                .appendStatement(selectById("UNTERSUCHUNGEN", id)).build();
    }
}
