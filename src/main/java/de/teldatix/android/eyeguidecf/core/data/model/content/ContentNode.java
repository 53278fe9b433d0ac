/*
 * Holds one THEMEN row read from a cursor and answers tree questions from PARENT_ID and ROOT_ID
 * and flag questions from the FLAGS bits. load fills every field at once and returns the node
 * itself, so a node can be built and read in one expression. Each has… method ignores the loaded
 * fields except the id: it counts rows in a relation table, so every such call costs one database
 * query.
 */
package de.teldatix.android.eyeguidecf.core.data.model.content;

import android.database.Cursor;
import android.text.TextUtils;

import de.teldatix.android.eyeguidecf.core.data.model.base.BaseItem;
import de.teldatix.android.eyeguidecf.core.data.model.base.Titled;
import de.teldatix.android.eyeguidecf.data.db.sql.CursorHelper;
import de.teldatix.android.eyeguidecf.data.db.sql.Database;

/**
 * A node of the theme tree: a row of THEMEN. The top node of a tree (ROOT_ID) is the group or
 * section its nodes belong to. What a node lists follows from the relation tables that link
 * exhibitors, talks, products, vehicles and jobs to it.
 */
public class ContentNode extends BaseItem implements Titled {
    /**
     * FLAGS bit values, which can be combined: 24 means hidden (8) plus favoritable (16). These
     * values belong to this class; Firm uses other bits.
     */
    public static final int FLAG_MAP = 1;
    public static final int FLAG_CROSS_REFERENCE = 2;
    public static final int FLAG_PREMIUM = 4;
    public static final int FLAG_HIDDEN = 8;
    public static final int FLAG_FAVORITABLE = 16;

    private String parentId;
    private String rootId;
    private String key;
    private String title = "";
    private String subtitle;
    private String label;
    private String info = "";
    private String logo;
    private String iconName;
    private String url;
    private String query;
    private String listId;
    private String externalId;
    private String filterId;
    private String date;
    private String sortOrder = "";

    /**
     * A new node has an empty id and title until load runs.
     */
    public ContentNode() {
        id = "";
    }

    public ContentNode load(Cursor c) {
        id = CursorHelper.getString(c, "ID", "");
        // A missing PARENT_ID becomes "-1", which isRoot counts as having no parent.
        parentId = CursorHelper.getString(c, "PARENT_ID", "-1");
        // Without ROOT_ID the node is taken as its own root, so rootId equals the id read just
        // above; the id must be read first for that.
        rootId = CursorHelper.getString(c, "ROOT_ID", id);
        key = CursorHelper.getString(c, "SCHLUESSEL", null);
        title = CursorHelper.getString(c, "TITEL", "");
        subtitle = CursorHelper.getString(c, "UNTERTITEL", null);
        label = CursorHelper.getString(c, "LABEL", null);
        info = CursorHelper.getString(c, "INFO", "");
        logo = CursorHelper.getString(c, "LOGO", null);
        iconName = CursorHelper.getString(c, "ICON", null);
        url = CursorHelper.getString(c, "URL", null);
        query = CursorHelper.getString(c, "SUCHE", null);
        // LISTE_ID and FILTER_ID also fall back to "-1", not to null.
        listId = CursorHelper.getString(c, "LISTE_ID", "-1");
        externalId = CursorHelper.getString(c, "EXTERN_ID", null);
        filterId = CursorHelper.getString(c, "FILTER_ID", "-1");
        date = CursorHelper.getString(c, "DATUM", null);
        sortOrder = CursorHelper.getString(c, "S_ORDER", "");
        flags = CursorHelper.getInt(c, "FLAGS", 0);
        // The loaded subtitle also serves as the remote subtitle.
        remoteSubtitle = subtitle;
        return this;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getName() {
        return title;
    }

    public String getPageTitle() {
        return title;
    }

    @Override
    public String getSubtitle() {
        return subtitle;
    }

    public String getLabel() {
        return label;
    }

    public String getInfo() {
        return info;
    }

    public String getLogo() {
        return logo;
    }

    public String getIconName() {
        return iconName;
    }

    @Override
    public String getSortKey() {
        return sortOrder;
    }

    /** SCHLUESSEL, or the id when the node has none. */
    @Override
    public String getKey() {
        // Example: with SCHLUESSEL null or "" and id "7" the key is "7".
        return TextUtils.isEmpty(key) ? id : key;
    }

    // ---- the tree

    @Override
    public String getParentId() {
        return parentId;
    }

    public String getParentKey() {
        return parentId;
    }

    public boolean isRoot() {
        // Both an empty parent id and "-1" mean top-level, which matches the fallback used in
        // load.
        return TextUtils.isEmpty(parentId) || "-1".equals(parentId);
    }

    public boolean hasParent() {
        return !isRoot();
    }

    public String getRootId() {
        return rootId;
    }

    /** The top node of the tree, which is the group the node belongs to. */
    public String getGroupId() {
        return rootId;
    }

    public String getGroupKey() {
        return rootId;
    }

    // ---- what the node opens

    public String getQuery() {
        return query;
    }

    public String getListId() {
        return listId;
    }

    public String getExternalId() {
        return externalId;
    }

    public String getFilterId() {
        return filterId;
    }

    @Override
    public String getLinkUrl() {
        return url;
    }

    public boolean isLinked() {
        // An empty URL counts as no link, just like a missing one.
        return !TextUtils.isEmpty(url);
    }

    /** The day of a dated node, "yyyy-MM-dd". */
    public String getStart() {
        return date;
    }

    public boolean isDated() {
        return !TextUtils.isEmpty(date);
    }

    public boolean isHidden() {
        // Tests bit 8 of the loaded FLAGS.
        return hasFlag(FLAG_HIDDEN);
    }

    public boolean isFavoritable() {
        return hasFlag(FLAG_FAVORITABLE);
    }

    /** True when the relation table links anything to this node (by THEMA_ID). */
    private boolean linked(String table) {
        // Counts the matching rows on each call, with the node id bound as a parameter and the
        // table name put into the SQL text; any count above zero gives true.
        return Database.getInstance().queryLong("SELECT COUNT(*) FROM " + table + " WHERE THEMA_ID = ?",
                new String[]{id}) > 0;
    }

    public boolean hasCompanies() {
        return linked("FIRMEN_THEMEN_REL");
    }

    public boolean hasFirms() {
        // Gives the same answer as hasCompanies.
        return hasCompanies();
    }

    public boolean hasTalks() {
        return linked("VORTRAEGE_THEMEN_REL");
    }

    public boolean hasProducts() {
        return linked("PRODUKTE_THEMEN_REL");
    }

    public boolean hasVehicles() {
        return linked("FAHRZEUGE_THEMEN_REL");
    }

    public boolean hasJobs() {
        return linked("JOBS_THEMEN_REL");
    }

    @Override
    public Class getEntityClass() {
        return ContentNode.class;
    }
}
