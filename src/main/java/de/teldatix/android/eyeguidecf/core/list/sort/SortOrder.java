package de.teldatix.android.eyeguidecf.core.list.sort;

/**
 * How a list is sorted. The name is what preferences and saved states store.
 */
public enum SortOrder {
    NONE,
    CUSTOM,
    MANUAL,
    COUNTRY,
    HALL_AND_BOOTH,
    HALL_AND_S_ORDER,
    S_ORDER_NUMERICS_FIRST,
    S_ORDER_NUMERICS_LAST;

    /** The order stored under this name, or the default when there is none. */
    public static SortOrder parse(String name, SortOrder defaultOrder) {
        if (name != null) {
            for (SortOrder o : values()) {
                if (o.name().equalsIgnoreCase(name.trim())) {
                    return o;
                }
            }
        }
        return defaultOrder;
    }

    public static SortOrder fromString(String name, SortOrder defaultOrder) {
        return parse(name, defaultOrder);
    }
}
