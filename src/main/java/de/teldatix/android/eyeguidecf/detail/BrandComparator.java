/*
 * Orders Stand entries by their sort keys and only consults the Collator, on the entries' toString
 * text, when two keys compare as equal.
 */
package de.teldatix.android.eyeguidecf.detail;

import java.text.Collator;
import de.teldatix.android.eyeguidecf.g.d.b.query.Stand;

import java.util.Comparator;

/**
 * Orders entries by their sort key, breaking ties by comparing their
 * string forms.
 */
class BrandComparator implements Comparator<Stand> {
    final BaseDetailFragment fragment;
    final Collator tieBreaker;

    BrandComparator(BaseDetailFragment fragment, Collator tieBreaker) {
        this.fragment = fragment;
        this.tieBreaker = tieBreaker;
    }

    @Override
    public int compare(Stand first, Stand second) {
        // Any nonzero result from the keys wins, so the toString text only separates entries whose
        // keys are equal.
        int primary = first.getSortKey().compareTo(second.getSortKey());
        if (primary == 0) {
            primary = tieBreaker.compare(first.toString(), second.toString());
        }
        return primary;
    }
}
