package de.teldatix.android.eyeguidecf.guide2015.view;

/**
 * One section of a list's index; the fast-scroll popup shows its label.
 */
public final class SectionDescriptor {
    private final String label;

    public SectionDescriptor(String label) {
        this.label = label == null ? "" : label;
    }

    @Override
    public String toString() {
        return label;
    }
}
