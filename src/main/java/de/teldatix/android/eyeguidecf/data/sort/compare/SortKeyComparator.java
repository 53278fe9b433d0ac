/*
 * Compares strings piece by piece, each digit run as a whole number and other characters
 * case-insensitively, so "a2" sorts before "a10".
 */
package de.teldatix.android.eyeguidecf.data.sort.compare;

import java.util.Comparator;

/**
 * Orders sort keys such as map sort names: runs of digits by their number ("2" before "10"), the
 * rest ignoring case; null and empty keys first.
 */
public class SortKeyComparator implements Comparator<String> {

    @Override
    public int compare(String lhs, String rhs) {
        if (lhs == null || rhs == null) {
            // Null sorts before any non-null key; two nulls are equal.
            return lhs == null ? (rhs == null ? 0 : -1) : 1;
        }
        int i = 0;
        int j = 0;
        while (i < lhs.length() && j < rhs.length()) {
            char a = lhs.charAt(i);
            char b = rhs.charAt(j);
            if (Character.isDigit(a) && Character.isDigit(b)) {
                int endA = i;
                while (endA < lhs.length() && Character.isDigit(lhs.charAt(endA))) {
                    endA++;
                }
                int endB = j;
                while (endB < rhs.length() && Character.isDigit(rhs.charAt(endB))) {
                    endB++;
                }
                // Strips leading zeros but keeps the last digit: "007" becomes "7", "000" becomes
                // "0".
                String numA = lhs.substring(i, endA).replaceFirst("^0+(?=.)", "");
                String numB = rhs.substring(j, endB).replaceFirst("^0+(?=.)", "");
                // The longer number is larger, and equal lengths compare digit by digit: "10"
                // beats "9", while "007" and "7" tie and the scan goes on.
                int result = numA.length() != numB.length() ? numA.length() - numB.length() : numA.compareTo(numB);
                if (result != 0) {
                    return result;
                }
                i = endA;
                j = endB;
            } else {
                int result = Character.compare(Character.toLowerCase(a), Character.toLowerCase(b));
                if (result != 0) {
                    return result;
                }
                i++;
                j++;
            }
        }
        // Once one side runs out, the shorter remainder comes first: "ab" against "abc" gives 0 -
        // 1 = -1.
        return (lhs.length() - i) - (rhs.length() - j);
    }
}
