package de.teldatix.android.eyeguidecf.data.list.sort;

import android.text.TextUtils;

import de.teldatix.android.eyeguidecf.core.data.model.base.Item;

import java.text.Collator;
import java.util.Comparator;

/**
 * Orders items by title in the collation of the device language. Titles that start with a digit
 * come before the others when numerics go first, and after them otherwise.
 */
public class SortComparator implements Comparator<Item> {
    private final boolean numericsFirst;
    private final Collator collator = Collator.getInstance();

    public SortComparator(boolean numericsFirst) {
        this.numericsFirst = numericsFirst;
    }

    @Override
    public int compare(Item first, Item second) {
        String a = first.getTitle() == null ? "" : first.getTitle();
        String b = second.getTitle() == null ? "" : second.getTitle();
        boolean aNumeric = startsWithDigit(a);
        boolean bNumeric = startsWithDigit(b);
        if (aNumeric != bNumeric) {
            return aNumeric == numericsFirst ? -1 : 1;
        }
        return collator.compare(a, b);
    }

    private static boolean startsWithDigit(String title) {
        return !TextUtils.isEmpty(title) && Character.isDigit(title.charAt(0));
    }
}
