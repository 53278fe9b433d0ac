package de.teldatix.android.eyeguidecf.db;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.github.scribejava.core.model.OAuth2AccessToken;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import de.teldatix.android.eyeguidecf.AppLogger;
import de.teldatix.android.eyeguidecf.AppSettings;
import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.Localizations;
import de.teldatix.android.eyeguidecf.StorageManager;
import de.teldatix.android.eyeguidecf.brands.Brand;
import de.teldatix.android.eyeguidecf.core.data.model.base.BaseEntity2;
import de.teldatix.android.eyeguidecf.core.data.model.content.ContentNode;
import de.teldatix.android.eyeguidecf.core.data.model.firm.Firm;
import de.teldatix.android.eyeguidecf.core.list.sort.SortOrder;
import de.teldatix.android.eyeguidecf.data.db.content.talks.Talk;
import de.teldatix.android.eyeguidecf.data.db.model.press.PressInfosEntity;
import de.teldatix.android.eyeguidecf.data.db.sql.CursorHelper;
import de.teldatix.android.eyeguidecf.data.db.sql.Database;
import de.teldatix.android.eyeguidecf.data.db.sql.SqlStatement;
import de.teldatix.android.eyeguidecf.data.loader.entity.person.Person;
import de.teldatix.android.eyeguidecf.data.store.NoteStore;
import de.teldatix.android.eyeguidecf.ewes.R;
import de.teldatix.android.eyeguidecf.favourites.db.DatedRecord;
import de.teldatix.android.eyeguidecf.favourites.db.EntityType;
import de.teldatix.android.eyeguidecf.favourites.db.FavouritesDatabase;
import de.teldatix.android.eyeguidecf.favourites.db.ReminderOffset;
import de.teldatix.android.eyeguidecf.g.d.b.vehicle.Vehicle;
import de.teldatix.android.eyeguidecf.model.db.entity.product.Product;
import de.teldatix.android.eyeguidecf.themes.Theme;
import de.teldatix.android.eyeguidecf.util.HttpClient;

/**
 * The app's favourites hub: favourite states and counts, notes and picture notes, web bookmarks,
 * talk reminder settings, sort orders of the favourite lists, the export and the sync with the
 * favourites server. The data lives in the favourites database that FavouritesDatabase attaches
 * to the content database as FAVOURITE_DB; listeners hear every change on the main thread.
 */
public final class AppContext {

    private static final String FAV_TABLE = "FAVOURITE_DB.FAVOURITES";
    private static final String NOTES_TABLE = "FAVOURITE_DB.FAVOURITES_NOTES";
    private static final String PICS_TABLE = "FAVOURITE_DB.FAVOURITES_PIC_NOTES";

    /** Favourite states: 2 unchecked (only a note or picture), 4 checked, 8 complete / reminder. */
    private static final int STATE_CHECKED = 4;
    private static final int STATE_COMPLETE = 8;
    private static final int FLAG_NOTE = 16;
    private static final int FLAG_PICTURE = 32;

    private static final String PREF_REMINDER_ENABLED = "favReminderEnabled";
    private static final String PREF_REMINDER_OFFSET = "favReminderOffset";
    private static final String PREF_REMINDER_DELAY = "favReminderDelay";
    private static final String PREF_SORT_ORDER = "favSortOrder_";
    private static final String PREF_SYNCED = "favSynced";

    private static final String EXPORT_TEXT_NAME = "favourites.txt";

    private static AppContext instance;

    private final List<ChangeListener> changeListeners = new CopyOnWriteArrayList<ChangeListener>();
    private final List<ErrorListener> syncListeners = new CopyOnWriteArrayList<ErrorListener>();
    private final List<LoadListener> loadListeners = new CopyOnWriteArrayList<LoadListener>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private boolean attached;
    private volatile boolean updateRequired;

    private AppContext() {
    }

    public static synchronized AppContext getInstance() {
        if (instance == null) {
            instance = new AppContext();
        }
        return instance;
    }

    /** The favourite states of the entities. */
    public static AppContext getFavorites() {
        return getInstance();
    }

    /** The favourites database, for the firm flags of the map. */
    public static AppContext getDatabase() {
        return getInstance();
    }

    /** The picture notes of the entities. */
    public static AppContext getContentManager() {
        return getInstance();
    }

    public static NoteStore getNoteStore() {
        return NoteStore.getInstance();
    }

