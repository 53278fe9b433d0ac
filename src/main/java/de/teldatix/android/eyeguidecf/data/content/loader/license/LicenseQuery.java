/*
 * Builds a join of LIZENZEN_FIRMEN_REL and LIZENZEN for one exhibitor, ordered by the licence
 * S_ORDER, and reads (licence id, theme id) rows. It groups those rows by licence in first-seen
 * order. Then it turns each row into a pair of theme node and licence entry, and loads each
 * licence only once.
 */
package de.teldatix.android.eyeguidecf.data.content.loader.license;

import android.database.Cursor;
import android.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import de.teldatix.android.eyeguidecf.core.data.model.base.ContentKind;
import de.teldatix.android.eyeguidecf.core.data.model.content.ContentLoader;
import de.teldatix.android.eyeguidecf.core.data.model.content.ContentNode;
import de.teldatix.android.eyeguidecf.core.data.model.license.LicenseEntry;
import de.teldatix.android.eyeguidecf.core.data.model.license.LicenseProvider;
import de.teldatix.android.eyeguidecf.data.db.sql.Database;
import de.teldatix.android.eyeguidecf.data.db.sql.SqlBuilder;
import de.teldatix.android.eyeguidecf.data.db.sql.SqlStatement;

/**
 * Loads licences; {@link #findByCompany(String)} gives those of an exhibitor with their themes.
 */
public class LicenseQuery extends LicenseProvider {

    /**
     * The licences of the exhibitor, each with the theme it is held under, grouped by licence:
     * the pairs of one licence are adjacent and share one LicenseEntry.
     */
    public List<Pair<ContentNode, LicenseEntry>> findByCompany(String companyId) {
        SqlBuilder sb = new SqlBuilder();
        sb.select("LIZENZ_ID, THEMA_ID");
        sb.from("LIZENZEN_FIRMEN_REL, LIZENZEN");
        sb.where();
        sb.append("LIZENZEN_FIRMEN_REL.LIZENZ_ID = LIZENZEN.ID");
        sb.and();
        sb.equal("LIZENZEN_FIRMEN_REL", "FIRMA_ID", companyId);
        sb.orderBy("LIZENZEN", "S_ORDER");
        SqlStatement st = sb.build();
        List<String[]> rows = new ArrayList<String[]>();
        // The LinkedHashMap keeps the groups in the order of each licence's first row, which keeps
        // the query's S_ORDER. Rows of one licence end up adjacent even when the query interleaves
        // them. For example, the rows (A,t1),(B,t2),(A,t3) become A/t1, A/t3, B/t2.
        Map<String, List<String[]>> groups = new LinkedHashMap<String, List<String[]>>();
        Cursor cursor = Database.getInstance().query(st.sql(), st.args());
        try {
            while (cursor.moveToNext()) {
                String[] row = new String[]{cursor.getString(0), cursor.getString(1)};
                List<String[]> group = groups.get(row[0]);
                if (group == null) {
                    group = new ArrayList<String[]>();
                    groups.put(row[0], group);
                }
                group.add(row);
            }
        } finally {
            // The cursor is closed even when reading a row throws.
            cursor.close();
        }
        for (List<String[]> group : groups.values()) {
            rows.addAll(group);
        }
        // The cache makes every pair of one licence share the same LicenseEntry object, and it
        // means loadItem runs once per distinct licence id.
        Map<String, LicenseEntry> entries = new HashMap<String, LicenseEntry>();
        ContentLoader themes = new ContentLoader();
        List<Pair<ContentNode, LicenseEntry>> result = new ArrayList<Pair<ContentNode, LicenseEntry>>();
        for (String[] row : rows) {
            LicenseEntry entry = entries.get(row[0]);
            if (entry == null) {
                entry = (LicenseEntry) loadItem(ContentKind.DETAIL, row[0]);
                entries.put(row[0], entry);
            }
            // A row without a theme id gives a pair whose node is null, so callers must allow a
            // null theme.
            ContentNode node = row[1] == null ? null : themes.load(ContentKind.LIST, row[1]);
            result.add(new Pair<ContentNode, LicenseEntry>(node, entry));
        }
        return result;
    }
}
