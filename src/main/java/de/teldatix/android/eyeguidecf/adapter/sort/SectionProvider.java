package de.teldatix.android.eyeguidecf.adapter.sort;

import de.teldatix.android.eyeguidecf.core.data.model.base.Item;

import java.util.Comparator;
import java.util.List;

/**
 * Comparator interface to make custom sections with sort and title provider functionality
 *
 */
public interface SectionProvider extends Comparator<Item> {

    /**
     * Gets the section title of an current item
     *
     * @param allItems list of all existing items
     * @param current current item
     */
    String sectionTitleOf(List<Item> allItems, Item current);

    /**
     * Gets the section key of an current item
     *
     * @param allItems list of all existing items
     * @param current current item
     */
    String sectionKeyOf(List<Item> allItems, Item current);

    /**
     * Gets the section label of an current item
     *
     * @param allItems list of all existing items
     * @param current current item
     */
    String sectionLabelOf(List<Item> allItems, Item current);
}
