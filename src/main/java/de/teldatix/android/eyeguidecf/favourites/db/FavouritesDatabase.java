/*
 * Builds the SQL for a favourites store that lives in its own database file and is attached to the
 * shared Database instance under the alias FAVOURITE_DB. Each of the three nested table classes
 * provides a CREATE statement, which runs unqualified on the file itself, and statement builders
 * whose table names carry the alias. Because of that alias, attachFavouriteDb must run before any
 * of those statements execute. readOldFavouriteIds attaches the previous version's file under a
 * second alias, collects firm favourite ids the current store lacks (translating them through
 * FIRMEN_FAV_MAPPING when that table has rows), and detaches it again. addEntityFilter is shared
 * by the select builders, and buildStateQuery reads all three tables for one entity at once.
 */
package de.teldatix.android.eyeguidecf.favourites.db;

import android.database.Cursor;
import android.text.TextUtils;

import de.teldatix.android.eyeguidecf.AppLogger;
import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.StorageManager;
import de.teldatix.android.eyeguidecf.catalog.FeatureFlags;
import de.teldatix.android.eyeguidecf.core.data.model.firm.Firm;
import de.teldatix.android.eyeguidecf.data.db.sql.CursorHelper;
import de.teldatix.android.eyeguidecf.data.db.sql.Database;
import de.teldatix.android.eyeguidecf.data.db.sql.SqlBuilder;
import de.teldatix.android.eyeguidecf.data.db.sql.SqlBuilder2;
import de.teldatix.android.eyeguidecf.data.db.sql.SqlStatement;
import de.teldatix.android.eyeguidecf.util.DateUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class FavouritesDatabase {

    /**
     * Schema name under which the current favourites file is attached; every tableName() prefixes
     * it, so statements built here resolve only while that attach is in effect.
     */
    private static final String ATTACHED_ALIAS = "FAVOURITE_DB";
    /**
     * Schema name used only inside readOldFavouriteIds for the previous version's file, which is
     * detached again before that method returns.
     */
    private static final String OLD_ATTACHED_ALIAS = "OLD_FAVOURITE_DB";

    /**
     * Start of every favourites file name; getDbFileName appends the version key and a language
     * suffix.
     */
    private static String dbPrefix = "guide_fav_db";

    /**
     * Passed as the KEY argument of both ATTACH statements, so the current and the previous file
     * are opened with the same key.
     */
    private static final String DB_SQLCIPHER_KEY = "YOUR_FAVOURITES_DB_KEY";

    /**
     * Main favourites list: one row per stored entity, with a state value, a title and an ordering
     * column.
     */
    public static final class FavouritesTable {

        public static final String COL_ENTITY_ID = "ENTITY_ID";
        public static final String COL_ENTITY_TYPE = "ENTITY_TYPE";
        public static final String COL_MODIFIED = "MODIFIED";
        public static final String COL_STATE = "STATE";
        public static final String COL_TITLE = "TITLE";
        /**
         * Ordering column; as the INTEGER PRIMARY KEY it is SQLite's rowid, so an insert that
         * omits it gets a value assigned by SQLite, normally one more than the largest in use.
         */
        static final String COL_ORDER = "S_ORDER";

        /**
         * Returns FAVOURITE_DB.FAVOURITES; statements using it fail unless the file is attached.
         */
        public static String tableName() {
            return ATTACHED_ALIAS + ".FAVOURITES";
        }

        /**
         * Qualifies with the bare table name, without the alias, for use in column lists.
         */
        public static String qualifyColumn(String column) {
            return CursorHelper.qualifyColumn("FAVOURITES", column);
        }

        /**
         * Uses the unqualified name because attachFavouriteDb runs it on a Database opened
         * directly on the file, before that file is attached.
         */
        public static String createTableSql() {
            SqlBuilder2 builder = new SqlBuilder2();
            builder.create();
            builder.table();
            builder.ifNotExists();
            builder.exists();
            builder.space();
            builder.name("FAVOURITES");
            builder.definition("(");
            builder.name(COL_ORDER);
            builder.definition("INTEGER PRIMARY KEY NOT NULL,");
            builder.name(COL_ENTITY_ID);
            builder.definition("TEXT NOT NULL,");
            builder.name(COL_ENTITY_TYPE);
            builder.definition("TEXT DEFAULT NULL,");
            builder.name(COL_MODIFIED);
            builder.definition("TEXT DEFAULT NULL,");
            builder.name(COL_STATE);
            builder.definition("INTEGER DEFAULT 0,");
            builder.name(COL_TITLE);
            builder.definition("TEXT DEFAULT NULL");
            builder.definition(");");
            return builder.toString();
        }

        /**
         * True only when the FIRMEN_FAV_MAPPING feature flag is enabled and that table holds at
         * least one row; readOldFavouriteIds uses the result to choose the query shape.
         */
        static boolean isMigrationNeeded() {
            return hasFirmenFavMapping();
        }

        private static boolean hasFirmenFavMapping() {
            boolean hasMapping = false;
            if (FeatureFlags.INSTANCE.isEnabled("FIRMEN_FAV_MAPPING")) {
                SqlBuilder builder = new SqlBuilder();
                builder.select();
                builder.countAll();
                builder.from();
                builder.append("FIRMEN_FAV_MAPPING");
                // Only a positive count sets the result, so an empty mapping table is treated like
                // a disabled flag.
                if (Database.getInstance().queryCount(builder.toString(), null) > 0L) {
                    hasMapping = true;
                }
            }
            return hasMapping;
        }

        // Firm favourites of the attached database that have no mapping entry and are not yet stored.
        public static SqlStatement buildMappingLookup(String tempAlias) {
            String tableName = tempAlias + ".FAVOURITES";
            // Complements buildMappingMigration: when a mapping exists, that query returns the
            // mapped new ids and this one returns the old ids that have no mapping entry, so
            // readOldFavouriteIds collects both sets.
            SqlBuilder builder = new SqlBuilder();
            builder.column(COL_ENTITY_ID);
            builder.table(tableName);
            builder.where();
            builder.whereEquals(tableName, COL_ENTITY_TYPE, EntityType.of(Firm.class).toString());
            builder.and();
            builder.whereNotNull(tableName, COL_ENTITY_ID);
            builder.not();
            builder.in();
            builder.append("(");
            builder.column("ID_ALT");
            builder.table("FIRMEN_FAV_MAPPING");
            builder.append(")");
            builder.and();
            builder.notColumn(COL_ENTITY_ID);
            builder.not();
            builder.in();
            builder.append("(");
            builder.column(COL_ENTITY_ID);
            builder.table(tableName());
            builder.where();
            builder.whereEquals(tableName(), COL_ENTITY_TYPE, EntityType.of(Firm.class).toString());
            builder.append(")");
            return builder.build();
        }

        // Firm favourites of the attached database that are not yet stored, mapped to new ids if a mapping exists.
        public static SqlStatement buildMappingMigration(String tempAlias,
                                                         boolean hasMapping) {
            String tableName = tempAlias + ".FAVOURITES";
            SqlBuilder base;
            // With a mapping, the query reads FIRMEN_FAV_MAPPING instead of the old file. It
            // renames ID_NEU to ENTITY_ID so readOldFavouriteIds reads both variants through the
            // same column, and it filters ID_ALT against the old file's firm ids.
            if (hasMapping) {
                base = new SqlBuilder();
                base.column("ID_NEU");
                base.alias(COL_ENTITY_ID);
                base.table("FIRMEN_FAV_MAPPING");
                base.where();
                base.notColumn("ID_ALT");
                base.in();
                base.append("(");
                base.column(COL_ENTITY_ID);
                base.table(tableName);
                base.where();
                base.whereEquals(tableName, COL_ENTITY_TYPE, EntityType.of(Firm.class).toString());
                base.append(")");
                base.and();
                base.notColumn("ID_NEU");
            } else {
                // Without a mapping, the old file's firm ids are returned as they are.
                base = new SqlBuilder();
                base.column(COL_ENTITY_ID);
                base.table(tableName);
                base.where();
                base.whereEquals(tableName, COL_ENTITY_TYPE, EntityType.of(Firm.class).toString());
                base.and();
                base.append(COL_ENTITY_ID);
            }
            // Tail shared by both branches: it drops ids already stored as firm favourites in the
            // current file, so ids that were already inserted there are not returned again.
            base.not();
            base.in();
            base.append("(");
            base.column(COL_ENTITY_ID);
            base.table(tableName());
            base.where();
            base.whereEquals(tableName(), COL_ENTITY_TYPE, EntityType.of(Firm.class).toString());
            base.append(")");
            return base.build();
        }

        /**
         * Inserts without S_ORDER, leaving the order value to SQLite. state is turned into text
         * via toString, so a null state throws NullPointerException before any SQL is built. Both
         * a null and an empty modified are replaced by the current compact timestamp.
         */
        public static SqlStatement buildInsertFavourite(String entityId, Class<?> entityType, String title,
                                                        Integer state, String modified) {
            SqlBuilder2 builder = new SqlBuilder2();
            builder.insert();
            builder.tableName(tableName());
            builder.columns(new String[]{COL_ENTITY_ID, COL_ENTITY_TYPE, COL_MODIFIED, COL_STATE, COL_TITLE});
            builder.values(new String[]{entityId, EntityType.of(entityType).toString(),
                    TextUtils.isEmpty(modified) ? DateUtils.currentCompactTimestamp() : modified,
                    state.toString(), title});
            return builder.build();
        }

        /**
         * Matches rows by entity id and type. Unlike buildInsertFavourite, only a null modified is
         * replaced by the current timestamp; an empty string is written as it is.
         */
        public static SqlStatement buildUpdateState(String entityId, Class<?> entityType,
                                                     Integer state, String modified) {
            SqlBuilder2 update = new SqlBuilder2();
            update.update(tableName());
            update.set(new String[]{COL_MODIFIED, COL_STATE}, new String[]{
                    modified == null ? DateUtils.currentCompactTimestamp() : modified, state.toString()
            });
            SqlBuilder builder = update.toSelect();
            builder.where();
            builder.whereEquals(tableName(), COL_ENTITY_ID, entityId);
            builder.and();
            builder.whereEquals(tableName(), COL_ENTITY_TYPE, EntityType.of(entityType).toString());
            return builder.build();
        }

        /**
         * Always stamps MODIFIED with the current time. Because S_ORDER is the primary key, giving
         * it a value another row already holds makes SQLite reject the update with a constraint
         * error.
         */
        public static SqlStatement buildUpdateOrder(String entityId, Class<?> entityType,
                                                     int orderValue) {
            SqlBuilder2 update = new SqlBuilder2();
            update.update(tableName());
            update.set(new String[]{COL_MODIFIED, COL_ORDER}, new String[]{
                    DateUtils.currentCompactTimestamp(), Integer.toString(orderValue)
            });
            SqlBuilder builder = update.toSelect();
            builder.where();
            builder.whereEquals(tableName(), COL_ENTITY_ID, entityId);
            builder.and();
            builder.whereEquals(tableName(), COL_ENTITY_TYPE, EntityType.of(entityType).toString());
            return builder.build();
        }

        /**
         * Same ENTITY_TYPE test as buildSelectByType, plus addEntityFilter, so entities whose own
         * row has FLAGS 2048 are left out.
         */
        public static SqlStatement buildSelectAllForType(Class<?> entityType) {
            return buildSelectTypeOnly(entityType, true);
        }

        public static SqlStatement buildSelectByType(Class<?> entityType) {
            return buildSelectTypeOnly(entityType, false);
        }

        /**
         * Continues in the SqlBuilder returned by toSelect() after delete(). The clause always
         * tests ENTITY_TYPE, and addEntityFilter is appended with AND only when withFilter is
         * true.
         */
        private static SqlStatement buildSelectTypeOnly(Class<?> entityType, boolean withFilter) {
            EntityType type = EntityType.of(entityType);
            SqlBuilder2 statement = new SqlBuilder2();
            statement.delete();
            SqlBuilder builder = statement.toSelect();
            builder.table(tableName());
            builder.where();
            builder.whereEquals(tableName(), COL_ENTITY_TYPE, type.toString());
            if (withFilter) {
                addEntityFilter(builder, type, tableName());
            }
            return builder.build();
        }

        /**
         * Restricts to one entity id of one type; the schema puts no unique constraint on that
         * pair, so more than one row can match.
         */
        public static SqlStatement buildSelectByEntity(Class<?> entityType, String entityId) {
            SqlBuilder2 statement = new SqlBuilder2();
            statement.delete();
            SqlBuilder builder = statement.toSelect();
            builder.table(tableName());
            builder.where();
            builder.whereEquals(tableName(), COL_ENTITY_TYPE, EntityType.of(entityType).toString());
            builder.and();
            builder.whereEquals(tableName(), COL_ENTITY_ID, entityId);
            return builder.build();
        }

        /**
         * The state tests are ORed together and, after a type test, wrapped in parentheses so the
         * AND applies to the whole group. For type Firm and states {1, 2} this gives ENTITY_TYPE =
         * Firm AND (STATE = 1 OR STATE = 2); with no type it is just STATE = 1 OR STATE = 2. A
         * limit of zero or less adds no LIMIT, and a null limit throws on unboxing.
         */
        private static SqlStatement buildSelectByStates(Integer limit, Class<?> entityType,
                                                         Integer[] states, boolean withFilter) {
            SqlBuilder builder = new SqlBuilder();
            builder.column("*");
            builder.table(tableName());
            if (entityType != null) {
                builder.where();
                builder.whereEquals(tableName(), COL_ENTITY_TYPE, EntityType.of(entityType).toString());
            }
            if (states != null && states.length > 0) {
                if (entityType == null) {
                    builder.where();
                } else {
                    builder.and();
                    builder.append("(");
                }
                for (int i = 0; i < states.length; ++i) {
                    builder.whereEquals(tableName(), COL_STATE, states[i].toString());
                    if (i < states.length - 1) {
                        builder.or();
                    }
                }
                if (entityType != null) {
                    builder.append(")");
                }
            }
            // The entity filter is added only when a type is given, with or without states.
            if (entityType != null && withFilter) {
                addEntityFilter(builder, EntityType.of(entityType), tableName());
            }
            if (limit > 0) {
                builder.limit(limit);
            }
            return builder.build();
        }

        /**
         * Every favourite of the type in any state, minus the entities excluded by
         * addEntityFilter; -1 means no limit.
         */
        public static SqlStatement buildSelectAllFlagged(Class<?> entityType) {
            return buildSelectByStates(-1, entityType, null, true);
        }

        /**
         * Applies no entity filter; a null or empty states array matches every state of the type.
         */
        public static SqlStatement buildSelectByTypeStates(Class<?> entityType, Integer[] states) {
            return buildSelectByStates(-1, entityType, states, false);
        }

        /**
         * Reads the table with no WHERE clause; a limit of zero or less returns all rows.
         */
        public static SqlStatement buildSelectLimit(Integer limit) {
            return buildSelectByStates(limit, null, null, false);
        }

        /**
         * Writes a subquery into the caller's builder and returns that same builder. The subquery
         * covers favourites of the type whose STATE equals stateValue; when rootNodeId is given,
         * it is narrowed to entity ids whose THEMEN row has that ROOT_ID. Its column tests use the
         * bare name FAVOURITES rather than the aliased table name.
         */
        private static SqlBuilder addStateJoin(SqlBuilder builder, Class<?> entityType,
                                               Integer stateValue, String rootNodeId) {
            builder.select();
            builder.selectAll("*");
            builder.table(tableName());
            builder.where();
            builder.whereEquals("FAVOURITES", COL_ENTITY_TYPE, EntityType.of(entityType).toString());
            builder.and();
            builder.whereEquals("FAVOURITES", COL_STATE, stateValue);
            if (rootNodeId != null) {
                builder.and();
                builder.append(CursorHelper.qualifyColumn("FAVOURITES", "ENTITY_ID"));
                builder.in();
                builder.append("(");
                builder.column("ID");
                builder.table("THEMEN");
                builder.where();
                builder.whereEquals("THEMEN", "ROOT_ID", rootNodeId);
                builder.append(")");
            }
            return builder;
        }

        /**
         * Produces a single row with two subquery columns: CHECK_CNT for state 4 and COMPL_CNT for
         * state 8, each built by addStateJoin with the same type and root.
         */
        public static SqlStatement buildCheckAndComplCounts(Class<?> entityType,
                                                             String rootNodeId) {
            SqlBuilder builder = new SqlBuilder();
            builder.select();
            builder.append("(");
            addStateJoin(builder, entityType, Integer.valueOf(4), rootNodeId);
            builder.append(")");
            builder.alias("CHECK_CNT");
            builder.append(",");
            builder.append("(");
            addStateJoin(builder, entityType, Integer.valueOf(8), rootNodeId);
            builder.append(")");
            builder.alias("COMPL_CNT");
            return builder.build();
        }
    }

    /**
     * Text notes, one per ENTITY_ID. That column alone is the primary key, so a second note for
     * the same id cannot be stored, even under another type.
     */
    public static final class FavouritesNotesTable {

        public static final String COL_ENTITY_ID = "ENTITY_ID";
        public static final String COL_ENTITY_TYPE = "ENTITY_TYPE";
        public static final String COL_MODIFIED = "MODIFIED";
        public static final String COL_TEXT = "TEXT";

        private static String qualifyColumn(String column) {
            return CursorHelper.qualifyColumn("FAVOURITES_NOTES", column);
        }

        private static String tableName() {
            return ATTACHED_ALIAS + ".FAVOURITES_NOTES";
        }

        /**
         * Unqualified for the same reason as FavouritesTable.createTableSql.
         */
        public static String createTableSql() {
            SqlBuilder2 builder = new SqlBuilder2();
            builder.create();
            builder.table();
            builder.ifNotExists();
            builder.exists();
            builder.space();
            builder.name("FAVOURITES_NOTES");
            builder.definition("(");
            builder.name(COL_ENTITY_ID);
            builder.definition("TEXT PRIMARY KEY NOT NULL,");
            builder.name(COL_ENTITY_TYPE);
            builder.definition("TEXT DEFAULT NULL,");
            builder.name(COL_MODIFIED);
            builder.definition("TEXT DEFAULT NULL,");
            builder.name(COL_TEXT);
            builder.definition("TEXT DEFAULT NULL");
            builder.definition(");");
            return builder.toString();
        }

        /**
         * Returns only the TEXT column for the given id and type; at most one row can match,
         * because ENTITY_ID is the key.
         */
        public static SqlStatement buildSelectByEntity(String entityId, Class<?> entityType) {
            SqlBuilder builder = new SqlBuilder();
            builder.column(qualifyColumn(COL_TEXT));
            builder.table(tableName());
            builder.where();
            builder.whereEquals(tableName(), COL_ENTITY_TYPE, EntityType.of(entityType).toString());
            builder.and();
            builder.whereEquals(tableName(), COL_ENTITY_ID, entityId);
            return builder.build();
        }

        public static SqlStatement buildDeleteByEntity(String entityId, Class<?> entityType) {
            SqlBuilder2 builder = new SqlBuilder2();
            builder.delete();
            SqlBuilder sql = builder.toSelect();
            sql.table(tableName());
            sql.where();
            sql.whereEquals(tableName(), COL_ENTITY_TYPE, EntityType.of(entityType).toString());
            sql.and();
            sql.whereEquals(tableName(), COL_ENTITY_ID, entityId);
            return sql.build();
        }

        public static SqlStatement buildSelectAllForType(Class<?> entityType) {
            return buildSelectFiltered(-1, entityType, true);
        }

        public static SqlStatement buildSelectByType(Class<?> entityType) {
            return buildSelectFiltered(-1, entityType, false);
        }

        /**
         * The entity filter needs a type, so it is applied only inside the type branch; with a
         * null type the whole table is read.
         */
        private static SqlStatement buildSelectFiltered(Integer limit, Class<?> entityType,
                                                         boolean withFilter) {
            SqlBuilder builder = new SqlBuilder();
            builder.column("*");
            builder.table(tableName());
            if (entityType != null) {
                EntityType type = EntityType.of(entityType);
                builder.where();
                builder.whereEquals(tableName(), COL_ENTITY_TYPE, type.toString());
                if (withFilter) {
                    addEntityFilter(builder, type, tableName());
                }
            }
            if (limit > 0) {
                builder.limit(limit);
            }
            return builder.build();
        }

        /**
         * Whole notes table with no WHERE clause; a limit of zero or less means no LIMIT.
         */
        public static SqlStatement buildSelectLimit(Integer limit) {
            return buildSelectFiltered(limit, null, false);
        }

        /**
         * Appends a subquery body that yields the entity ids of the type whose TEXT contains any
         * of the terms. Terms {"a", "b"} give TEXT LIKE %a% OR TEXT LIKE %b%, and any % or _
         * inside a term acts as a LIKE wildcard. An empty array leaves empty parentheses, so at
         * least one term is expected; a null array throws.
         */
        public static SqlBuilder addSearchTerms(SqlBuilder builder, Class<?> entityType,
                                                String[] searchTerms) {
            builder.column(qualifyColumn(COL_ENTITY_ID));
            builder.table(tableName());
            builder.where();
            builder.whereEquals(tableName(), COL_ENTITY_TYPE, EntityType.of(entityType).toString());
            builder.and();
            builder.append("(");
            for (int j = 0; j < searchTerms.length; ++j) {
                builder.whereLike(tableName(), COL_TEXT, "%" + searchTerms[j] + "%");
                if (j < searchTerms.length - 1) {
                    builder.or();
                }
            }
            builder.append(")");
            return builder;
        }

        /**
         * OR IGNORE makes an insert for an id that already has a note do nothing, which keeps the
         * existing text and MODIFIED value.
         */
        public static SqlStatement buildInsertRow(String entityId, Class<?> entityType, String text) {
            SqlBuilder2 builder = new SqlBuilder2();
            builder.insert();
            builder.orIgnore();
            builder.into();
            builder.tableName(tableName());
            builder.columns(new String[]{COL_ENTITY_ID, COL_ENTITY_TYPE, COL_MODIFIED, COL_TEXT});
            builder.values(new String[]{entityId, EntityType.of(entityType).toString(),
                    DateUtils.currentCompactTimestamp(), text});
            return builder.build();
        }
    }

    /**
     * Picture notes: AUTO_ID is the key, so one entity can have many file rows, and identical rows
     * are not rejected.
     */
    public static final class FavouritesPicNotesTable {

        public static final String COL_ENTITY_ID = "ENTITY_ID";
        public static final String COL_ENTITY_TYPE = "ENTITY_TYPE";
        public static final String COL_FILE = "FILE";

        private static String qualifyColumn(String column) {
            return CursorHelper.qualifyColumn("FAVOURITES_PIC_NOTES", column);
        }

        private static String tableName() {
            return ATTACHED_ALIAS + ".FAVOURITES_PIC_NOTES";
        }

        public static String createTableSql() {
            SqlBuilder2 builder = new SqlBuilder2();
            builder.create();
            builder.table();
            builder.ifNotExists();
            builder.exists();
            builder.space();
            builder.name("FAVOURITES_PIC_NOTES");
            builder.definition("(");
            builder.name("AUTO_ID");
            builder.definition("INTEGER PRIMARY KEY NOT NULL,");
            builder.name(COL_ENTITY_ID);
            builder.definition("TEXT DEFAULT NULL,");
            builder.name(COL_ENTITY_TYPE);
            builder.definition("TEXT DEFAULT NULL,");
            builder.name(COL_FILE);
            builder.definition("TEXT DEFAULT NULL");
            builder.definition(");");
            return builder.toString();
        }

        /**
         * Returns only FILE paths, one row per picture note of the entity.
         */
        public static SqlStatement buildSelectByEntity(String entityId, Class<?> entityType) {
            SqlBuilder builder = new SqlBuilder();
            builder.column(qualifyColumn(COL_FILE));
            builder.table(tableName());
            builder.where();
            builder.whereEquals(tableName(), COL_ENTITY_ID, entityId);
            builder.and();
            builder.whereEquals(tableName(), COL_ENTITY_TYPE, EntityType.of(entityType).toString());
            return builder.build();
        }

        /**
         * Matches on id, type and file path together, which addresses the rows for a single
         * picture file of one entity.
         */
        public static SqlStatement buildSelectByEntityAndFile(String entityId, Class<?> entityType,
                                                               String filePath) {
            SqlBuilder2 statement = new SqlBuilder2();
            statement.delete();
            SqlBuilder builder = statement.toSelect();
            builder.table(tableName());
            builder.where();
            builder.whereEquals(tableName(), COL_ENTITY_ID, entityId);
            builder.and();
            builder.whereEquals(tableName(), COL_ENTITY_TYPE, EntityType.of(entityType).toString());
            builder.and();
            builder.whereEquals(tableName(), COL_FILE, filePath);
            return builder.build();
        }

        /**
         * Uses a raw * column list; a null type reads every row, and a limit of zero or less adds
         * no LIMIT.
         */
        public static SqlStatement buildSelectAll(Integer limit, Class<?> entityType) {
            SqlBuilder builder = new SqlBuilder();
            builder.selectRaw("*");
            builder.table(tableName());
            if (entityType != null) {
                builder.where();
                builder.whereEquals(tableName(), COL_ENTITY_TYPE, EntityType.of(entityType).toString());
            }
            if (limit > 0) {
                builder.limit(limit);
            }
            return builder.build();
        }

        /**
         * Returns only ENTITY_ID and ENTITY_TYPE, one row per picture note, so an entity with
         * several files appears several times.
         */
        public static SqlStatement buildSelectIds(Integer limit, Class<?> entityType) {
            SqlBuilder builder = new SqlBuilder();
            builder.columns(new String[]{"ENTITY_ID", "ENTITY_TYPE"});
            builder.table(tableName());
            if (entityType != null) {
                builder.where();
                builder.whereEquals(tableName(), COL_ENTITY_TYPE, EntityType.of(entityType).toString());
            }
            if (limit > 0) {
                builder.limit(limit);
            }
            return builder.build();
        }

        public static SqlStatement buildSelectLimit(Integer limit) {
            return buildSelectAll(limit, null);
        }

        /**
         * Plain insert with AUTO_ID left to SQLite, so repeated calls with the same path add
         * duplicate rows.
         */
        public static SqlStatement buildInsertRow(String entityId, Class<?> entityType, String filePath) {
            SqlBuilder2 builder = new SqlBuilder2();
            builder.insert();
            builder.tableName(tableName());
            builder.columns(new String[]{COL_ENTITY_ID, COL_ENTITY_TYPE, COL_FILE});
            builder.values(new String[]{entityId, EntityType.of(entityType).toString(), filePath});
            return builder.build();
        }
    }

    /**
     * First creates the tables on the file through a temporary Database and closes it, and only
     * then attaches the same file to the shared instance. The attached schema therefore already
     * contains all three tables.
     */
    public static void attachFavouriteDb() {
        // The file name is keyed by the current major version, so each major version gets its own
        // favourites file.
        String dbKey = DateUtils.getAppMajorVersion();
        String dbFileName = getDbFileName(dbKey);
        Database tmpDb = new Database();
        tmpDb.open(dbFileName);
        tmpDb.createTable(FavouritesTable.createTableSql());
        tmpDb.createTable(FavouritesNotesTable.createTableSql());
        tmpDb.createTable(FavouritesPicNotesTable.createTableSql());
        tmpDb.close();

        String dbPath = EyeGuideCFApp.getInstance()
                .getApplicationContext()
                .getDatabasePath(dbFileName)
                .getAbsolutePath();

        // The alias is fixed text, while the path and key are bound as arguments.
        Database.getInstance().execute("attach database ? as " + ATTACHED_ALIAS + " KEY ?;", new String[]{
                dbPath, DB_SQLCIPHER_KEY
        });
        AppLogger.logInfo("Attached fav DB: " + dbPath);
    }

    /**
     * Path of the previous major version's file, which readOldFavouriteIds migrates from and
     * backupDatabase renames.
     */
    private static String getDbPath() {
        String dbKey = DateUtils.getPreviousMajorVersion();
        String dbFileName = getDbFileName(dbKey);
        return EyeGuideCFApp.getInstance()
                .getApplicationContext()
                .getDatabasePath(dbFileName)
                .getAbsolutePath();
    }

    /**
     * Appends the storage language, or de when StorageManager reports no database. For example,
     * key 5 with language en gives guide_fav_db_5_en, and with no database it gives
     * guide_fav_db_5_de.
     */
    private static String getDbFileName(String dbKey) {
        String dbFileName = dbPrefix + "_" + dbKey;
        return StorageManager.INSTANCE.hasDatabase() ? dbFileName + "_" + StorageManager.INSTANCE.getLanguage()
                : dbFileName + "_de";
    }

    /**
     * Renames the previous version's file within its directory, adding a leading underscore to its
     * name. After that, readOldFavouriteIds finds no file at that path and returns null.
     */
    public static void backupDatabase() {
        String dbPath = getDbPath();
        File file = new File(dbPath);
        file.renameTo(new File(file.getParent() + "/_" + file.getName()));
    }

    // Leaves out entities whose row in the entity table has FLAGS equal to 2048.
    public static void addEntityFilter(SqlBuilder builder, EntityType entityType, String tableName) {
        String entityTableName = entityType.tableName();
        builder.and();
        builder.whereNotNull(tableName, FavouritesTable.COL_ENTITY_ID);
        builder.not();
        builder.in();
        builder.append("(");
        builder.column("ID");
        builder.table(entityTableName);
        builder.where();
        builder.whereEquals(entityTableName, "FLAGS", Integer.valueOf(2048));
        builder.append(")");
    }

    /**
     * Returns null when no previous-version file exists, otherwise a list that may be empty.
     * attachFavouriteDb must have run first, because both queries compare against
     * FAVOURITE_DB.FAVOURITES.
     */
    public static List<String> readOldFavouriteIds() {
        String dbPath = getDbPath();
        if (!new File(dbPath).exists()) {
            return null;
        }

        Database database = Database.getInstance();
        database.execute("attach database ? as ? KEY ?;", new String[]{dbPath, OLD_ATTACHED_ALIAS, DB_SQLCIPHER_KEY});

        // Computed once and used both to choose the migration query and to decide whether the
        // lookup of unmapped ids runs.
        boolean migrationNeeded = FavouritesTable.isMigrationNeeded();
        SqlStatement statement = FavouritesTable.buildMappingMigration(OLD_ATTACHED_ALIAS, migrationNeeded);

        Cursor cursor = database.query(statement.sql(), statement.args());
        ArrayList<String> ids = new ArrayList<>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Both query variants expose their ids as ENTITY_ID; a null value becomes an empty
                // string.
                ids.add(CursorHelper.getString(cursor, FavouritesTable.COL_ENTITY_ID, ""));
            }
            cursor.close();
        }

        // With a mapping, the first query returned only mapped new ids, so the old ids that lack a
        // mapping entry are added here unchanged.
        if (migrationNeeded) {
            statement = FavouritesTable.buildMappingLookup(OLD_ATTACHED_ALIAS);
            cursor = database.query(statement.sql(), statement.args());
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ids.add(CursorHelper.getString(cursor, FavouritesTable.COL_ENTITY_ID, ""));
                }
                cursor.close();
            }
        }

        // Detaches only on the normal path; an exception from a query above leaves the old file
        // attached.
        database.execute("DETACH ?;", new String[]{OLD_ATTACHED_ALIAS});
        return ids;
    }

    /**
     * Returns one row of three subquery columns for one entity. FAV_STATE holds its STATE, or NULL
     * when it is not a favourite. TEXT_STATE counts its notes, which is 0 or 1 given the notes
     * key, and PIC_STATE counts its picture notes.
     */
    public static SqlStatement buildStateQuery(String entityId, Class<?> entityType) {
        SqlBuilder builder = new SqlBuilder();
        builder.select();
        builder.append("(");
        builder.column(FavouritesTable.qualifyColumn(FavouritesTable.COL_STATE));
        builder.table(FavouritesTable.tableName());
        builder.where();
        builder.whereEquals("FAVOURITES", FavouritesTable.COL_ENTITY_ID, entityId);
        builder.and();
        builder.whereEquals("FAVOURITES", FavouritesTable.COL_ENTITY_TYPE, EntityType.of(entityType).toString());
        builder.append(")");
        builder.alias("FAV_STATE");
        builder.append(",");
        builder.append("(");
        builder.column("count(*)");
        builder.table(FavouritesNotesTable.tableName());
        builder.where();
        builder.whereEquals("FAVOURITES_NOTES", FavouritesNotesTable.COL_ENTITY_ID, entityId);
        builder.and();
        builder.whereEquals("FAVOURITES_NOTES", FavouritesNotesTable.COL_ENTITY_TYPE,
                EntityType.of(entityType).toString());
        builder.append(")");
        builder.alias("TEXT_STATE");
        builder.append(",");
        builder.append("(");
        builder.column("count(*)");
        builder.table(FavouritesPicNotesTable.tableName());
        builder.where();
        builder.whereEquals("FAVOURITES_PIC_NOTES", FavouritesPicNotesTable.COL_ENTITY_ID, entityId);
        builder.and();
        builder.whereEquals("FAVOURITES_PIC_NOTES", FavouritesPicNotesTable.COL_ENTITY_TYPE,
                EntityType.of(entityType).toString());
        builder.append(")");
        builder.alias("PIC_STATE");
        return builder.build();
    }
}
