/*
 * Holds a theme's selected values as lists keyed by type: offer, search, and the empty string for
 * untyped defaults. themeKeys lists these three keys, and MatchmakingApi walks them in that order.
 * The add methods append to an existing list, so a list must already be stored for that key.
 */
package de.teldatix.android.eyeguidecf.matchmaking2;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ThemeMap {
    private Map<String, List<String>> themes = new HashMap<>();

    public static Collection<String> themeKeys() {
        // Order matters: themesToJson visits the empty key last, so its plain array wins over
        // typed values.
        return Arrays.asList("offer", "search", "");
    }

    public List<String> getDefaultValues() {
        return themes.get("");
    }

    public boolean hasDefault() {
        return themes.containsKey("");
    }

    public void setDefault(List<String> values) {
        themes.put("", values);
    }

    public List<String> getValues(String type) {
        return themes.get(type);
    }

    public void setValues(String type, List<String> values) {
        themes.put(type, values);
    }

    public void addValue(String type, String value) {
        themes.get(type).add(value);
    }

    public void addDefault(String value) {
        themes.get("").add(value);
    }

}
