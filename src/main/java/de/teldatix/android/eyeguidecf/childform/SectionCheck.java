/*
 * Returns true only when the adapter has at least one section and at least 20 items; for example,
 * 19 gives 19/2 = 9 and fails.
 */
package de.teldatix.android.eyeguidecf.childform;

import de.teldatix.android.eyeguidecf.adapter.SectionedAdapter;

public final class SectionCheck {

    public static boolean hasEnoughSections(SectionedAdapter adapter) {
        int count = adapter.getCount();

        return adapter.getSections() != null && adapter.getSections().length > 0 && (count / 2) >= 10;
    }
}
