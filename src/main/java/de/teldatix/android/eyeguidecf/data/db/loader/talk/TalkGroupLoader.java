/*
 * Narrows the talk query of ItemLoader to the talks linked to the given person id through
 * VORTRAEGE_PERSONEN_REL.PERSON_ID.
 */
package de.teldatix.android.eyeguidecf.data.db.loader.talk;

import java.util.Collections;

import de.teldatix.android.eyeguidecf.core.data.model.talk.ItemLoader;
import de.teldatix.android.eyeguidecf.data.db.sql.SqlBuilder;

/**
 * Loads the talks of a speaker.
 */
public class TalkGroupLoader extends ItemLoader {
    private final String personId;

    public TalkGroupLoader(String personId) {
        this.personId = personId;
    }

    @Override
    protected void appendFilter(SqlBuilder sb) {
        // appendRelation takes a list of values, so the single person id is wrapped in a
        // one-element list.
        appendRelation(sb, "VORTRAEGE_PERSONEN_REL", "PERSON_ID", Collections.singletonList(personId));
    }
}
