/*
 * Selects the rows of STAENDE whose ID appears in a subquery, and builds a Stand from each row.
 * The subquery runs through two levels: favourites of the exhibitor type give exhibitor ids, and
 * those ids give each exhibitor's main stand through FIRMEN_STAENDE_REL. selectFavouriteStands is
 * public and static so other queries can embed the same subquery.
 */
package de.teldatix.android.eyeguidecf.modules.data.content.query;

import android.database.Cursor;

import de.teldatix.android.eyeguidecf.core.data.model.base.BaseQuery;
import de.teldatix.android.eyeguidecf.core.data.model.base.ContentKind;
import de.teldatix.android.eyeguidecf.core.data.model.base.Item;
import de.teldatix.android.eyeguidecf.core.data.model.firm.Firm;
import de.teldatix.android.eyeguidecf.data.db.sql.SqlBuilder;
import de.teldatix.android.eyeguidecf.data.db.sql.SqlStatement;
import de.teldatix.android.eyeguidecf.favourites.db.EntityType;
import de.teldatix.android.eyeguidecf.g.d.b.query.Stand;

/**
 * Loads the stops of a round trip: the main stands of the favourite exhibitors.
 */
public class RoundTripQuery extends BaseQuery {
    @Override
    protected Item createItem(ContentKind kind, Cursor cursor) {
        // Each cursor row becomes one Stand.
        return new Stand().loadFromCursor(cursor);
    }

    @Override
    protected SqlStatement queryAll(ContentKind kind) {
        SqlBuilder sb = selectAllFrom("STAENDE");
        sb.where();
        sb.column("STAENDE", "ID");
        sb.in();
        // The caller wraps the subquery in parentheses, since selectFavouriteStands appends none
        // around itself.
        sb.append("(");
        selectFavouriteStands(sb);
        sb.append(")");
        return sb.build();
    }

    /**
     * "SELECT STAND_ID FROM FIRMEN_STAENDE_REL WHERE ..." selecting the main stands (S_ORDER "01",
     * empty or null) of the favourite exhibitors, for a subquery.
     */
    public static void selectFavouriteStands(SqlBuilder sb) {
        sb.select("STAND_ID");
        sb.from("FIRMEN_STAENDE_REL");
        sb.where();
        // Groups the three S_ORDER alternatives, so the AND on FIRMA_ID applies to all of them.
        sb.append("(");
        sb.isEqual("FIRMEN_STAENDE_REL", "S_ORDER", "01");
        sb.or();
        sb.isEqual("FIRMEN_STAENDE_REL", "S_ORDER", "");
        sb.or();
        sb.isNull("FIRMEN_STAENDE_REL", "S_ORDER");
        sb.append(")");
        sb.and();
        sb.column("FIRMEN_STAENDE_REL", "FIRMA_ID");
        sb.in();
        sb.append("(");
        sb.select("ENTITY_ID");
        sb.from("FAVOURITES");
        sb.where();
        // Only favourites of the exhibitor type count, so a favourite of another type with the
        // same id does not match.
        sb.equal("FAVOURITES", "ENTITY_TYPE", EntityType.of(Firm.class).toString());
        sb.append(")");
    }

    @Override
    public Class getItemClass() {
        return Stand.class;
    }
}
