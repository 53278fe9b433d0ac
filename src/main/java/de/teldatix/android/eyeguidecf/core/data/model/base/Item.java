package de.teldatix.android.eyeguidecf.core.data.model.base;

/**
 * One row of a list or one object of a detail screen.
 */
public interface Item {
    String getId();

    String getTitle();

    default String getKey() {
        return getId();
    }

    default String getSubtitle() {
        return null;
    }

    default String getSubline() {
        return null;
    }

    default boolean isSelectable() {
        return true;
    }

    default boolean isExpandable() {
        return false;
    }

    default boolean isPageable() {
        return false;
    }

    default boolean isDraggable() {
        return false;
    }

    default boolean isEndpoint() {
        return false;
    }

    /** An item that keeps no state of its own is its own copy. */
    default Item copy() {
        return this;
    }
}
