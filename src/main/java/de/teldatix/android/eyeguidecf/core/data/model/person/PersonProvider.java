package de.teldatix.android.eyeguidecf.core.data.model.person;

import android.text.TextUtils;

import de.teldatix.android.eyeguidecf.data.db.loader.person.PersonFetcher;
import de.teldatix.android.eyeguidecf.data.db.sql.SqlBuilder;

/**
 * Loads the persons of a kind: the speakers (type "VORTRAEGE") or the contacts of exhibitors
 * (type "FIRMEN"), with a position containing the role text; empty values do not filter.
 */
public class PersonProvider extends PersonFetcher {
    private final String type;
    private final String roles;

    public PersonProvider(String type, String roles) {
        this.type = type;
        this.roles = roles;
    }

    @Override
    protected void appendFilter(SqlBuilder sb) {
        if ("VORTRAEGE".equalsIgnoreCase(type) || "FIRMEN".equalsIgnoreCase(type)) {
            String table = type.toUpperCase() + "_PERSONEN_REL";
            sb.and();
            sb.column("PERSONEN", "ID");
            sb.in();
            sb.append("( SELECT PERSON_ID FROM " + table + " )");
        }
        if (!TextUtils.isEmpty(roles)) {
            sb.and();
            sb.like("PERSONEN", "POSITION", "%" + roles + "%");
        }
    }
}
