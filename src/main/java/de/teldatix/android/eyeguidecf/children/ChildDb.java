/*
 * Manages the separate database that holds child records. attachChildDatabase builds a file name
 * from a prefix, the app major version and the current language, or "de" when StorageManager has
 * no database. It opens that file through its own Database with the KINDER create statement, then
 * attaches it to the main Database instance under the alias CHILD_DB. ChildTable builds the
 * create, insert, update, select and delete statements for CHILD_DB.KINDER, so those statements
 * depend on the attach having run.
 */
package de.teldatix.android.eyeguidecf.children;

import de.teldatix.android.eyeguidecf.AppLogger;
import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.StorageManager;
import de.teldatix.android.eyeguidecf.data.db.sql.Database;
import de.teldatix.android.eyeguidecf.data.db.sql.SqlBuilder;
import de.teldatix.android.eyeguidecf.data.db.sql.SqlBuilder2;
import de.teldatix.android.eyeguidecf.data.db.sql.SqlStatement;
import de.teldatix.android.eyeguidecf.util.DateUtils;

public final class ChildDb {
    private static String dbPrefix = "child_db";

    private static String buildDbName(String p_fileName) {
        // For example, file part "3" and language "en" give "child_db_3_en". The version in the
        // name makes each major version use its own file.
        String name = dbPrefix + "_" + p_fileName;

        if (StorageManager.INSTANCE.hasDatabase()) {
            name += "_" + StorageManager.INSTANCE.getLanguage();
            return name;
        } else {
            name += "_" + "de";
            return name;
        }
    }

    // Creates the child database if needed and attaches it to the main connection as CHILD_DB
    public static void attachChildDatabase() {
        String dbName = buildDbName(DateUtils.getAppMajorVersion());

        // The child database is named, given the create statement and opened on its own connection
        // before the attach. Its path is then resolved from the same name with
        // Context.getDatabasePath.
        Database db = new Database();
        db.setName(dbName);
        db.addCreateStatement(ChildTable.buildCreateTableSql());
        db.open();

        String dbPath = EyeGuideCFApp.getInstance().getApplicationContext().getDatabasePath(dbName).getAbsolutePath();
        Database.getInstance().execSql("attach database ? as CHILD_DB KEY ?;", new String[]{dbPath, "CHILD_DB_KEY_PLACEHOLDER"});
        AppLogger.logInfo("Attached fav DB: " + dbPath);
    }

    public static final class ChildTable {
        /**
         * Deletes the row whose ID equals the child's id in the attached table.
         */
        public static SqlStatement buildDeleteQuery(Child child) {
            SqlBuilder2 sb = new SqlBuilder2();
            sb.appendDelete();
            SqlBuilder sql = sb.toSqlBuilder();
            sql.from(getTableName());
            sql.where();
            sql.appendEquals(getTableName(), "ID", child.getId());
            return sql.build();
        }

        public static String buildCreateTableSql() {
            SqlBuilder2 sb = new SqlBuilder2();
            // CREATE TABLE IF NOT EXISTS keeps reopening harmless. The table name is unqualified
            // because this statement runs on the child database's own connection, not through the
            // CHILD_DB alias.
            sb.appendCreate();
            sb.appendTable();
            sb.appendIf();
            sb.appendNot();
            sb.appendExists();
            sb.appendName("KINDER");
            sb.appendRaw("(");

            sb.appendName("ID");
            sb.appendRaw("TEXT PRIMARY KEY NOT NULL,");
            sb.appendName("NAME");
            sb.appendRaw("TEXT NOT NULL,");
            sb.appendName("GESCHLECHT");
            sb.appendRaw("TEXT DEFAULT NULL,");
            sb.appendName("GEBURTSTAG");
            sb.appendRaw("INTEGER DEFAULT NULL,");
            sb.appendName("BILD");
            sb.appendRaw("TEXT DEFAULT NULL");
            sb.appendRaw(");");
            return sb.toString();
        }

        public static SqlStatement buildUpdateQuery(Child child) {
            SqlBuilder2 sb = new SqlBuilder2();
            sb.update(getTableName());
            // Sets all five columns from the child, including ID to its own value, on the row
            // matched by that ID. The two arrays must stay in the same order. The birthday is
            // written as decimal milliseconds, or null when unset.
            sb.set(new String[]{"ID", "NAME", "GESCHLECHT", "GEBURTSTAG", "BILD"},
                    new String[]{child.getId(), child.getName(), child.getGender(), child.getBirthday() != null ? child.getBirthday().toString() : null, child.getPicture()});
            SqlBuilder sql = sb.toSqlBuilder();
            sql.where();
            sql.appendEquals(getTableName(), "ID", child.getId());
            return sql.build();
        }

        public static SqlStatement buildSelectByIdQuery(String itemId) {
            SqlBuilder sql = new SqlBuilder();
            sql.select("*");
            sql.from(getTableName());
            sql.where();
            sql.appendEquals(getTableName(), "ID", itemId);
            return sql.build();
        }

        public static SqlStatement buildInsertQuery(Child child) {
            SqlBuilder2 sb = new SqlBuilder2();
            sb.appendInsert();
            sb.into(getTableName());
            sb.columns(new String[]{"ID", "NAME", "GESCHLECHT", "GEBURTSTAG", "BILD"});
            // The values follow the column order given just above. A missing or reordered entry
            // would put data into the wrong column.
            sb.values(new String[]{child.getId(), child.getName(), child.getGender(), child.getBirthday() != null ? child.getBirthday().toString() : null, child.getPicture()});
            return sb.build();
        }

        public static String getTableName() {
            // Qualified with the alias from the attach statement, so it is valid only on the main
            // connection after attachChildDatabase has run.
            return "CHILD_DB.KINDER";
        }
    }
}
