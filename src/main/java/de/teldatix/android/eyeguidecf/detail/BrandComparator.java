package de.teldatix.android.eyeguidecf.detail;

import de.teldatix.android.eyeguidecf.core.adapter.sort.TieBreaker;
import de.teldatix.android.eyeguidecf.data.model.ListItemTag;

import java.util.Comparator;

/**
 * Orders entries by their sort key, breaking ties by comparing their
 * string forms.
 */
class BrandComparator implements Comparator<ListItemTag> {
    final BaseDetailFragment fragment;
    final TieBreaker tieBreaker;

    BrandComparator(BaseDetailFragment fragment, TieBreaker tieBreaker) {
        this.fragment = fragment;
        this.tieBreaker = tieBreaker;
    }

    @Override
    public int compare(ListItemTag first, ListItemTag second) {
        // The sort keys decide the order first. The tie breaker compares toString values only when
        // the keys are equal.
        int primary = first.getSortKey().compareTo(second.getSortKey());
        if (primary == 0) {
            primary = tieBreaker.compare(first.toString(), second.toString());
        }
        return primary;
    }
}
