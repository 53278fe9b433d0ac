/*
 * Orders talk lists and splits them into sections. compare sorts the items, and the three section
 * methods turn the same start date into a title, a grouping key and a short label.
 */
package de.teldatix.android.eyeguidecf.core.list.sort;

import de.teldatix.android.eyeguidecf.adapter.sort.SectionProvider;
import de.teldatix.android.eyeguidecf.core.data.model.base.Item;
import de.teldatix.android.eyeguidecf.data.db.content.talks.Talk;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Talks by start time, then title. Sections are days, or start times when the list shows a single
 * day (byTime). Items without a start come last, in one untitled section.
 */
public class CustomCategoryOption implements SectionProvider {
    /**
     * True groups the list by start minute, false by calendar day.
     */
    private final boolean byTime;

    public CustomCategoryOption(boolean byTime) {
        this.byTime = byTime;
    }

    private static Date startOf(Item item) {
        return item instanceof Talk ? ((Talk) item).getStartDate() : null;
    }

    @Override
    public int compare(Item a, Item b) {
        // Items that are not talks and talks without a start have a null date. A null sorts after
        // any date, and two nulls fall through to the title comparison.
        Date da = startOf(a), db = startOf(b);
        if (da == null || db == null) {
            if (da != db) return da == null ? 1 : -1;
        } else if (!da.equals(db)) {
            return da.compareTo(db);
        }
        // Null titles count as empty, so among equal starts they sort first. Case is ignored.
        String ta = a.getTitle() == null ? "" : a.getTitle();
        String tb = b.getTitle() == null ? "" : b.getTitle();
        return ta.compareToIgnoreCase(tb);
    }

    @Override
    public String sectionTitleOf(List<Item> allItems, Item current) {
        Date d = startOf(current);
        if (d == null) return "";
        return byTime ? DateFormat.getTimeInstance(DateFormat.SHORT).format(d)
                : DateFormat.getDateInstance(DateFormat.FULL).format(d);
    }

    @Override
    public String sectionKeyOf(List<Item> allItems, Item current) {
        Date d = startOf(current);
        if (d == null) return "";
        // A fixed pattern in Locale.ROOT keeps keys the same across locales. For example, with
        // byTime a talk starting at 09:05 gets a key ending in 0905.
        return new SimpleDateFormat(byTime ? "yyyyMMddHHmm" : "yyyyMMdd", Locale.ROOT).format(d);
    }

    @Override
    public String sectionLabelOf(List<Item> allItems, Item current) {
        Date d = startOf(current);
        if (d == null) return "";
        // The label is shorter than the title: the short time when byTime is set, otherwise day
        // and month as dd.MM.
        return byTime ? DateFormat.getTimeInstance(DateFormat.SHORT).format(d)
                : new SimpleDateFormat("dd.MM.", Locale.getDefault()).format(d);
    }
}
