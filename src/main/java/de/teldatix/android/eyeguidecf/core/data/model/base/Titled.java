package de.teldatix.android.eyeguidecf.core.data.model.base;

/**
 * Marks an entity whose title is shown as its name.
 */
public interface Titled {
}
