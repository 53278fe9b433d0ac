package de.teldatix.android.eyeguidecf.themefilter;

import de.teldatix.android.eyeguidecf.core.data.model.base.ContentKind;
import de.teldatix.android.eyeguidecf.core.data.model.base.Item;
import de.teldatix.android.eyeguidecf.core.data.model.content.ContentLoader;
import de.teldatix.android.eyeguidecf.core.data.model.content.ContentNode;
import de.teldatix.android.eyeguidecf.core.list.filter.Choice;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A theme of the filter dialog with its choosable sub-themes. A main theme holds the ids chosen
 * below it; a sub-theme is chosen or not, and an aggregate sub-theme (flag 512) opens its own
 * list.
 */
public final class PersonListBuilder implements Item {
    static final int FLAG_AGGREGATE = 512;

    private final ContentNode theme;
    private final boolean main;
    private final Collection<String> presetValues;
    private final String groupKey;
    private List<PersonListBuilder> sublist;
    boolean selected;
    private boolean presetCleared;

    private PersonListBuilder(ContentNode theme, boolean main, Collection<String> presetValues, String groupKey) {
        this.theme = theme;
        this.main = main;
        this.presetValues = presetValues;
        this.groupKey = groupKey;
    }

    /**
     * A main theme, with the values chosen before and the key of its group (null: the theme's
     * own group key).
     */
    static PersonListBuilder create(Item item, Collection<String> values, String groupKey) {
        return new PersonListBuilder((ContentNode) item, true, values, groupKey);
    }

    /**
     * The values of a theme's list in the order of its sub-themes; values that are no sub-theme
     * of it come last, e.g. for sub-themes A, B, C the values [C, X, A] give [A, C, X].
     */
    public static List<String> sort(String key, List<String> values) {
        List<Item> children = new ContentLoader(key).load(ContentKind.LIST);
        final List<String> order = new ArrayList<>();
        if (children != null) {
            for (Item child : children) order.add(child.getId());
        }
        List<String> sorted = new ArrayList<>(values);
        Collections.sort(sorted, new Comparator<String>() {
            private int rank(String value) {
                int i = order.indexOf(value);
                return i < 0 ? Integer.MAX_VALUE : i;
            }

            @Override
            public int compare(String a, String b) {
                return Integer.compare(rank(a), rank(b));
            }
        });
        return sorted;
    }

    @Override
    public String getId() {
        return theme.getId();
    }

    @Override
    public String getTitle() {
        return theme.getTitle();
    }

    /**
     * The theme itself.
     */
    ContentNode getFilterTerm() {
        return theme;
    }

    String getGroupKey() {
        return groupKey != null ? groupKey : theme.getGroupKey();
    }

    /**
     * Main themes and aggregates open a list of sub-themes; the others are chosen directly.
     */
    boolean hasSublist() {
        return main || theme.hasFlag(FLAG_AGGREGATE);
    }

    /**
     * The sub-themes holding content of the given class, loaded once; a sub-theme starts chosen
     * when its id was among the values chosen before.
     */
    synchronized List<PersonListBuilder> loadSublist(List<String> preselectedIds, ContentNode source, Class themeClass) {
        if (sublist == null) {
            sublist = new ArrayList<>();
            List<Item> children = new ContentLoader(theme.getId(), themeClass).load(ContentKind.LIST);
            if (children != null) {
                for (Item child : children) {
                    PersonListBuilder sub = new PersonListBuilder((ContentNode) child, false, presetValues, null);
                    sub.selected = !presetCleared && presetValues != null && presetValues.contains(child.getId());
                    sub.presetCleared = presetCleared;
                    sublist.add(sub);
                }
            }
        }
        return sublist;
    }

    /**
     * Unchooses this theme and everything below it.
     */
    void resetSelection() {
        selected = false;
        presetCleared = true;
        if (sublist != null) {
            for (PersonListBuilder sub : sublist) sub.resetSelection();
        }
    }

    /**
     * The values chosen below this theme: the ids of the chosen sub-themes, or the values chosen
     * before while the sub-themes are not loaded yet.
     */
    List<String> getSelectedValues() {
        if (sublist == null) {
            return presetValues != null && !presetCleared ? new ArrayList<>(presetValues) : new ArrayList<String>();
        }
        List<String> values = new ArrayList<>();
        boolean pending = false;
        for (PersonListBuilder sub : sublist) {
            if (sub.hasSublist() && sub.sublist == null) {
                pending |= !sub.presetCleared;
            } else if (sub.hasSublist()) {
                values.addAll(sub.getSelectedValues());
            } else if (sub.selected) {
                values.addAll(Choice.selectedValuesOf(sub.theme));
            }
        }
        if (pending && presetValues != null) {
            for (String value : presetValues) {
                if (!isBelow(value) && !values.contains(value)) values.add(value);
            }
        }
        return values;
    }

    private boolean isBelow(String id) {
        if (sublist == null) return false;
        for (PersonListBuilder sub : sublist) {
            if (id.equals(sub.getId()) || sub.isBelow(id)) return true;
        }
        return false;
    }
}
