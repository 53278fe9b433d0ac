package de.teldatix.android.eyeguidecf.adapter.sort;

import de.teldatix.android.eyeguidecf.adapter.EditModeAdapter;
import de.teldatix.android.eyeguidecf.adapter.SectionedAdapter;
import de.teldatix.android.eyeguidecf.core.adapter.layout.SectionLayout;
import de.teldatix.android.eyeguidecf.core.data.model.base.ContentKind;
import de.teldatix.android.eyeguidecf.core.data.model.base.Item;
import de.teldatix.android.eyeguidecf.core.data.model.base.Separator;
import de.teldatix.android.eyeguidecf.core.list.sort.SortOrder;
import de.teldatix.android.eyeguidecf.guide2015.view.SectionDescriptor;
import de.teldatix.android.eyeguidecf.guide2015.view.listitem.ItemAdapter;
import de.teldatix.android.eyeguidecf.guide2015.view.listitem.ItemFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * A list request: groups of items, each loaded from its source, sorted by its order and split into
 * sections, shown one after the other. A group's flag is the least number of items from which it
 * is split into sections (a fast-scroll index, and header rows when headers are used); below 0 it
 * never is. The request loads once; later calls reuse the loaded items.
 */
public abstract class SearchFlag {
    /** Sections (and so a draggable fast-scroll index) from the first item on. */
    public static final int DRAGGABLE = 0;
    /** No sections. */
    public static final int NOT_DRAGGABLE = -1;
    /** Sections from the group's section provider. */
    public static final int SECTION = 0;
    /** A group shown flat, as one part of a mixed list. */
    public static final int DEFAULT = -1;
    /** A group shown with the sections of its order. */
    public static final int EXPANDED = 0;

    /**
     * The rows of a sorted result, header rows included.
     */
    public static final class SortResult {
        public final List<Item> items;

        SortResult(List<Item> items) {
            this.items = items;
        }
    }

    protected final List<SearchGroup> groups = new ArrayList<>();
    protected final List<Class> itemClasses = new ArrayList<>();
    protected final boolean useHeaders;
    protected final SectionLayout sectionLayout;

    private volatile boolean active = true;
    private volatile boolean ready = false;
    private SectionedAdapter results;
    private ItemFactory resultsFactory;

    protected SearchFlag(boolean useHeaders, SectionLayout sectionLayout) {
        this.useHeaders = useHeaders;
        this.sectionLayout = sectionLayout;
    }

    /**
     * An inactive request still loads, but tells its listeners nothing.
     */
    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isReady() {
        return ready;
    }

    public boolean isSortModeApplicable(Class itemClass, SortOrder order) {
        return sectionLayout.isApplicable(itemClass, order);
    }

    protected abstract void notifyGroup(SearchGroup group);

    protected abstract void notifySorted(SortResult result);

    protected abstract void notifyGroups(List<SearchGroup> groups);

    /**
     * Sorts one group's items in place by the group's section provider, else by its order.
     */
    protected void sortItems(ArrayList<Item> items, SearchGroup group) {
        SectionProvider provider = providerOf(group);
        if (provider != null) {
            Collections.sort(items, provider);
        }
    }

    private SectionProvider providerOf(SearchGroup group) {
        return group.getSectionProvider() != null ? group.getSectionProvider()
                : sectionLayout.providerFor(group.getSortOrder());
    }

    /**
     * Loads and sorts all groups on the first call, and returns the list with rows made by
     * viewFactory (the default rows when it is null).
     */
    public synchronized SectionedAdapter getResults(ItemFactory viewFactory) {
        if (!ready) {
            load();
        }
        if (results == null || viewFactory != resultsFactory) {
            resultsFactory = viewFactory;
            // The listeners hear of the sorted rows once, when the list is first put together.
            results = assemble(sortedItems(), viewFactory, results == null);
        }
        return results;
    }

    public SectionedAdapter build() {
        return getResults(null);
    }

