package de.teldatix.android.eyeguidecf.core.data.model.base;

/**
 * Marks an entity that carries a FLAGS bit set.
 */
public interface Flaggable {
}
