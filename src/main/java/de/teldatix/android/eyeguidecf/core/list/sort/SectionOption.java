/*
 * Sorts items by route distance and groups them into distance bands. compare orders items by their
 * distance, and bandOf maps a distance to an index into LIMITS. The section key and the title are
 * both derived from that index, so every item of one band gets the same key and the same title.
 * Items that are not a Firm count as Double.MAX_VALUE, so they sort last and land in the band
 * beyond the last limit.
 */
package de.teldatix.android.eyeguidecf.core.list.sort;

import de.teldatix.android.eyeguidecf.adapter.sort.SectionProvider;
import de.teldatix.android.eyeguidecf.core.data.model.base.Item;
import de.teldatix.android.eyeguidecf.core.data.model.firm.Firm;
import de.teldatix.android.eyeguidecf.util.DateUtils;

import java.util.List;

/**
 * Firms nearest first, by their distance from the user in metres, in sections of growing distance
 * ("< 500 m", "< 1.0 km", ...). Other items come last.
 */
public class SectionOption implements SectionProvider {
    /**
     * Band upper bounds in metres, in ascending order; bandOf stops at the first bound above the
     * distance, so it relies on that order.
     */
    private static final double[] LIMITS = { 500, 1000, 2000, 5000, 10000, 25000, 50000, 100000 };

    private static double distanceOf(Item item) {
        return item instanceof Firm ? ((Firm) item).getRouteDistance() : Double.MAX_VALUE;
    }

    private static int bandOf(Item item) {
        double d = distanceOf(item);
        int band = 0;
        // Example: a distance of 700 passes 500 but not 1000, so its band is 1 and its title uses
        // 1000. A distance of 100000 or more passes every bound and gets band 8, LIMITS.length.
        while (band < LIMITS.length && d >= LIMITS[band]) {
            band++;
        }
        return band;
    }

    @Override
    public int compare(Item a, Item b) {
        return Double.compare(distanceOf(a), distanceOf(b));
    }

    @Override
    public String sectionTitleOf(List<Item> allItems, Item current) {
        int band = bandOf(current);
        // Only the band past the last bound is titled with "> " and the largest limit; every other
        // band uses "< " and its own bound.
        return band < LIMITS.length ? "< " + DateUtils.formatDistance(LIMITS[band])
                : "> " + DateUtils.formatDistance(LIMITS[LIMITS.length - 1]);
    }

    @Override
    public String sectionKeyOf(List<Item> allItems, Item current) {
        return String.valueOf(bandOf(current));
    }

    @Override
    public String sectionLabelOf(List<Item> allItems, Item current) {
        return sectionTitleOf(allItems, current);
    }
}
