/*
 * Serves a flat list of items to a list view, leaving the building and binding of each row to an
 * item factory delegate, with optional section indexing. Section descriptors and their starting
 * positions are given as parallel arrays. getPositionForSection reads the starts, while
 * getSectionForPosition here puts every position in section 0 for subclasses to refine. View types
 * reported by the delegate are renumbered in first-seen order so the list view gets a compact
 * range.
 */
package de.teldatix.android.eyeguidecf.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

import de.teldatix.android.eyeguidecf.core.data.model.base.Item;
import de.teldatix.android.eyeguidecf.guide2015.view.SectionDescriptor;
import de.teldatix.android.eyeguidecf.guide2015.view.listitem.BaseItemView;
import de.teldatix.android.eyeguidecf.guide2015.view.listitem.ItemAdapter;
import de.teldatix.android.eyeguidecf.guide2015.view.listitem.ItemFactory;

import java.util.Arrays;
import java.util.List;

public class SectionedAdapter extends BaseAdapter implements SectionIndexer {

    protected SectionDescriptor[] sections;
    protected Integer[] sectionStarts;
    protected List<Item> items;
    protected int viewTypeCount;
    /**
     * Falls back to a new ItemAdapter when no factory is passed.
     */
    protected ItemFactory rowDelegate;
    /**
     * Indexed by the delegate's own view type; null marks a type not yet seen.
     */
    private final Integer[] viewTypeIds;
    private Integer nextViewType;

    public SectionedAdapter(ItemFactory actionEntryDelegate,
                            List<Item> items, int viewTypeCount,
                            SectionDescriptor[] sections, Integer[] sectionStarts) {
        this.items = items;
        this.viewTypeCount = viewTypeCount;
        this.sections = sections;
        this.sectionStarts = sectionStarts;
        this.rowDelegate = actionEntryDelegate != null ? actionEntryDelegate
                : new ItemAdapter();

        // Sized from the delegate, so every type it returns must be below its getViewTypeCount.
        viewTypeIds = new Integer[rowDelegate.getViewTypeCount()];
        Arrays.fill(viewTypeIds, null);
        nextViewType = 0;
    }

    public SectionedAdapter(ItemFactory actionEntryDelegate,
                            List<Item> items, int viewTypeCount) {
        this(actionEntryDelegate, items, viewTypeCount, null, null);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions and change when items move, which is why hasStableIds returns
        // false here.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return this.viewTypeCount;
    }

    @Override
    public int getItemViewType(int position) {
        int type = rowDelegate.getViewTypeFor(items.get(position));
        // maps the delegate's view types to a zero-based sequence
        // in the order they are first seen
        if (viewTypeIds[type] == null) {
            // Example: delegate types 3, 1, 3 in that order map to 0, 1, 0. The list view expects
            // each result to be below getViewTypeCount, so viewTypeCount must cover the number of
            // distinct delegate types.
            viewTypeIds[type] = nextViewType++;
        }

        return viewTypeIds[type];
    }

    @Override
    public boolean areAllItemsEnabled() {
        return super.areAllItemsEnabled();
    }

    @Override
    public boolean isEnabled(int position) {
        return super.isEnabled(position);
    }

    @Override
    public int getSectionForPosition(int position) {
        // Every position falls in the first section at this level.
        return 0;
    }

    @Override
    public int getPositionForSection(int section) {
        // Returns -1 when no section starts were given or the section index is out of range.
        if (sectionStarts == null || section < 0
                || section >= sectionStarts.length) {
            return -1;
        }
        return sectionStarts[section];
    }

    @Override
    public Object[] getSections() {
        return sections;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is passed on so the delegate can reuse a recycled row.
        BaseItemView itemView = rowDelegate.bindItem(items.get(position),
                convertView, parent);

        return itemView.getView();
    }

    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isEmpty() {
        // A viewTypeCount of zero or less also counts as empty, since no row type could be shown.
        return items == null || items.isEmpty() || viewTypeCount < 1;
    }

}