    /**
     * The loaded list restricted to items whose title has a word starting with the text, e.g.
     * "mar" keeps "Marine Tec" and "Blue Marlin".
     */
    public synchronized SectionedAdapter filter(String text) {
        if (!ready) {
            load();
        }
        String prefix = text == null ? "" : text.trim().toLowerCase(Locale.getDefault());
        List<List<Item>> filtered = new ArrayList<>();
        for (List<Item> items : sortedItems()) {
            List<Item> kept = new ArrayList<>();
            for (Item item : items) {
                if (matches(item, prefix)) {
                    kept.add(item);
                }
            }
            filtered.add(kept);
        }
        return assemble(filtered, resultsFactory, false);
    }

    private static boolean matches(Item item, String prefix) {
        if (prefix.isEmpty()) {
            return true;
        }
        String title = item.getTitle();
        if (title == null) {
            return false;
        }
        title = title.toLowerCase(Locale.getDefault());
        if (title.startsWith(prefix)) {
            return true;
        }
        for (String word : title.split("[^\\p{L}\\p{N}]+")) {
            if (word.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    private void load() {
        for (SearchGroup group : groups) {
            ArrayList<Item> items = group.getSource().loadAll(ContentKind.LIST);
            group.setItems(items != null ? items : new ArrayList<Item>());
            if (active) {
                notifyGroup(group);
            }
        }
        if (active) {
            notifyGroups(groups);
        }
        for (SearchGroup group : groups) {
            sortItems(group.getItems(), group);
        }
        ready = true;
    }

    private List<List<Item>> sortedItems() {
        List<List<Item>> all = new ArrayList<>();
        for (SearchGroup group : groups) {
            all.add(group.getItems());
        }
        return all;
    }

    /**
     * Puts the groups together: header rows and section starts where a group is sectioned, and an
     * editable list when a group is in MANUAL order.
     */
    private SectionedAdapter assemble(List<List<Item>> groupItems, ItemFactory viewFactory, boolean notify) {
        ArrayList<Item> rows = new ArrayList<>();
        List<SectionDescriptor> sections = new ArrayList<>();
        List<Integer> starts = new ArrayList<>();
        boolean editable = false;

        for (int g = 0; g < groups.size(); g++) {
            SearchGroup group = groups.get(g);
            List<Item> items = groupItems.get(g);
            editable |= group.getSortOrder() == SortOrder.MANUAL;

            SectionProvider provider = providerOf(group);
            Integer flag = group.getFlag();
            boolean sectioned = provider != null && flag != null && flag >= 0
                    && !items.isEmpty() && items.size() >= flag;
            if (!sectioned) {
                rows.addAll(items);
                continue;
            }
            String lastKey = null;
            for (Item item : items) {
                String key = provider.sectionKeyOf(items, item);
                key = key == null ? "" : key;
                if (lastKey == null || !lastKey.equals(key)) {
                    lastKey = key;
                    starts.add(rows.size());
                    sections.add(new SectionDescriptor(provider.sectionLabelOf(items, item)));
                    if (useHeaders) {
                        // a provider without titles (MatchmakingList) heads its sections with the label
                        String title = provider.sectionTitleOf(items, item);
                        rows.add(new Separator(title == null || title.isEmpty() ? provider.sectionLabelOf(items, item) : title));
                    }
                }
                rows.add(item);
            }
        }

        if (notify && active) {
            notifySorted(new SortResult(rows));
        }

        ItemFactory factory = viewFactory != null ? viewFactory : new ItemAdapter();
        SectionDescriptor[] sectionArray = sections.isEmpty() ? null
                : sections.toArray(new SectionDescriptor[0]);
        Integer[] startArray = starts.isEmpty() ? null : starts.toArray(new Integer[0]);
        if (editable) {
            return new EditModeAdapter(factory, rows, factory.getViewTypeCount(), sectionArray, startArray);
        }
        return new SectionedAdapter(factory, rows, factory.getViewTypeCount(), sectionArray, startArray);
    }
}
