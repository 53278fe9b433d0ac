/*
 * String helpers: an edit distance that also counts swaps of adjacent characters, single-quoting
 * with backslash escapes, and minimal HTML escaping.
 */
package de.teldatix.android.eyeguidecf.util;

import de.teldatix.android.eyeguidecf.AppLogger;

public final class StringUtils {
    /**
     * Fills a (length+1) by (length+1) table in which cell [i][j] is the distance between the
     * first i chars of s0 and the first j chars of sri. For "ab" against "ba", the plain steps
     * give 2 at [2][2], and the transposition step lowers it to [0][0] + 1 = 1.
     */
    static public int levenshteinDistance(String s0, String sri) {
        int[][] table = new int[s0.length() + 1][sri.length() + 1];
        char[] s0a = s0.toCharArray();
        char[] sria = sri.toCharArray();

        if (table == null) {
            AppLogger.logInfo("src.length() = " + s0.length() + " dest.length() = " + sri.length());
            if (s0.length() < 100 && sri.length() < 100) {
                AppLogger.logInfo("src = '" + s0 + "' dest = '" + sri + "'");
            }
        }

        // First column and first row: the distance to an empty prefix equals the other prefix's
        // length.
        for (int i = 0; i <= s0a.length; i++) {
            table[i][0] = i;
        }

        for (int j = 0; j <= sria.length; j++) {
            table[0][j] = j;
        }

        for (int i = 1; i <= s0a.length; i++) {
            for (int j = 1; j <= sria.length; j++) {
                int cost = s0a[i - 1] == sria[j - 1] ? 0 : 1;

                table[i][j] = Math.min(table[i - 1][j] + 1,
                        Math.min(table[i][j - 1] + 1,
                                table[i - 1][j - 1] + cost));

                // adjacent transposition
                if (i > 1 && j > 1 && s0a[i - 1] == sria[j - 2]
                        && s0a[i - 2] == sria[j - 1])
                    table[i][j] = Math.min(table[i][j], table[i - 2][j - 2] + cost);

            }
        }

        return table[s0a.length][sria.length];
    }

    /**
     * Backslashes are escaped first, so the backslashes added for quotes and newlines are not
     * doubled. For example, it's becomes 'it\'s', and a newline becomes the two characters \n.
     */
    public static String quoteString(String string) {
        String escaped = string.replaceAll("\\\\", "\\\\\\\\")
                .replaceAll("'", "\\\\'")
                .replaceAll("\n", "\\\\n");
        return ("'" + escaped + "'");
    }

    /**
     * & is replaced first, so the entities added for < and > are not escaped again. Newlines
     * become <br /> breaks, and quotes are left unchanged.
     */
    public static String escapeHtml(String plainText) {
        return plainText.replaceAll("&", "&amp;")
                .replaceAll("<", "&lt;")
                .replaceAll(">", "&gt;")
                .replaceAll("\n", "<br />");
    }
}
