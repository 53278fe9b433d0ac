package de.teldatix.android.eyeguidecf.core.data.model.content;

import android.database.Cursor;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.StorageManager;
import de.teldatix.android.eyeguidecf.core.data.model.base.BaseQuery;
import de.teldatix.android.eyeguidecf.core.data.model.base.ContentKind;
import de.teldatix.android.eyeguidecf.core.data.model.base.Item;
import de.teldatix.android.eyeguidecf.core.data.model.firm.Firm;
import de.teldatix.android.eyeguidecf.data.db.content.talks.Talk;
import de.teldatix.android.eyeguidecf.data.db.sql.CursorHelper;
import de.teldatix.android.eyeguidecf.data.db.sql.SqlBuilder;
import de.teldatix.android.eyeguidecf.data.db.sql.SqlStatement;
import de.teldatix.android.eyeguidecf.g.d.b.vehicle.Vehicle;
import de.teldatix.android.eyeguidecf.jobs.Job;
import de.teldatix.android.eyeguidecf.model.db.entity.product.Product;

/**
 * Loads nodes of the theme tree (THEMEN): one by id, the children of a node, the nodes of a list
 * of ids, or the nodes of a tree whose title contains a text. With a content class T only nodes
 * that list content of that class are loaded.
 *
 * @param <T> the class of the content the nodes must list
 */
public class ContentLoader<T> extends BaseQuery {
    private final String parentId;
    private final Class<T> contentClass;
    private final List<String> ids;
    private final String text;
    private final String scope;

    public ContentLoader() {
        this(null, null, null, null, null);
    }

    /** The children of the node. */
    public ContentLoader(String parentId) {
        this(parentId, null, null, null, null);
    }

    public ContentLoader(Class<T> contentClass) {
        this(null, contentClass, null, null, null);
    }

    /** The children of the node that list content of the class. */
    public ContentLoader(String parentId, Class<T> contentClass) {
        this(parentId, contentClass, null, null, null);
    }

    /** The nodes with these ids. */
    public ContentLoader(List<String> ids) {
        this(null, null, ids, null, null);
    }

    public ContentLoader(Class<T> contentClass, List<String> ids) {
        this(null, contentClass, ids, null, null);
    }

    /** The nodes of the tree scope (see {@link #rootOf}) whose title contains the text. */
    public ContentLoader(Class<T> contentClass, String text, String scope) {
        this(null, contentClass, null, text, scope);
    }

    public ContentLoader(String parentId, Class<T> contentClass, String text, String scope) {
        this(parentId, contentClass, null, text, scope);
    }

    private ContentLoader(String parentId, Class<T> contentClass, List<String> ids, String text, String scope) {
        this.parentId = parentId;
        this.contentClass = contentClass;
        this.ids = ids;
        this.text = text;
        this.scope = scope;
    }

    // ---- the tree a text search covers: the tree of the node

    public static String rootOf(ContentNode node) {
        return node.getRootId();
    }

    public static String scopeOf(ContentNode node) {
        return rootOf(node);
    }

    public static String themesOf(ContentNode node) {
        return rootOf(node);
    }

    public static String createFilter(ContentNode node) {
        return rootOf(node);
    }

    // ---- loading

    @Override
    public ContentNode load(ContentKind kind, String id) {
        return (ContentNode) loadItem(kind, id);
    }

    @Override
    public ContentNode loadNode(ContentKind kind, String id) {
        return load(kind, id);
    }

    public ArrayList<Item> loadNodes(ContentKind kind) {
        return loadItems(kind);
    }

    @Override
    protected Item createItem(ContentKind kind, Cursor cursor) {
        return new ContentNode().load(cursor);
    }

    @Override
    protected SqlStatement queryById(ContentKind kind, String id) {
        return selectById("THEMEN", id);
    }

    @Override
    protected SqlStatement queryAll(ContentKind kind) {
        return selectFiltered("THEMEN").orderBy("THEMEN", "S_ORDER").build();
    }

    @Override
    protected void appendFilter(SqlBuilder sb) {
        if (parentId != null) {
            sb.and();
            sb.equal("THEMEN", "PARENT_ID", parentId);
        }
        if (ids != null) {
            sb.and();
            sb.equal("THEMEN", "ID", ids);
        }
        if (!TextUtils.isEmpty(text)) {
            sb.and();
            sb.like("THEMEN", "TITEL", "%" + text + "%");
        }
        if (!TextUtils.isEmpty(scope)) {
            sb.and();
            sb.equal("THEMEN", "ROOT_ID", scope);
        }
        String relation = relationOf(contentClass);
        if (relation != null) {
            sb.and();
            sb.column("THEMEN", "ID");
            sb.in();
            sb.append("(");
            sb.select(CursorHelper.qualify(relation, "THEMA_ID"));
            sb.from(relation);
            sb.append(")");
        }
    }

    /** The table linking content of the class to themes (by THEMA_ID), or null. */
    private static String relationOf(Class c) {
        if (c == null) {
            return null;
        }
        if (Firm.class.isAssignableFrom(c)) {
            return "FIRMEN_THEMEN_REL";
        }
        if (Talk.class.isAssignableFrom(c)) {
            return "VORTRAEGE_THEMEN_REL";
        }
        if (Vehicle.class.isAssignableFrom(c)) {
            return "FAHRZEUGE_THEMEN_REL";
        }
        if (Product.class.isAssignableFrom(c)) {
            return "PRODUKTE_THEMEN_REL";
        }
        if (Job.class.isAssignableFrom(c)) {
            return "JOBS_THEMEN_REL";
        }
        return null;
    }

    @Override
    public Class getItemClass() {
        return ContentNode.class;
    }

    // ---- logos

    /** The stored logo file of that name, or null when it is not there. */
    public String getCachedLogoPath(String logoId) {
        if (TextUtils.isEmpty(logoId)) {
            return null;
        }
        File file = StorageManager.INSTANCE.getLogosDir(logoId);
        return file != null && file.exists() ? file.getAbsolutePath() : null;
    }

    /** Where the logo of that name is downloaded from, or null. */
    public String getLogoUrl(String logoId) {
        String base = EyeGuideCFApp.getInstance().getExhibitorLogoUrl();
        return TextUtils.isEmpty(base) || TextUtils.isEmpty(logoId) ? null : base + logoId;
    }
}
