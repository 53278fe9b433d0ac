package de.teldatix.android.eyeguidecf.db;

import de.teldatix.android.eyeguidecf.children.ChildDb;

/**
 * The appointments of the family guide: the examinations of the content for each child of the
 * children's database, which {@link #open()} attaches to the content database.
 */
public final class AppointmentStore {
    private static final AppointmentStore instance = new AppointmentStore();

    private AppointmentStore() {
    }

    public static AppointmentStore getInstance() {
        return instance;
    }

    public void open() {
        ChildDb.attachChildDatabase();
    }
}
