package de.teldatix.android.eyeguidecf.db;

import android.net.Uri;
import android.text.TextUtils;

import java.io.File;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.StorageManager;
import de.teldatix.android.eyeguidecf.core.data.model.base.BaseEntity2;
import de.teldatix.android.eyeguidecf.core.data.model.base.BaseItem;
import de.teldatix.android.eyeguidecf.data.db.sql.Database;
import de.teldatix.android.eyeguidecf.favourites.db.EntityType;

/**
 * The downloaded resources (EXTERNE_RESSOURCEN): their files, and which entity each was
 * downloaded for, in a database of the app that {@link #open()} attaches to the content database
 * as DOWNLOAD_DB.
 */
public final class DownloadStore {
    private static final String FILE_NAME = "downloads_db";
    private static final DownloadStore instance = new DownloadStore();

    private DownloadStore() {
    }

    public static DownloadStore getInstance() {
        return instance;
    }

    public static String getTableName() {
        return "DOWNLOAD_DB.DOWNLOADS";
    }

    /** Creates the database if needed and attaches it. */
    public void open() {
        Database db = new Database();
        db.setName(FILE_NAME);
        db.addCreateStatement("CREATE TABLE IF NOT EXISTS DOWNLOADS ( ID TEXT PRIMARY KEY NOT NULL,"
                + " ENTITY_ID TEXT DEFAULT NULL, ENTITY_TYPE TEXT DEFAULT NULL );");
        db.open();
        db.close();
        String path = EyeGuideCFApp.getInstance().getApplicationContext().getDatabasePath(FILE_NAME).getAbsolutePath();
        Database.getInstance().execute("ATTACH DATABASE ? AS DOWNLOAD_DB", new String[]{path});
    }

    /** Records that the resource was downloaded for the entity. */
    public void saveDownload(String resourceId, BaseEntity2 entity) {
        EntityType type = EntityType.of(entity.getEntityClass());
        Database.getInstance().execute("INSERT OR REPLACE INTO " + getTableName()
                        + " (ID, ENTITY_ID, ENTITY_TYPE) VALUES (?, ?, ?)",
                new String[]{resourceId, entity.getEntityId(), type == null ? null : type.toString()});
    }

    public void saveLegacy(String resourceId, BaseItem item) {
        saveDownload(resourceId, item);
    }

    /** Where the download of the url is kept. */
    public File findFile(String url) {
        File dir = new File(StorageManager.INSTANCE.getLocalDir(), "downloads");
        dir.mkdirs();
        String name = Uri.parse(url).getLastPathSegment();
        return new File(dir, StorageManager.INSTANCE.sanitizeFileName(TextUtils.isEmpty(name) ? url : name));
    }

    public String getLocalPath(String url) {
        return TextUtils.isEmpty(url) ? null : findFile(url).getAbsolutePath();
    }
}
