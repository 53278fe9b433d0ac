/*
 * Sorts a group's items through the parent sort. For the two numerics sort orders on unfiltered
 * firm lists, it first appends each firm's linked firm. After sorting, runs of adjacent entries
 * with the same id are cut down to one entry.
 */
package de.teldatix.android.eyeguidecf.adapter.sort;

import de.teldatix.android.eyeguidecf.core.list.sort.SortOrder;
import de.teldatix.android.eyeguidecf.core.data.model.exhibitor.EntityFetcher;
import de.teldatix.android.eyeguidecf.core.data.model.firm.Firm;
import de.teldatix.android.eyeguidecf.core.data.model.base.Item;

import java.util.ArrayList;

public class NumericsSortAdapter extends SectionedSortAdapter {
    public NumericsSortAdapter(boolean useHeaders) {
        super(useHeaders);
    }

    @Override
    protected void sortItems(ArrayList<Item> flaggedItems, SearchGroup groupParams) {
        SortOrder sm =groupParams.getSortOrder();

        boolean addNumericsToList = false;
        // NUMERICS_LAST falls through to the same handling as NUMERICS_FIRST; any other order
        // skips it.
        switch (sm) {
            case S_ORDER_NUMERICS_LAST:

            case S_ORDER_NUMERICS_FIRST:
                // Firm sources qualify unless they are an EntityFetcher reporting that a filter is
                // active.
                if (groupParams.getSource().getItemClass() == Firm.class && (
                        !(groupParams.getSource() instanceof EntityFetcher) || !((EntityFetcher)groupParams.getSource()).isFiltered())
                ) {
                    //Only Firm lists get their linked firms added
                    ArrayList<Item> dbItems = new ArrayList<>();
                    for (int i = 0; i < flaggedItems.size(); i++) {
                        Firm dbItem = ((Firm) flaggedItems.get(i)).getLinkedFirm();
                        if (dbItem != null) dbItems.add(dbItem);
                    }
                    if (!dbItems.isEmpty()) {
                        flaggedItems.addAll(dbItems);
                        // Set only when at least one linked firm was appended, so lists left
                        // unchanged skip the dedup pass.
                        addNumericsToList = true;
                    }
                }
                break;
        }

        super.sortItems(flaggedItems, groupParams);

        if (addNumericsToList) {
            //Remove consecutive entries with the same id
            String lastId = null;
            for (int i = 0; i < flaggedItems.size(); i++) {
                Firm currItem = (Firm) flaggedItems.get(i);
                // Only adjacent duplicates are removed: ids a, a, b become a, b, and i is stepped
                // back so the item shifted into slot i is checked too.
                if (lastId != null && currItem.getId().equals(lastId) ) {
                    flaggedItems.remove(i);
                    i--;
                }else{
                    lastId = currItem.getId();
                }
            }
        }

    }

}
