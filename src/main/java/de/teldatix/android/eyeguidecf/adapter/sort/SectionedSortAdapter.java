/*
 * Registers list sections as search groups on the inherited groups and itemClasses lists, and
 * forwards grouping and sorting events to the groups' listeners. Each addSection call checks the
 * sort mode against the section's item class before adding anything, so a rejected section leaves
 * both lists as they were. The overloads taking a boolean map it to the DRAGGABLE or NOT_DRAGGABLE
 * flag and pass no section provider. All of them return this for chaining.
 */
package de.teldatix.android.eyeguidecf.adapter.sort;

import de.teldatix.android.eyeguidecf.core.adapter.layout.DefaultSectionLayout;
import de.teldatix.android.eyeguidecf.core.adapter.layout.SectionLayout;
import de.teldatix.android.eyeguidecf.core.list.sort.SortOrder;
import de.teldatix.android.eyeguidecf.core.data.model.base.ItemFactory;

import java.util.List;

public class SectionedSortAdapter extends SearchFlag {
    public SectionedSortAdapter(boolean useHeaders, SectionLayout layoutDataContainer) {
        super(useHeaders, layoutDataContainer);
    }

    public SectionedSortAdapter(boolean useHeaders) {
        // Uses a DefaultSectionLayout when no layout is given.
        this(useHeaders, new DefaultSectionLayout());
    }

    @Override
    protected void notifyGroup(SearchGroup groupParams) {
        if (groupParams.getListener() != null) {
            // Only this group's own listener hears about the load, receiving the group's source
            // and items.
            groupParams.getListener().onGroupLoaded(groupParams.getSource(), groupParams.getItems());
        }
    }

    @Override
    protected void notifySorted(SearchFlag.SortResult result) {
        if (groups != null) {
            for (SearchGroup groupParams : groups) {
                if (groupParams.getListener() != null) {
                    // Every group with a listener receives the same sorted item list from the
                    // result, not a per-group slice.
                    groupParams.getListener().onSorted(result.items);
                }
            }
        }

    }

    @Override
    protected void notifyGroups(List<SearchGroup> groups) {
        if (groups != null) {
            for (SearchGroup g : groups) {
                // Each listener gets the whole group list, not just its own group.
                if (g.getListener() != null) g.getListener().onGroupsUpdated(groups);
            }
        }
    }

    /**
     * Adds a new content section from a item factory with a listener and a section provider
     */
    public SectionedSortAdapter addSection(ItemFactory initialItemsFactory,
                                           final SortOrder sortMode, Integer draggable,final ItemListener l, SectionProvider sectionProvider) throws Exception {

        //Checks if the section can use the requested sort mode
        if (!isSortModeApplicable(initialItemsFactory.getItemClass(), sortMode))
            throw new Exception("Sortmode " + sortMode.toString() + " can't be applied to " + initialItemsFactory.getItemClass().toString());
        // CUSTOM needs a provider to compare and title items; the overloads below pass null, so
        // they always throw for CUSTOM.
        if (sortMode == SortOrder.CUSTOM && sectionProvider == null)
            throw new Exception("Custom section provider must be defined in order to use custom sorting");

        // The group and its item class are appended together, so both lists grow by one for each
        // accepted section.
        groups.add(new SearchGroup(initialItemsFactory, sortMode, draggable, l, sectionProvider));
        itemClasses.add(initialItemsFactory.getItemClass());

        return this;
    }


    public SectionedSortAdapter addSection(ItemFactory initialItemsFactory, final SortOrder sortMode, boolean draggable,final ItemListener l) throws Exception {
        //Passes the new parameters to the default addSection
        addSection(initialItemsFactory, sortMode, draggable?SearchFlag.DRAGGABLE:SearchFlag.NOT_DRAGGABLE,l, null);
        return this;
    }

    public SectionedSortAdapter addSection(ItemFactory initialItemsFactory, final SortOrder sortMode, boolean draggable) throws Exception {
        //Passes the new parameters to the default addSection
        addSection(initialItemsFactory, sortMode, draggable?SearchFlag.DRAGGABLE:SearchFlag.NOT_DRAGGABLE,null, null);
        return this;
    }
}
