package de.teldatix.android.eyeguidecf.data.db.model.base;

/**
 * Tests on FLAGS bit sets.
 */
public final class Flags {
    private Flags() {
    }

    /** True when all bits of the mask are set in the flags; null counts as no bits. */
    public static boolean matches(Integer flags, Integer mask) {
        int f = flags == null ? 0 : flags;
        int m = mask == null ? 0 : mask;
        return (f & m) == m;
    }
}
