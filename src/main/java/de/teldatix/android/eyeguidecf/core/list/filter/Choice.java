package de.teldatix.android.eyeguidecf.core.list.filter;

import android.text.TextUtils;

import de.teldatix.android.eyeguidecf.core.data.model.base.FilterTerm;
import de.teldatix.android.eyeguidecf.core.data.model.base.Item;
import de.teldatix.android.eyeguidecf.core.data.model.base.ItemFactory;
import de.teldatix.android.eyeguidecf.core.data.model.firm.Firm;
import de.teldatix.android.eyeguidecf.core.data.model.firm.FirmItem;
import de.teldatix.android.eyeguidecf.core.data.model.talk.ExaminationGroup;
import de.teldatix.android.eyeguidecf.data.db.content.talks.Talk;
import de.teldatix.android.eyeguidecf.jobs.Job;
import de.teldatix.android.eyeguidecf.jobs.MultiThemeJobLoader;
import de.teldatix.android.eyeguidecf.themefilter.Match;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A list filter: the themes chosen per theme group, text terms on columns (keyed by their label's
 * string resource), on/off matches, and the frame it was made for (title, keys, content
 * class). It turns into the item source of a content class, and round-trips as JSON.
 */
public class Choice {

    private static final class Group {
        final List<String> values;
        final String key;

        Group(Collection<String> values, String key) {
            this.values = values != null ? new ArrayList<String>(values) : new ArrayList<String>();
            this.key = key;
        }
    }

    private final LinkedHashMap<String, Group> groups = new LinkedHashMap<>();
    private final LinkedHashMap<Integer, FilterTerm> terms = new LinkedHashMap<>();
    private final List<Match> matches = new ArrayList<>();
    private final List<String> preselectedIds = new ArrayList<>();
    private String title, subtitle, key, baseKey, categoryId, listId, languageCode;
    private Class contentClass;

    /**
     * True for no choice, or one that selects nothing.
     */
    public static boolean isNullOrEmpty(Choice choice) {
        return choice == null || choice.isEmpty();
    }

    /**
     * The values that choosing a theme adds: its id.
     */
    public static List<String> selectedValuesOf(Item theme) {
        return Collections.singletonList(theme.getId());
    }

    /**
     * Nothing chosen: no theme, no term text and no match set.
     */
    public boolean isEmpty() {
        for (Group g : groups.values()) {
            if (!g.values.isEmpty()) return false;
        }
        for (FilterTerm t : terms.values()) {
            if (!TextUtils.isEmpty(t.getDefaultValue())) return false;
        }
        for (Match m : matches) {
            if (m.isSelected()) return false;
        }
        return true;
    }

    public void addGroup(String title, Collection<String> values, String key) {
        groups.put(title, new Group(values, key));
    }

    /**
     * The titles of the theme groups, in the order they were added.
     */
    public Collection<String> getKeys() {
        return groups.keySet();
    }

    /**
     * The values chosen in a group, or null for an unknown group.
     */
    public List<String> getValues(String title) {
        Group g = groups.get(title);
        return g != null ? g.values : null;
    }

    /**
     * The key of a group, or null for an unknown group.
     */
    public String getThemeFor(String title) {
        Group g = groups.get(title);
        return g != null ? g.key : null;
    }

    public void addTerm(int labelRes, FilterTerm term) {
        terms.put(labelRes, term);
    }

    public Set<Map.Entry<Integer, FilterTerm>> getTerms() {
        return terms.entrySet();
    }

    public void addMatch(String id, boolean selected) {
        matches.add(new Match(id, selected));
    }

    public List<Match> getMatches() {
        return matches;
    }

    /**
     * An on/off condition by name, as addMatch: the match search sends the selected ones (MatchmakingApi).
     */
    public void put(String name, boolean value) {
        addMatch(name, value);
    }

    public void addPreselectedId(String id) {
        preselectedIds.add(id);
    }