    /**
     * The favourite lists in their order, each with its content class and the URI host that names
     * it (favoritesHost?type=host opens it, favorites.html shows its counts under that name).
     */
    public static Class<?>[] getListClasses() {
        return new Class<?>[]{Firm.class, Talk.class, Product.class, Vehicle.class, Brand.class,
                PressInfosEntity.class, ContentNode.class, Person.class};
    }

    public static String getListHost(Class<?> listClass) {
        EyeGuideCFApp app = EyeGuideCFApp.getInstance();
        if (listClass == Firm.class) {
            return app.companiesHost;
        } else if (listClass == Talk.class) {
            return app.talksHost;
        } else if (listClass == Product.class) {
            return app.productsHost;
        } else if (listClass == Vehicle.class) {
            return app.vehiclesHost;
        } else if (listClass == Brand.class) {
            return app.brandHost;
        } else if (listClass == PressInfosEntity.class) {
            return app.infoHost;
        } else if (listClass == ContentNode.class) {
            return app.themesHost;
        } else if (listClass == Person.class) {
            return app.personHost;
        }
        return null;
    }

    // ---- database

    /**
     * The shared content database with the favourites file attached. The attachment is lost when
     * the content database is closed for an update; reset() makes the next use attach it again.
     */
    private synchronized Database db() {
        Database database = Database.getInstance();
        if (!attached) {
            if (!isFavouriteDbAttached(database)) {
                FavouritesDatabase.attachFavouriteDb();
            }
            attached = true;
        }
        return database;
    }

    private static boolean isFavouriteDbAttached(Database database) {
        Cursor cursor = database.query("PRAGMA database_list", null);
        try {
            while (cursor.moveToNext()) {
                if ("FAVOURITE_DB".equalsIgnoreCase(CursorHelper.getString(cursor, "name", ""))) {
                    return true;
                }
            }
            return false;
        } finally {
            cursor.close();
        }
    }

    /** What FAVOURITES.ENTITY_TYPE stores for the class; null for a class no favourite can be. */
    private static String typeCode(Class<?> entityClass) {
        EntityType type = EntityType.of(entityClass);
        return type == null ? null : type.toString();
    }

    private int queryInt(String sql, String[] args) {
        return (int) db().queryLong(sql, args);
    }

    /**
     * Content is available when the class's table of the content database has rows. A table the
     * content lacks counts as no content.
     */
    public boolean isContentAvailable(Class<?> entityClass) {
        if (typeCode(entityClass) == null) {
            return false;
        }
        try {
            return queryInt("SELECT COUNT(*) FROM " + EntityType.of(entityClass).tableName(), null) > 0;
        } catch (SQLException e) {
            return false;
        }
    }

    // ---- favourite states

    /**
     * The state bits of one entity: its favourite state (2, 4 or 8; 0 without a favourites row),
     * plus 16 with a note and 32 with a picture note.
     */
    public Integer getState(String entityId, Class<?> entityClass) {
        if (typeCode(entityClass) == null) {
            return 0;
        }
        SqlStatement statement = FavouritesDatabase.buildStateQuery(entityId, entityClass);
        Cursor cursor = db().query(statement.sql(), statement.args());
        try {
            if (!cursor.moveToFirst()) {
                return 0;
            }
            int state = CursorHelper.getInt(cursor, "FAV_STATE", 0);
            if (CursorHelper.getInt(cursor, "TEXT_STATE", 0) > 0) {
                state |= FLAG_NOTE;
            }
            if (CursorHelper.getInt(cursor, "PIC_STATE", 0) > 0) {
                state |= FLAG_PICTURE;
            }
            return state;
        } finally {
            cursor.close();
        }
    }

    /**
     * The tap on a list row's favourite icon: adds the item to the favourites or removes it, and
     * returns its new state bits, which the row's icon shows.
     */
    public Integer getFavoriteState(BaseEntity2 item) {
        item.toggleFavorite();
        return getState(item.getEntityId(), item.getEntityClass());
    }

    public Integer getFirmFlags(Firm firm) {
        return getState(firm.getId(), Firm.class);
    }

    /**
     * A complete talk favourite (state 8) is one with a reminder, so it shows as complete only
     * while reminders are on.
     */
    public boolean isTalkFavoriteComplete() {
        return isReminderEnabled();
    }

