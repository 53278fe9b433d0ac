package de.teldatix.android.eyeguidecf.core.data.model.base;

import java.util.ArrayList;

/**
 * Makes the items of one class: one by its id, or all of a query. The callers and the
 * implementations use several names for each of the three operations; each name defaults to the
 * next one of its ring, so an implementation that overrides any one name of a ring answers all
 * of them. loadAll, load and execute return a raw list, which callers take as a list of the
 * item class they expect.
 */
public interface ItemFactory {
    // ---- one item by id

    default Item loadItem(ContentKind kind, String id) {
        return findItem(kind, id);
    }

    default Item findItem(ContentKind kind, String id) {
        return loadById(kind, id);
    }

    default Item loadById(ContentKind kind, String id) {
        return createFromKey(kind, id);
    }

    default Item createFromKey(ContentKind kind, String id) {
        return createItem(kind, id);
    }

    default Item createItem(ContentKind kind, String id) {
        return getByKey(kind, id);
    }

    default Item getByKey(ContentKind kind, String id) {
        return execute(kind, id);
    }

    default Item execute(ContentKind kind, String id) {
        return load(kind, id);
    }

    default Item load(ContentKind kind, String id) {
        return loadNode(kind, id);
    }

    default Item loadNode(ContentKind kind, String id) {
        return loadItem(kind, id);
    }

    // ---- all items

    default ArrayList<Item> loadItems(ContentKind kind) {
        return listItems(kind);
    }

    default ArrayList<Item> listItems(ContentKind kind) {
        return loadAll(kind);
    }

    default ArrayList loadAll(ContentKind kind) {
        return load(kind);
    }

    default ArrayList load(ContentKind kind) {
        return execute(kind);
    }

    default ArrayList execute(ContentKind kind) {
        return query(kind);
    }

    default ArrayList<Item> query(ContentKind kind) {
        return withKind(kind);
    }

    default ArrayList<Item> withKind(ContentKind kind) {
        return ofKind(kind);
    }

    default ArrayList<Item> ofKind(ContentKind kind) {
        return loadItems(kind);
    }

    // ---- the class of the items

    default Class getItemClass() {
        return itemClass();
    }

    default Class itemClass() {
        return getItemClass();
    }
}
