package de.teldatix.android.eyeguidecf.core.adapter.layout;

import de.teldatix.android.eyeguidecf.adapter.sort.SectionProvider;
import de.teldatix.android.eyeguidecf.core.list.sort.SortOrder;

/**
 * How the fixed sort orders sort and section a list. CUSTOM order brings its own provider.
 */
public interface SectionLayout {

    boolean isApplicable(Class itemClass, SortOrder order);

    /**
     * Null for an order that keeps the source's order and has no sections.
     */
    SectionProvider providerFor(SortOrder order);
}
