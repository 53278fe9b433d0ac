/*
 * Narrows the person query of PersonFetcher to persons linked to the given talk id through
 * VORTRAEGE_PERSONEN_REL.VORTRAG_ID.
 */
package de.teldatix.android.eyeguidecf.data.db.loader.person;

import de.teldatix.android.eyeguidecf.data.db.sql.SqlBuilder;

/**
 * Loads the speakers of a talk.
 */
public class PersonListLoader extends PersonFetcher {
    private final String talkId;

    public PersonListLoader(String talkId) {
        this.talkId = talkId;
    }

    @Override
    protected void appendFilter(SqlBuilder sb) {
        // No and() call is needed here, because appendRelation writes its own leading AND.
        appendRelation(sb, "VORTRAEGE_PERSONEN_REL", "VORTRAG_ID", talkId);
    }
}