    /**
     * Called by whatever changes a favourite state, a note or a picture note: listeners hear the
     * entity's new state and the counts are read anew.
     */
    public void onFavouriteChanged(final String entityId, final Class<?> entityClass, final Integer state) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (ChangeListener l : changeListeners) {
                    l.onChanged(entityId, entityClass, state);
                }
            }
        });
        fireLoaded();
    }

    /**
     * Adds the web page as a bookmark (a checked Theme favourite whose id is the page URL), or
     * removes it when it is one already.
     */
    public void addBookmark(Theme bookmark) {
        String url = bookmark.getEntityId();
        boolean wasBookmark = (getState(url, Theme.class) & (STATE_CHECKED | STATE_COMPLETE)) != 0;
        // buildSelectByEntity builds the DELETE of the entity's row
        execute(FavouritesDatabase.FavouritesTable.buildSelectByEntity(Theme.class, url));
        if (!wasBookmark) {
            execute(FavouritesDatabase.FavouritesTable.buildInsertFavourite(url, Theme.class,
                    bookmark.getTitle(), STATE_CHECKED, null));
        }
        onFavouriteChanged(url, Theme.class, wasBookmark ? 0 : STATE_CHECKED);
    }

    private void execute(SqlStatement statement) {
        db().execute(statement.sql(), statement.args());
    }

    /**
     * The favourites of a list as {entity id, title}: by the order the user gave them when the
     * list's sort order is MANUAL, else by title.
     */
    public List<String[]> getFavouriteEntries(Class<?> listClass) {
        String order = getSortOrder(listClass) == SortOrder.MANUAL ? "S_ORDER" : "TITLE COLLATE NOCASE";
        List<String[]> entries = new ArrayList<String[]>();
        if (typeCode(listClass) == null) {
            return entries;
        }
        Cursor cursor = db().query("SELECT ENTITY_ID, TITLE FROM " + FAV_TABLE + " WHERE ENTITY_TYPE = ? ORDER BY " + order,
                new String[]{typeCode(listClass)});
        try {
            while (cursor.moveToNext()) {
                entries.add(new String[]{cursor.getString(0), cursor.isNull(1) ? "" : cursor.getString(1)});
            }
        } finally {
            cursor.close();
        }
        return entries;
    }

    /** A count, as the map asks for it. */
    public static final class Count {
        private final Integer value;

        Count(Integer value) {
            this.value = value;
        }

        public Integer getValue() {
            return value;
        }
    }

    /**
     * The number of favourites (checked or complete) of the class, limited to the theme tree under
     * rootNodeId when that is not null.
     */
    public Count count(Class<?> entityClass, String rootNodeId) {
        int[] counts = readCounts(entityClass, rootNodeId);
        return new Count(counts[0] + counts[1]);
    }

    private int[] readCounts(Class<?> entityClass, String rootNodeId) {
        if (typeCode(entityClass) == null) {
            return new int[]{0, 0};
        }
        SqlStatement statement = FavouritesDatabase.FavouritesTable.buildCheckAndComplCounts(entityClass, rootNodeId);
        Cursor cursor = db().query(statement.sql(), statement.args());
        try {
            if (!cursor.moveToFirst()) {
                return new int[]{0, 0};
            }
            return new int[]{CursorHelper.getInt(cursor, "CHECK_CNT", 0),
                    CursorHelper.getInt(cursor, "COMPL_CNT", 0)};
        } finally {
            cursor.close();
        }
    }

    /**
     * One record per favourite list with content: the list's host as name, the checked count as
     * id and the complete count as parent id.
     */
    public List<DatedRecord> getFavoriteRecords() {
        List<DatedRecord> records = new ArrayList<DatedRecord>();
        for (Class<?> listClass : getListClasses()) {
            if (isContentAvailable(listClass)) {
                int[] counts = readCounts(listClass, null);
                records.add(new DatedRecord(counts[0], counts[1], getListHost(listClass), null));
            }
        }
        return records;
    }

    private void fireLoaded() {
        if (loadListeners.isEmpty()) {
            return;
        }
        final List<DatedRecord> records = getFavoriteRecords();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (LoadListener l : loadListeners) {
                    l.onLoaded(records);
                }
            }
        });
    }

    private void fireComplete() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (ChangeListener l : changeListeners) {
                    l.onComplete();
                }
            }
        });
    }

    private void fireReset() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (ChangeListener l : changeListeners) {
                    l.onReset();
                }
            }
        });
    }

    /**
     * After the content is installed or updated (and at each start, after init): the content
     * database was reopened, so the favourites file is attached again at once, for the queries
     * that read it through the content database, and everything is read anew.
     */
    public void reset() {
        synchronized (this) {
            attached = false;
            db();
        }
        fireReset();
        fireLoaded();
    }

    // ---- listeners

    public void addChangeListener(ChangeListener listener) {
        if (!changeListeners.contains(listener)) {
            changeListeners.add(listener);
        }
    }

    public void removeChangeListener(ChangeListener listener) {
        changeListeners.remove(listener);
    }

    public void registerChangeListener(ChangeListener listener) {
        addChangeListener(listener);
    }

    public void unregisterChangeListener(ChangeListener listener) {
        removeChangeListener(listener);
    }

    public void register(ChangeListener listener) {
        addChangeListener(listener);
    }

    public void addListener(ChangeListener listener) {
        addChangeListener(listener);
    }

    public void removeListener(ChangeListener listener) {
        removeChangeListener(listener);
    }

    /** Hears the end of every favourites sync. */
    public void addListener(ErrorListener listener) {
        if (!syncListeners.contains(listener)) {
            syncListeners.add(listener);
        }
    }

    public void removeListener(ErrorListener listener) {
        syncListeners.remove(listener);
    }

    public void addLoadListener(LoadListener listener) {
        if (!loadListeners.contains(listener)) {
            loadListeners.add(listener);
        }
    }

    public void removeLoadListener(LoadListener listener) {
        loadListeners.remove(listener);
    }

    // ---- reminders and sort orders

    private static SharedPreferences prefs() {
        return EyeGuideCFApp.getInstance().getPreferences();
    }

    public boolean isReminderEnabled() {
        return prefs().getBoolean(PREF_REMINDER_ENABLED, true);
    }

    public void setRemindersEnabled(boolean enabled) {
        prefs().edit().putBoolean(PREF_REMINDER_ENABLED, enabled).apply();
        fireComplete();
    }

    /** When reminders fire; 15 minutes before the talk until the user sets it. */
    public ReminderOffset getReminderOffset() {
        return ReminderOffset.fromIndex(
                prefs().getInt(PREF_REMINDER_OFFSET, ReminderOffset.MINUTES_BEFORE.getIndex()));
    }

    /** The number of minutes, hours or days of the reminder offset. */
    public int getReminderDelay() {
        return prefs().getInt(PREF_REMINDER_DELAY, 15);
    }

    public void setReminder(ReminderOffset offset, int delay) {
        prefs().edit().putInt(PREF_REMINDER_OFFSET, offset.getIndex())
                .putInt(PREF_REMINDER_DELAY, delay).apply();
        fireComplete();
    }

    /** The sort order of the favourite list of the class; the app's default until one is set. */
    public SortOrder getSortOrder(Class<?> listClass) {
        String name = prefs().getString(sortOrderKey(listClass), null);
        if (name != null) {
            try {
                return SortOrder.valueOf(name);
            } catch (IllegalArgumentException e) {
                AppLogger.logWarning("unknown favourites sort order " + name);
            }
        }
        return AppSettings.sortOrder;
    }

    public void setSortOrder(Class<?> listClass, SortOrder sortOrder) {
        prefs().edit().putString(sortOrderKey(listClass), sortOrder.name()).apply();
        fireReset();
    }

    private static String sortOrderKey(Class<?> listClass) {
        String type = typeCode(listClass);
        return PREF_SORT_ORDER + (type != null ? type : listClass.getSimpleName());
    }

    // ---- notes and picture notes

    /** The note text of the entity, or null. Notes are keyed by entity id alone. */
    public String getTextContent(String entityId, String entityType) {
        Cursor cursor = db().query("SELECT TEXT FROM " + NOTES_TABLE + " WHERE ENTITY_ID = ?",
                new String[]{entityId});
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /** The files of the entity's picture notes that still exist, or null when there are none. */
    public String[] getGalleryImages(String entityId, String entityType) {
        List<String> paths = getPictureFiles(" WHERE ENTITY_ID = ?", new String[]{entityId});
        return paths.isEmpty() ? null : paths.toArray(new String[0]);
    }

    /** The files of the picture notes that the where clause selects and that still exist, oldest first. */
    private List<String> getPictureFiles(String where, String[] args) {
        List<String> paths = new ArrayList<String>();
        Cursor cursor = db().query("SELECT FILE FROM " + PICS_TABLE + where + " ORDER BY AUTO_ID", args);
        try {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (path != null && new File(path).exists()) {
                    paths.add(path);
                }
            }
        } finally {
            cursor.close();
        }
        return paths;
    }

    /**
     * After the picture file was deleted: drops its picture note and returns the entity's
     * remaining pictures, or null when none is left.
     */
    public String[] queryImages(String entityId, Object entityType, String title, String fileName) {
        db().execute("DELETE FROM " + PICS_TABLE + " WHERE ENTITY_ID = ? AND FILE = ?",
                new String[]{entityId, fileName});
        String[] remaining = getGalleryImages(entityId, String.valueOf(entityType));
        fireComplete();
        return remaining;
    }

    // ---- export

    /**
     * Every favourite list with its favourites, one per line, each followed by its note; empty
     * when there are no favourites.
     */
    public String getExportText() {
        StringBuilder text = new StringBuilder();
        EyeGuideCFApp app = EyeGuideCFApp.getInstance();
        for (Class<?> listClass : getListClasses()) {
            if (typeCode(listClass) == null) {
                continue;
            }
            Cursor cursor = db().query("SELECT F.TITLE, N.TEXT FROM " + FAV_TABLE + " F LEFT JOIN " + NOTES_TABLE
                            + " N ON N.ENTITY_ID = F.ENTITY_ID WHERE F.ENTITY_TYPE = ? ORDER BY F.TITLE",
                    new String[]{typeCode(listClass)});
            try {
                if (cursor.getCount() == 0) {
                    continue;
                }
                if (text.length() > 0) {
                    text.append('\n');
                }
                text.append(app.getString(getListTitle(listClass))).append('\n');
                while (cursor.moveToNext()) {
                    text.append("- ").append(cursor.isNull(0) ? "" : cursor.getString(0)).append('\n');
                    if (!cursor.isNull(1) && !TextUtils.isEmpty(cursor.getString(1))) {
                        text.append("  ").append(cursor.getString(1).replace("\n", "\n  ")).append('\n');
                    }
                }
            } finally {
                cursor.close();
            }
        }
        return text.toString();
    }

    /** The title string of a favourite list. */
    public static int getListTitle(Class<?> listClass) {
        if (listClass == Firm.class) {
            return R.string.fav_list_companies;
        } else if (listClass == Talk.class) {
            return R.string.fav_list_talks;
        } else if (listClass == Product.class) {
            return R.string.fav_list_products;
        } else if (listClass == Vehicle.class) {
            return R.string.fav_list_vehicles;
        } else if (listClass == Brand.class) {
            return R.string.fav_list_brands;
        } else if (listClass == PressInfosEntity.class) {
            return R.string.fav_list_infos;
        } else if (listClass == ContentNode.class) {
            return R.string.fav_list_themes;
        }
        return R.string.fav_list_persons;
    }

    /** The picture note files that exist. */
    public List<File> getExportFiles() {
        List<File> files = new ArrayList<File>();
        for (String path : getPictureFiles("", null)) {
            files.add(new File(path));
        }
        return files;
    }

    /** In the temp folder, which the app's file provider shares. */
    public File getExportZipFile() {
        return new File(StorageManager.INSTANCE.getTempDir(), "favourites.zip");
    }

    /**
     * Writes the export zip: the export text as favourites.txt and the pictures, each scaled down
     * by downscaleFactor in width and height when that is above 1. Returns null when there is
     * nothing to export or the file cannot be written.
     */
    public File createExportZip(int downscaleFactor, StatusListener status) {
        String text = getExportText();
        List<File> pictures = getExportFiles();
        if (TextUtils.isEmpty(text) && pictures.isEmpty()) {
            return null;
        }
        File zipFile = getExportZipFile();
        status.onStop(pictures.size());
        ZipOutputStream zout = null;
        try {
            zout = new ZipOutputStream(new FileOutputStream(zipFile));
            zout.putNextEntry(new ZipEntry(EXPORT_TEXT_NAME));
            zout.write(text.getBytes("UTF-8"));
            zout.closeEntry();
            Set<String> names = new HashSet<String>();
            for (int i = 0; i < pictures.size(); i++) {
                File picture = pictures.get(i);
                String name = picture.getName();
                // Two pictures of the same name in different folders get distinct entries.
                for (int n = 2; !names.add(name); n++) {
                    name = n + "_" + picture.getName();
                }
                zout.putNextEntry(new ZipEntry(name));
                writePicture(picture, downscaleFactor, zout);
                zout.closeEntry();
                status.onPause(i + 1);
            }
            zout.close();
            return zipFile;
        } catch (IOException e) {
            AppLogger.logErrorFor(AppContext.class, e);
            if (zout != null) {
                try {
                    zout.close();
                } catch (IOException ignored) {
                    // the file is deleted anyway
                }
            }
            zipFile.delete();
            return null;
        }
    }

    private static void writePicture(File picture, int downscaleFactor, OutputStream out) throws IOException {
        if (downscaleFactor > 1) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = downscaleFactor;
            Bitmap bitmap = BitmapFactory.decodeFile(picture.getAbsolutePath(), options);
            if (bitmap != null) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
                bitmap.recycle();
                return;
            }
        }
        // Unscaled, or a file that is no decodable image: the bytes as they are.
        out.write(StorageManager.INSTANCE.readBytes(picture));
    }

    // ---- sync with the favourites server

    /**
     * True when the last sync brought favourites that the installed content does not hold, so the
     * content needs an update to show them.
     */
    public boolean isUpdateRequired() {
        return updateRequired;
    }

    /**
     * Syncs with the account of user. The server URL is the sync URL setting (Localizations
     * template); when it has a $(PASSWORD) placeholder the password goes there and the user as
     * parameter "user", otherwise the login is by e-mail alone, sent as parameter "email", and the
     * server answers 204 after mailing the confirmation.
     */
    public void synchronize(String user, String pass, ErrorListener listener) {
        String url = Localizations.template;
        Uri.Builder builder;
        if (AppSettings.hasPasswordPlaceholder()) {
            builder = Uri.parse(url.replace("$(PASSWORD)", Uri.encode(pass == null ? "" : pass))).buildUpon()
                    .appendQueryParameter("user", user);
        } else {
            builder = Uri.parse(url).buildUpon().appendQueryParameter("email", user);
        }
        new SyncTask(builder.build().toString(), listener).execute();
    }

    /** Syncs with the account of an OAuth login; the token is sent as parameter "access_token". */
    public void syncFavorites(OAuth2AccessToken token, ErrorListener listener) {
        String url = Localizations.template.replace("$(PASSWORD)", "");
        new SyncTask(Uri.parse(url).buildUpon().appendQueryParameter("access_token", token.getAccessToken())
                .build().toString(), listener).execute();
    }

    /**
     * The request body: {"favorites":[{"id","type","state","title","modified","order"}, ...],
     * "removed":[{"id","type"}, ...]} with the checked and complete favourites, and those of the
     * last sync's answer that the device no longer holds. Without an earlier sync (a new install)
     * nothing counts as removed.
     */
    String buildSyncRequest() throws JSONException {
        JSONArray favourites = new JSONArray();
        Set<String> synced = EyeGuideCFApp.getInstance().getStringSet(EyeGuideCFApp.getInstance().getScopedKey(PREF_SYNCED));
        Set<String> removed = synced == null ? new HashSet<String>() : new HashSet<String>(synced);
        Cursor cursor = db().query("SELECT ENTITY_ID, ENTITY_TYPE, STATE, TITLE, MODIFIED, S_ORDER FROM " + FAV_TABLE
                + " WHERE STATE = ? OR STATE = ?", new String[]{
                Integer.toString(STATE_CHECKED), Integer.toString(STATE_COMPLETE)});
        try {
            while (cursor.moveToNext()) {
                JSONObject item = new JSONObject();
                item.put("id", cursor.getString(0));
                item.put("type", cursor.getString(1));
                item.put("state", cursor.getInt(2));
                item.put("title", cursor.isNull(3) ? "" : cursor.getString(3));
                item.put("modified", cursor.isNull(4) ? "" : cursor.getString(4));
                item.put("order", cursor.getInt(5));
                favourites.put(item);
                removed.remove(cursor.getString(1) + "\n" + cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        JSONArray removedItems = new JSONArray();
        for (String key : removed) {
            String[] typeAndId = key.split("\n", 2);
            removedItems.put(new JSONObject().put("id", typeAndId[1]).put("type", typeAndId[0]));
        }
        return new JSONObject().put("favorites", favourites).put("removed", removedItems).toString();
    }

    /**
     * Stores the server's answer, the merged favourites in the request's form: each is inserted or
     * gets the server's state, and checked or complete favourites the answer lacks are removed.
     * Favourites kept only for a note or picture (state 2) stay. The answer's favourites are kept
     * as the last sync's ("type\nid", per app version as the database is), for the next request's removals.
     */
    void applySyncAnswer(String answer) throws JSONException {
        JSONArray favourites = new JSONObject(answer).getJSONArray("favorites");
        Set<String> kept = new HashSet<String>();
        for (int i = 0; i < favourites.length(); i++) {
            JSONObject item = favourites.getJSONObject(i);
            String id = item.getString("id");
            String type = item.getString("type");
            int state = item.optInt("state", STATE_CHECKED);
            String modified = item.optString("modified", "");
            kept.add(type + "\n" + id);
            int rows = queryInt("SELECT COUNT(*) FROM " + FAV_TABLE + " WHERE ENTITY_ID = ? AND ENTITY_TYPE = ?",
                    new String[]{id, type});
            if (rows > 0) {
                db().execute("UPDATE " + FAV_TABLE + " SET STATE = ?, MODIFIED = ? WHERE ENTITY_ID = ? AND ENTITY_TYPE = ?",
                        new String[]{Integer.toString(state), modified, id, type});
            } else {
                db().execute("INSERT INTO " + FAV_TABLE + " (ENTITY_ID, ENTITY_TYPE, MODIFIED, STATE, TITLE) VALUES (?, ?, ?, ?, ?)",
                        new String[]{id, type, modified, Integer.toString(state), item.optString("title", "")});
            }
        }
        List<String[]> removed = new ArrayList<String[]>();
        Cursor cursor = db().query("SELECT ENTITY_ID, ENTITY_TYPE FROM " + FAV_TABLE + " WHERE STATE = ? OR STATE = ?",
                new String[]{Integer.toString(STATE_CHECKED), Integer.toString(STATE_COMPLETE)});
        try {
            while (cursor.moveToNext()) {
                if (!kept.contains(cursor.getString(1) + "\n" + cursor.getString(0))) {
                    removed.add(new String[]{cursor.getString(0), cursor.getString(1)});
                }
            }
        } finally {
            cursor.close();
        }
        for (String[] row : removed) {
            db().execute("DELETE FROM " + FAV_TABLE + " WHERE ENTITY_ID = ? AND ENTITY_TYPE = ?", row);
        }
        EyeGuideCFApp.getInstance().putStringSet(EyeGuideCFApp.getInstance().getScopedKey(PREF_SYNCED), kept);
    }

    /** True when a favourite names an entity that the content database lacks. */
    private boolean hasUnknownFavourites() {
        for (Class<?> listClass : getListClasses()) {
            if (typeCode(listClass) == null) {
                continue;
            }
            try {
                if (queryInt("SELECT COUNT(*) FROM " + FAV_TABLE + " WHERE ENTITY_TYPE = ? AND ENTITY_ID NOT IN (SELECT ID FROM "
                        + EntityType.of(listClass).tableName() + ")", new String[]{typeCode(listClass)}) > 0) {
                    return true;
                }
            } catch (SQLException e) {
                // this content has no such table: nothing of it to compare
            }
        }
        return false;
    }

    private final class SyncTask extends AsyncTask<Object, Object, Integer> {
        private final String url;
        private final ErrorListener listener;
        private Exception error;

        SyncTask(String url, ErrorListener listener) {
            this.url = url;
            this.listener = listener;
        }

        @Override
        protected Integer doInBackground(Object... params) {
            try {
                StringBuffer answer = new StringBuffer();
                int status = HttpClient.post(url, buildSyncRequest().getBytes("UTF-8"), "application/json", answer);
                if (status == 200) {
                    applySyncAnswer(answer.toString());
                    updateRequired = hasUnknownFavourites();
                }
                // -1: no answer came
                return Math.max(status, 0);
            } catch (Exception e) {
                error = e;
                return 0;
            }
        }

        @Override
        protected void onPostExecute(Integer status) {
            if (error == null && status == 200) {
                listener.onFinished();
                for (ErrorListener l : syncListeners) {
                    if (l != listener) {
                        l.onFinished();
                    }
                }
                fireComplete();
                fireLoaded();
            } else {
                listener.onError(error, status);
                for (ErrorListener l : syncListeners) {
                    if (l != listener) {
                        l.onError(error, status);
                    }
                }
            }
        }
    }
}
