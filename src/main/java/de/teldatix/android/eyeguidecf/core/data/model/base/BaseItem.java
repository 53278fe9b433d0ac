package de.teldatix.android.eyeguidecf.core.data.model.base;

import java.util.List;

import de.teldatix.android.eyeguidecf.data.store.NoteStore;

import de.teldatix.android.eyeguidecf.g.d.b.query.StaendeFilterQuery;
import de.teldatix.android.eyeguidecf.g.d.b.query.Stand;

/**
 * An entity of the content database that is linked to stands through a relation table
 * (FIRMEN_STAENDE_REL, ...) and that shows a subtitle and an info line taken from the data of
 * another row (for a brand, those of its exhibitor).
 */
public class BaseItem extends BaseEntity2 {
    protected Object cachedData;
    protected String remoteInfo;
    protected String remoteSubtitle;

    public BaseItem() {
    }

    public BaseItem(BaseItem other) {
        id = other.id;
        flags = other.flags;
        extra = other.extra;
        cachedData = other.cachedData;
        remoteInfo = other.remoteInfo;
        remoteSubtitle = other.remoteSubtitle;
    }

    @Override
    public String getTitle() {
        return id;
    }

    public String getRemoteInfo() {
        return remoteInfo;
    }

    public String getRemoteSubtitle() {
        return remoteSubtitle;
    }

    /** The item's own text (HTML), or null. */
    public String getInfo() {
        return null;
    }

    public String getDescription() {
        return getInfo();
    }

    public String getEntryId() {
        return getId();
    }

    /** The user's note on this item, or null. */
    public String getNote() {
        return NoteStore.getInstance().getNote(getId(), getEntityClass());
    }

    /** The entity behind this item: the item itself. */
    public BaseEntity2 getSource() {
        return this;
    }

    /** The id of the row the stands are looked up by. */
    public String getParentId() {
        return getId();
    }

    // ---- the stands, through the relation table

    public String getRelationTable() {
        return "FIRMEN_STAENDE_REL";
    }

    public String getFirmaIdColumn() {
        return "FIRMA_ID";
    }

    public String getStandIdColumn() {
        return "STAND_ID";
    }

    public String getTableName() {
        return getRelationTable();
    }

    public String getIdColumn() {
        return getStandIdColumn();
    }

    public String getKeyColumn() {
        return getFirmaIdColumn();
    }

    public String getKeyValue() {
        return getParentId();
    }

    @SuppressWarnings("unchecked")
    public List<Stand> getStands() {
        return (List<Stand>) (List) new StaendeFilterQuery(this).loadItems(ContentKind.LIST);
    }

    public List<Stand> getStandTags() {
        return getStands();
    }
}
