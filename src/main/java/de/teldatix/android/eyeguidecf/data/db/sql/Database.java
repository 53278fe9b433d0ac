package de.teldatix.android.eyeguidecf.data.db.sql;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.StorageManager;

/**
 * One SQLite connection. {@link #getInstance()} is the shared connection to the content database
 * eyec.bin, to which the app's own databases are attached; other instances open a file of the
 * app's database directory by name, creating it and its tables when needed.
 */
public class Database {
    private static Database instance;

    /** True for the shared connection to the content database. */
    private final boolean content;
    private final List<String> createStatements = new ArrayList<String>();
    private String name;
    private SQLiteDatabase db;

    public Database() {
        this(false);
    }

    private Database(boolean content) {
        this.content = content;
    }

    /** The shared connection to the content database; it opens on first use. */
    public static synchronized Database getInstance() {
        if (instance == null) {
            instance = new Database(true);
        }
        return instance;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void addCreateStatement(String sql) {
        createStatements.add(sql);
    }

    public synchronized void open() {
        if (db != null && db.isOpen()) {
            return;
        }
        if (content) {
            // The file of the content version installed now.
            File file = StorageManager.INSTANCE.getEyecFile();
            db = SQLiteDatabase.openDatabase(file.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
        } else {
            File file = EyeGuideCFApp.getInstance().getApplicationContext().getDatabasePath(name);
            file.getParentFile().mkdirs();
            db = SQLiteDatabase.openOrCreateDatabase(file, null);
        }
        for (String sql : createStatements) {
            db.execSQL(sql);
        }
    }

    public void open(String name) {
        setName(name);
        open();
    }

    /** Closes the connection; the next use opens it again, without the attached databases. */
    public synchronized void close() {
        if (db != null) {
            db.close();
            db = null;
        }
    }

    private synchronized SQLiteDatabase connection() {
        open();
        return db;
    }

    public void createTable(String sql) {
        connection().execSQL(sql);
    }

    public void execute(String sql, String[] args) {
        if (args == null) {
            connection().execSQL(sql);
        } else {
            connection().execSQL(sql, args);
        }
    }

    public void execSql(String sql, String[] args) {
        execute(sql, args);
    }

    public Cursor query(String sql, String[] args) {
        return connection().rawQuery(sql, args);
    }

    /** The number in the first column of the first row. */
    public long queryLong(String sql, String[] args) {
        return DatabaseUtils.longForQuery(connection(), sql, args);
    }

    public long queryCount(String sql, String[] args) {
        return queryLong(sql, args);
    }
}
