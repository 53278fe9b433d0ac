package de.teldatix.android.eyeguidecf.catalog;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import de.teldatix.android.eyeguidecf.StorageManager;
import de.teldatix.android.eyeguidecf.brands.Brand;
import de.teldatix.android.eyeguidecf.brands.BrandQuery;
import de.teldatix.android.eyeguidecf.core.data.model.base.ContentKind;
import de.teldatix.android.eyeguidecf.core.data.model.base.Item;
import de.teldatix.android.eyeguidecf.core.data.model.base.QueryExecutor;
import de.teldatix.android.eyeguidecf.core.data.model.content.ContentLoader;
import de.teldatix.android.eyeguidecf.core.data.model.content.ContentNode;
import de.teldatix.android.eyeguidecf.core.data.model.exhibitor.EntityFetcher;
import de.teldatix.android.eyeguidecf.core.data.model.firm.Firm;
import de.teldatix.android.eyeguidecf.data.db.loader.pressinfo.PressInfoFactory;
import de.teldatix.android.eyeguidecf.data.db.model.press.PressInfosEntity;
import de.teldatix.android.eyeguidecf.data.db.sql.CursorHelper;
import de.teldatix.android.eyeguidecf.data.db.sql.Database;
import de.teldatix.android.eyeguidecf.data.db.sql.SqlBuilder;
import de.teldatix.android.eyeguidecf.data.db.sql.SqlStatement;
import de.teldatix.android.eyeguidecf.g.d.b.query.MapElement;
import de.teldatix.android.eyeguidecf.g.d.b.query.StaendeQuery;
import de.teldatix.android.eyeguidecf.g.d.b.query.Stand;
import de.teldatix.android.eyeguidecf.g.d.b.query.StandsByIdsQuery;
import de.teldatix.android.eyeguidecf.g.d.b.vehicle.Vehicle;
import de.teldatix.android.eyeguidecf.g.d.b.vehicle.VehicleLoader;
import de.teldatix.android.eyeguidecf.model.db.entity.product.Product;
import de.teldatix.android.eyeguidecf.model.db.entity.product.ProductLoader;

/**
 * The content database as the screens use it: its connection, the update scripts, and the
 * entities, themes and stands looked up by id.
 */
public enum FeatureFlags {
    INSTANCE;

    /** Closes the connection to the content database, before its file is replaced. */
    public void close() {
        Database.getInstance().close();
    }

