package de.teldatix.android.eyeguidecf.detail;

import java.util.Comparator;

import de.teldatix.android.eyeguidecf.data.content.model.query.Stand;
import de.teldatix.android.eyeguidecf.data.sorting.text.TextCollator;

class NameComparator implements Comparator<Stand> {
    final BaseDetailFragment owner;
    final TextCollator collator;

    NameComparator(BaseDetailFragment owner, TextCollator collator) {
        this.owner = owner;
        this.collator = collator;
    }

    @Override
    public int compare(Stand t, Stand t2) {
        return collator.compare(t.toString(), t2.toString());
    }
}
