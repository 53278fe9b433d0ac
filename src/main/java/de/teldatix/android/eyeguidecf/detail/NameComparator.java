/*
 * Orders stands alphabetically by their string form using the supplied Collator, so sorting
 * follows that collator's locale and strength rules rather than raw character codes.
 */
package de.teldatix.android.eyeguidecf.detail;

import java.text.Collator;
import java.util.Comparator;

import de.teldatix.android.eyeguidecf.g.d.b.query.Stand;

class NameComparator implements Comparator<Stand> {
    final BaseDetailFragment owner;
    final Collator collator;

    NameComparator(BaseDetailFragment owner, Collator collator) {
        this.owner = owner;
        this.collator = collator;
    }

    @Override
    public int compare(Stand t, Stand t2) {
        return collator.compare(t.toString(), t2.toString());
    }
}
