/*
 * Narrows the talk query to talks whose id is among the talk-type favourites with state bit 8 set,
 * by appending an AND ... IN (subselect) condition.
 */
package de.teldatix.android.eyeguidecf.data.loader.model.talk;

import de.teldatix.android.eyeguidecf.core.data.model.talk.ItemLoader;
import de.teldatix.android.eyeguidecf.data.db.content.talks.Talk;
import de.teldatix.android.eyeguidecf.data.db.sql.SqlBuilder;
import de.teldatix.android.eyeguidecf.favourites.db.EntityType;

/**
 * Loads the favourite talks with a reminder (favourite state bit 8).
 */
public class TalkQuery extends ItemLoader {
    @Override
    protected void appendFilter(SqlBuilder sb) {
        // Begins with AND, so the builder must already hold a WHERE clause.
        sb.and();
        sb.column("VORTRAEGE", "ID");
        sb.in();
        sb.append("(");
        sb.select("ENTITY_ID");
        sb.from("FAVOURITES");
        sb.where();
        sb.equal("FAVOURITES", "ENTITY_TYPE", EntityType.of(Talk.class).toString());
        sb.and();
        // A bit test: state 12 matches, state 4 does not.
        sb.append("FAVOURITES.STATE & 8 <> 0");
        sb.append(")");
    }
}
