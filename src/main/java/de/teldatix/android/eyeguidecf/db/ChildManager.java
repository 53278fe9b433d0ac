/*
 * Keeps a lazily filled cache of children by id, shared by all static methods and guarded by the
 * class lock through synchronized methods. loadChild fills the cache from a detail query on a
 * miss. Create, update and delete first run the statement ChildDb.ChildTable builds, then bring
 * the cache into line. clearAll empties it so later reads go back to the database.
 */
package de.teldatix.android.eyeguidecf.db;

import java.util.HashMap;
import java.util.Map;

import de.teldatix.android.eyeguidecf.children.Child;
import de.teldatix.android.eyeguidecf.children.ChildDb;
import de.teldatix.android.eyeguidecf.children.ChildQuery;
import de.teldatix.android.eyeguidecf.core.data.model.base.ContentKind;
import de.teldatix.android.eyeguidecf.data.db.sql.Database;
import de.teldatix.android.eyeguidecf.data.db.sql.SqlStatement;

/**
 * Reads and writes the children of the family guide (CHILD_DB.KINDER), keeping those read.
 */
public final class ChildManager {
    private static final Map<String, Child> children = new HashMap<String, Child>();

    private ChildManager() {
    }

    /** The child with the id, or null. */
    public static synchronized Child loadChild(String id) {
        Child child = children.get(id);
        // A null result is not cached, so an unknown id queries the database again on every call.
        if (child == null) {
            child = (Child) new ChildQuery().loadItem(ContentKind.DETAIL, id);
            if (child != null) {
                children.put(id, child);
            }
        }
        return child;
    }

    public static Child getChild(String id) {
        // Synchronized through loadChild.
        return loadChild(id);
    }

    public static synchronized void createChild(Child child) {
        execute(ChildDb.ChildTable.buildInsertQuery(child));
        // The cache changes only after execute returns, so a throwing statement leaves it
        // untouched.
        children.put(child.getId(), child);
    }

    public static synchronized void updateChild(Child child) {
        execute(ChildDb.ChildTable.buildUpdateQuery(child));
        children.put(child.getId(), child);
    }

    public static synchronized void deleteChild(Child child) {
        execute(ChildDb.ChildTable.buildDeleteQuery(child));
        children.remove(child.getId());
    }

    /** Forgets the children read so far; the next reads go to the database. */
    public static synchronized void clearAll() {
        children.clear();
    }

    private static void execute(SqlStatement statement) {
        Database.getInstance().execute(statement.sql(), statement.args());
    }
}
