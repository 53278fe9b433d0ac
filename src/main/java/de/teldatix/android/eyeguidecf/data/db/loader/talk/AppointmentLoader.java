package de.teldatix.android.eyeguidecf.data.db.loader.talk;

import de.teldatix.android.eyeguidecf.core.data.model.talk.ItemLoader;

/**
 * Loads a talk, or an examination of the family guide, by id.
 */
public class AppointmentLoader extends ItemLoader {
}
