/*
 * Narrows ProductLoader's queryAll by a search text and an optional innovation filter, keeping its
 * columns, table and S_ORDER ordering. The text is matched exactly against FIRMA_ID and as a
 * substring of NAME and NUMMER.
 */
package de.teldatix.android.eyeguidecf.model.db.entity.product;

import de.teldatix.android.eyeguidecf.core.data.model.base.ContentKind;
import de.teldatix.android.eyeguidecf.data.db.sql.CursorHelper;
import de.teldatix.android.eyeguidecf.data.db.sql.SqlBuilder;
import de.teldatix.android.eyeguidecf.data.db.sql.SqlStatement;

/**
 * Loads the products of an exhibitor (FIRMA_ID equal to the text) or whose name or number
 * contain the text; with innovationsOnly TRUE only the innovations.
 */
public class ProductQuery extends ProductLoader {
    private final String text;
    private final Boolean innovationsOnly;

    public ProductQuery(String text, Boolean innovationsOnly) {
        this.text = text;
        this.innovationsOnly = innovationsOnly;
    }

    @Override
    protected SqlStatement queryAll(ContentKind kind) {
        String table = getTableName();
        SqlBuilder sb = selectAll(kind);
        sb.where();
        // The parentheses keep the three OR terms together, so the innovation AND below restricts
        // all of them; without them AND would bind only to the NUMMER term.
        sb.append("(");
        sb.equal(table, "FIRMA_ID", text);
        sb.or();
        sb.like(table, "NAME", "%" + text + "%");
        sb.or();
        sb.like(table, "NUMMER", "%" + text + "%");
        sb.append(")");
        // A null innovationsOnly counts as false.
        if (Boolean.TRUE.equals(innovationsOnly)) {
            sb.and();
            // Bit test: FLAGS 3 gives 3 & 1 = 1 and is kept, FLAGS 2 gives 0 and is dropped.
            sb.append(CursorHelper.qualify(table, "FLAGS") + " & " + Product.FLAG_INNOVATION + " <> 0");
        }
        sb.orderBy(table, "S_ORDER");
        return sb.build();
    }
}
