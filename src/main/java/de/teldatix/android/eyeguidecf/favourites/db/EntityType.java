package de.teldatix.android.eyeguidecf.favourites.db;

import de.teldatix.android.eyeguidecf.brands.Brand;
import de.teldatix.android.eyeguidecf.core.data.model.firm.Firm;
import de.teldatix.android.eyeguidecf.core.data.model.license.LicenseEntry;
import de.teldatix.android.eyeguidecf.data.db.content.talks.Talk;
import de.teldatix.android.eyeguidecf.data.db.model.press.PressInfosEntity;
import de.teldatix.android.eyeguidecf.data.loader.entity.person.Person;
import de.teldatix.android.eyeguidecf.g.d.b.vehicle.Vehicle;
import de.teldatix.android.eyeguidecf.jobs.Job;
import de.teldatix.android.eyeguidecf.model.db.entity.product.Product;
import de.teldatix.android.eyeguidecf.themes.Theme;

/**
 * The kinds of entity a favourite can be. The name is what FAVOURITES.ENTITY_TYPE stores.
 */
public enum EntityType {
    COMPANY(Firm.class, "FIRMEN"),
    TALK(Talk.class, "VORTRAEGE"),
    VEHICLE(Vehicle.class, "FAHRZEUGE"),
    PRODUCT(Product.class, "PRODUKTE"),
    BRAND(Brand.class, "MARKEN"),
    THEME(Theme.class, "THEMEN"),
    PRESSINFO(PressInfosEntity.class, "PRESSEINFOS"),
    JOB(Job.class, "JOBS"),
    LICENSE(LicenseEntry.class, "LIZENZEN"),
    PERSON(Person.class, "PERSONEN");

    private final Class entityClass;
    private final String table;

    EntityType(Class entityClass, String table) {
        this.entityClass = entityClass;
        this.table = table;
    }

    /** The type of the class or of its nearest listed superclass; null if none. */
    public static EntityType of(Class c) {
        for (EntityType t : values()) {
            if (t.entityClass.equals(c)) {
                return t;
            }
        }
        for (EntityType t : values()) {
            if (c != null && t.entityClass.isAssignableFrom(c)) {
                return t;
            }
        }
        return null;
    }

    public static EntityType fromClass(Class c) {
        return of(c);
    }

    /** The type stored under this name; null if none. */
    public static EntityType fromName(String name) {
        for (EntityType t : values()) {
            if (t.name().equals(name)) {
                return t;
            }
        }
        return null;
    }

    public static EntityType fromType(String name) {
        return fromName(name);
    }

    /** The code stored for the type (FAVOURITES.ENTITY_TYPE). */
    public String getCode() {
        return name();
    }

    /** The content table of the entities. */
    public String tableName() {
        return table;
    }

    public Class getEntityClass() {
        return entityClass;
    }

    public Class toClass() {
        return entityClass;
    }
}