    public List<String> getPreselectedIds() {
        return preselectedIds;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Limits the items to those of one theme.
     */
    public void setBaseKey(String baseKey) {
        this.baseKey = baseKey;
    }

    /**
     * Limits the items to those of one category.
     */
    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setListId(String listId) {
        this.listId = listId;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public Class getContentClass() {
        return contentClass;
    }

    public void setContentClass(Class contentClass) {
        this.contentClass = contentClass;
    }

    /**
     * The item source of a content class under this filter: items linked to at least one theme of
     * every group (the base key and category count as groups of one) and matching every term.
     * Null for a class that has no filtered source.
     */
    public ItemFactory getFactory(Class itemClass) {
        List<List<String>> themeGroups = new ArrayList<>();
        for (Group g : groups.values()) {
            if (!g.values.isEmpty()) themeGroups.add(g.values);
        }
        if (!TextUtils.isEmpty(baseKey)) themeGroups.add(Collections.singletonList(baseKey));
        if (!TextUtils.isEmpty(categoryId)) themeGroups.add(Collections.singletonList(categoryId));
        List<FilterTerm> filters = new ArrayList<>();
        for (FilterTerm t : terms.values()) {
            if (!TextUtils.isEmpty(t.getDefaultValue())) filters.add(t);
        }
        if (Firm.class.equals(itemClass)) {
            return new FirmItem(themeGroups, filters);
        } else if (Talk.class.equals(itemClass)) {
            return new ExaminationGroup(themeGroups, filters);
        } else if (Job.class.equals(itemClass)) {
            return new MultiThemeJobLoader(themeGroups, filters);
        }
        return null;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        JSONArray jsonGroups = new JSONArray();
        for (Map.Entry<String, Group> e : groups.entrySet()) {
            JSONObject g = new JSONObject();
            g.put("title", e.getKey());
            g.put("key", e.getValue().key);
            g.put("values", new JSONArray(e.getValue().values));
            jsonGroups.put(g);
        }
        json.put("groups", jsonGroups);
        JSONArray jsonTerms = new JSONArray();
        for (Map.Entry<Integer, FilterTerm> e : terms.entrySet()) {
            FilterTerm t = e.getValue();
            JSONObject term = new JSONObject();
            term.put("label", e.getKey());
            term.put("table", t.getTable());
            term.put("column", t.getColumn());
            term.put("mode", t.getMode().name());
            term.put("value", t.getDefaultValue());
            jsonTerms.put(term);
        }
        json.put("terms", jsonTerms);
        JSONObject jsonMatches = new JSONObject();
        for (Match m : matches) {
            jsonMatches.put(m.getId(), m.isSelected());
        }
        json.put("matches", jsonMatches);
        json.put("preselectedIds", new JSONArray(preselectedIds));
        json.putOpt("title", title);
        json.putOpt("subtitle", subtitle);
        json.putOpt("key", key);
        json.putOpt("baseKey", baseKey);
        json.putOpt("categoryId", categoryId);
        json.putOpt("listId", listId);
        json.putOpt("languageCode", languageCode);
        if (contentClass != null) json.put("contentClass", contentClass.getName());
        return json;
    }

    /**
     * Reads what toJson wrote; keys that are missing leave their part empty.
     */
    public static Choice fromJson(JSONObject json) throws JSONException {
        Choice c = new Choice();
        JSONArray jsonGroups = json.optJSONArray("groups");
        for (int i = 0; jsonGroups != null && i < jsonGroups.length(); i++) {
            JSONObject g = jsonGroups.getJSONObject(i);
            JSONArray values = g.optJSONArray("values");
            List<String> list = new ArrayList<>();
            for (int j = 0; values != null && j < values.length(); j++) list.add(values.getString(j));
            c.addGroup(g.optString("title", null), list, g.optString("key", null));
        }
        JSONArray jsonTerms = json.optJSONArray("terms");
        for (int i = 0; jsonTerms != null && i < jsonTerms.length(); i++) {
            JSONObject t = jsonTerms.getJSONObject(i);
            c.addTerm(t.getInt("label"), new FilterTerm(t.getString("table"), t.getString("column"),
                    t.optString("value", ""), FilterTerm.TermMode.valueOf(t.getString("mode"))));
        }
        JSONObject jsonMatches = json.optJSONObject("matches");
        if (jsonMatches != null) {
            for (java.util.Iterator<String> it = jsonMatches.keys(); it.hasNext(); ) {
                String id = it.next();
                c.addMatch(id, jsonMatches.getBoolean(id));
            }
        }
        JSONArray ids = json.optJSONArray("preselectedIds");
        for (int i = 0; ids != null && i < ids.length(); i++) c.addPreselectedId(ids.getString(i));
        c.title = json.optString("title", null);
        c.subtitle = json.optString("subtitle", null);
        c.key = json.optString("key", null);
        c.baseKey = json.optString("baseKey", null);
        c.categoryId = json.optString("categoryId", null);
        c.listId = json.optString("listId", null);
        c.languageCode = json.optString("languageCode", null);
        String cls = json.optString("contentClass", null);
        if (cls != null) {
            try {
                c.contentClass = Class.forName(cls);
            } catch (ClassNotFoundException e) {
                c.contentClass = null;
            }
        }
        return c;
    }
}