    /** Runs the SQL statements of the script file (separated by ';' at line ends) on the database file. */
    public void executeScript(String dbPath, String scriptPath) {
        String script;
        try {
            script = StorageManager.INSTANCE.readText(new File(scriptPath));
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + scriptPath, e);
        }
        SQLiteDatabase db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);
        try {
            db.beginTransaction();
            try {
                for (String statement : script.split(";\\s*(\\r?\\n|$)")) {
                    if (!statement.trim().isEmpty()) {
                        db.execSQL(statement);
                    }
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } finally {
            db.close();
        }
    }

    /** True when the table exists in the content database and has rows. */
    public boolean isEnabled(String table) {
        Database db = Database.getInstance();
        if (db.queryLong("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
                new String[]{table}) == 0) {
            return false;
        }
        return db.queryLong("SELECT COUNT(*) FROM " + table, null) > 0;
    }

    public boolean isAvailable(String table) {
        return isEnabled(table);
    }

    // ---- exhibitors

    public Firm findCompany(String id) {
        return (Firm) new EntityFetcher().loadItem(ContentKind.DETAIL, id);
    }

    public Firm getCompany(String id) {
        return findCompany(id);
    }

    @SuppressWarnings("unchecked")
    private List<Firm> firmsOf(final String table, final String column, final String value) {
        return (List<Firm>) (List) new EntityFetcher() {
            @Override
            protected void appendFilter(SqlBuilder sb) {
                appendRelation(sb, table, column, Collections.singletonList(value));
            }
        }.loadItems(ContentKind.LIST);
    }

    /** The exhibitors hosting the talk. */
    public List<Firm> getHostsOfTalk(String talkId) {
        return firmsOf("VORTRAEGE_FIRMEN_REL", "VORTRAG_ID", talkId);
    }

    /** The exhibitors the person is a contact of. */
    public List<Firm> loadCompanies(String personId) {
        return firmsOf("FIRMEN_PERSONEN_REL", "PERSON_ID", personId);
    }

    // ---- brands

    public Brand getBrand(String id) {
        return (Brand) new BrandQuery().loadItem(ContentKind.DETAIL, id);
    }

    public Brand findBrand(String id) {
        return getBrand(id);
    }

    @SuppressWarnings("unchecked")
    public List<Brand> findBrands(final String companyId) {
        return (List<Brand>) (List) new BrandQuery() {
            @Override
            protected SqlStatement queryAll(ContentKind kind) {
                SqlBuilder sb = new SqlBuilder();
                sb.select(DETAIL_COLUMNS);
                sb.from("MARKEN");
                sb.where();
                sb.equal("MARKEN", "FIRMA_ID", companyId);
                sb.orderBy("MARKEN", "S_ORDER");
                return sb.build();
            }
        }.loadItems(ContentKind.DETAIL);
    }

    // ---- themes

    /** The node whose key (SCHLUESSEL) or id is the key, or null. */
    public ContentNode findGroup(String key) {
        SqlBuilder sb = new SqlBuilder();
        sb.select("ID");
        sb.from("THEMEN");
        sb.where();
        sb.equal("THEMEN", "SCHLUESSEL", key);
        sb.or();
        sb.equal("THEMEN", "ID", key);
        String id = firstId(sb.build());
        return id == null ? null : getCatalogGroup(id);
    }

    public ContentNode getCatalogGroup(String id) {
        return new ContentLoader().load(ContentKind.DETAIL, id);
    }

    public List<ContentNode> getCatalogGroupsByIds(ArrayList<String> ids) {
        return themes(ids);
    }

    /** The nodes linked to the row through the relation table. */
    private List<ContentNode> themesOf(String table, String column, String value) {
        SqlBuilder sb = new SqlBuilder();
        sb.select(CursorHelper.qualify(table, "THEMA_ID"));
        sb.from(table);
        sb.where();
        sb.equal(table, column, value);
        return themes(ids(sb.build()));
    }

    /** The themes of the exhibitor. */
    public List<ContentNode> findThemes(String companyId) {
        return themesOf("FIRMEN_THEMEN_REL", "FIRMA_ID", companyId);
    }

    /** The merchandise groups of the exhibitor: its themes. */
    public List<ContentNode> findGroups(String companyId) {
        return findThemes(companyId);
    }

    /** The themes of the exhibitors that link to this one, such as its co-exhibitors. */
    public List<ContentNode> findOfferGroups(Firm firm) {
        SqlBuilder sb = new SqlBuilder();
        sb.select("DISTINCT FIRMEN_THEMEN_REL.THEMA_ID");
        sb.from("FIRMEN_THEMEN_REL, FIRMEN");
        sb.where();
        sb.append("FIRMEN_THEMEN_REL.FIRMA_ID = FIRMEN.ID");
        sb.and();
        sb.equal("FIRMEN", "LINKED_ID", firm.getId());
        sb.and();
        sb.column("FIRMEN", "ID");
        sb.append("<>");
        sb.appendValue(firm.getId());
        return themes(ids(sb.build()));
    }

    @SuppressWarnings("unchecked")
    private static List<ContentNode> themes(List<String> ids) {
        return (List<ContentNode>) (List) new ContentLoader(ids).loadItems(ContentKind.DETAIL);
    }

    /** The themes of the product. */
    public List<ContentNode> getCategories(String productId) {
        return themesOf("PRODUKTE_THEMEN_REL", "PRODUKT_ID", productId);
    }

    /** The merchandise groups of the product's exhibitor. */
    public List<ContentNode> getMerchandiseGroups(Product product) {
        return findThemes(product.getCompanyId());
    }

    /** The themes of the vehicle. */
    public List<ContentNode> getVehicleMerchandiseGroups(Vehicle vehicle) {
        return themesOf("FAHRZEUGE_THEMEN_REL", "FAHRZEUG_ID", vehicle.getId());
    }

    /**
     * The exhibitor of the group (the exhibitor or one linked to it) that has the theme; the
     * group's own id when none has.
     */
    public String groupItemId(String groupId, String themeId) {
        SqlBuilder sb = new SqlBuilder();
        sb.select("FIRMEN.ID");
        sb.from("FIRMEN, FIRMEN_THEMEN_REL");
        sb.where();
        sb.append("FIRMEN_THEMEN_REL.FIRMA_ID = FIRMEN.ID");
        sb.and();
        sb.equal("FIRMEN_THEMEN_REL", "THEMA_ID", themeId);
        sb.and();
        sb.append("(");
        sb.equal("FIRMEN", "ID", groupId);
        sb.or();
        sb.equal("FIRMEN", "LINKED_ID", groupId);
        sb.append(")");
        sb.orderBy("FIRMEN", "S_ORDER");
        String id = firstId(sb.build());
        return id == null ? groupId : id;
    }

    // ---- products, vehicles, press releases

    public Product getProduct(String id) {
        return (Product) new ProductLoader().loadItem(ContentKind.DETAIL, id);
    }

    public Product findProduct(String id) {
        return getProduct(id);
    }

    public Vehicle getVehicle(String id) {
        return (Vehicle) new VehicleLoader().loadItem(ContentKind.DETAIL, id);
    }

    public Vehicle findVehicle(String id) {
        return getVehicle(id);
    }

    public PressInfosEntity getPressInfo(String id) {
        return (PressInfosEntity) new PressInfoFactory().loadItem(ContentKind.DETAIL, id);
    }

    public PressInfosEntity getInfo(String id) {
        return getPressInfo(id);
    }

    public PressInfosEntity findInfo(String id) {
        return getPressInfo(id);
    }

    /** The ids (column ID) of the exhibitor's press releases; the caller closes the cursor. */
    public Cursor findPressCursor(String companyId) {
        SqlBuilder sb = new SqlBuilder();
        sb.select("ID");
        sb.from("PRESSEINFOS");
        sb.where();
        sb.equal("PRESSEINFOS", "FIRMA_ID", companyId);
        sb.orderBy("PRESSEINFOS", "S_ORDER");
        return query(sb.build());
    }

    // ---- stands

    public Stand getStand(String id) {
        return (Stand) new StaendeQuery().loadItem(ContentKind.DETAIL, id);
    }

    public Stand findStand(String id) {
        return getStand(id);
    }

    public Stand getStandLocation(String id) {
        return getStand(id);
    }

    /** The map element of the stand; one with an empty id when the stand is on no map. */
    public MapElement findById(String standId) {
        Item element = QueryExecutor.loadFirst(new StandsByIdsQuery(standId), ContentKind.LIST);
        return element != null ? (MapElement) element : new MapElement();
    }

    /** The id of the stand of the hall with that id or name, or null. */
    public String findStandId(String hall, String stand) {
        SqlBuilder sb = new SqlBuilder();
        sb.select("ID");
        sb.from("STAENDE");
        sb.where();
        sb.equal("STAENDE", "HALLE", hall);
        sb.and();
        sb.append("(");
        sb.equal("STAENDE", "ID", stand);
        sb.or();
        sb.equal("STAENDE", "NAME", stand);
        sb.append(")");
        return firstId(sb.build());
    }

    /** The halls (column HALLE); the caller closes the cursor. */
    public Cursor queryHalls() {
        return Database.getInstance().query("SELECT DISTINCT HALLE FROM STAENDE WHERE HALLE <> '' ORDER BY HALLE", null);
    }

    /** The stands of the hall (columns ID, NAME); the caller closes the cursor. */
    public Cursor queryStands(String hall) {
        return queryStandsFiltered(hall, null);
    }

    /** The stands of the hall whose name starts with the filter. */
    public Cursor queryStandsFiltered(String hall, String filter) {
        SqlBuilder sb = new SqlBuilder();
        sb.select("ID, NAME");
        sb.from("STAENDE");
        sb.where();
        sb.equal("STAENDE", "HALLE", hall);
        if (!TextUtils.isEmpty(filter)) {
            sb.and();
            sb.like("STAENDE", "NAME", filter + "%");
        }
        sb.orderBy("STAENDE", "NAME");
        return query(sb.build());
    }

    // ---- helpers

    private static Cursor query(SqlStatement statement) {
        return Database.getInstance().query(statement.sql(), statement.args());
    }

    private static List<String> ids(SqlStatement statement) {
        List<String> ids = new ArrayList<String>();
        Cursor c = query(statement);
        try {
            while (c.moveToNext()) {
                ids.add(c.getString(0));
            }
        } finally {
            c.close();
        }
        return ids;
    }

    /** The first value of the statement's first column, or null when it selects no row. */
    private static String firstId(SqlStatement statement) {
        List<String> ids = ids(statement);
        return ids.isEmpty() ? null : ids.get(0);
    }
}
