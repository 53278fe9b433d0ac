package de.teldatix.android.eyeguidecf.core.data.model.base;

/**
 * What a loader reads: the few columns a list row shows, or the full row of a detail screen.
 * Not the content pack kind (content.ContentKind).
 */
public enum ContentKind {
    DETAIL,
    LIST
}
