/*
 * Builds a tree from a nested configuration map, where each map-valued entry becomes a child node.
 * A node's actions come from an actions array or, when the node itself has a text entry, from the
 * node map taken as one action. Child lookup goes through a secondary index, so one entry can
 * answer to several comma-separated keys. The beacon manager walks from matched nodes up through
 * parent to collect actions, and getPath gives each node a stable identity for trigger history.
 */
package de.teldatix.android.eyeguidecf.beacon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class ConfigNode {

    private static final class ConfigKeys {
        /**
         * Entries under these keys are never treated as children, even if their values are maps.
         */
        public static final String[] reservedKeys = {"description", "actions"};

        public static boolean isReserved(String str) {
            for (String i : reservedKeys) {
                if (i.equals(str)) return true;
            }

            return false;
        }
    }

    private final String key; // path component key in mapping
    private final ConfigNode parent;

    private String description;
    private BeaconAction[] actions = null;

    private HashMap<String, ConfigNode> children = null;
    private HashMap<String, TreeSet<String>> childrenByKey = null;

    protected ConfigNode(ConfigNode parent, String key, Map<String, Object> data) {
        this.parent = parent;
        this.key = key;
        this.parse(data);
    }

    public ConfigNode(String key, Map<String, Object> data) {
        this(null, key, data);
    }

    @SuppressWarnings("unchecked")
    private void parse(Map<String, Object> data) {
        description = (String) data.get("description");

        // Actions must arrive as an Object[] of maps; a List here would fail the cast.
        Object[] actionsList = (Object[]) data.get("actions");
        if (actionsList != null) {
            actions = new BeaconAction[actionsList.length];
            for (int i = 0; i < actionsList.length; i++) {
                actions[i] = new BeaconAction((Map<String, Object>) actionsList[i]);
            }
        } else if (data.containsKey("text")) {
            actions = new BeaconAction[1];
            actions[0] = new BeaconAction(data);
        }

        children = new HashMap<>();
        childrenByKey = new HashMap<>();

        for (Map.Entry<String, Object> o : data.entrySet()) {
            // Scalar entries such as text, url or dates fail the Map test and are skipped, so a
            // node that carries actions can still have children.
            if (ConfigKeys.isReserved(o.getKey()) || !(o.getValue() instanceof Map)) {
                continue; // skip
            }

            String loweredKey = o.getKey().toLowerCase();
            // split multiple keys seperated by comma
            String[] split = loweredKey.split(",");
            for (String key : split) {
                TreeSet<String> keys = childrenByKey.get(key);
                if (keys == null) {
                    keys = new TreeSet<>();
                    childrenByKey.put(key, keys);
                }
                keys.add(loweredKey);
            }

            // Children are stored under the lowercased full key but keep their original-case key,
            // which getPath uses.
            children.put(loweredKey, new ConfigNode(this, o.getKey(), (Map<String, Object>) data.get(o.getKey())));
        }
    }

    public Map<String, ConfigNode> getChildren() {
        return children;
    }

    /**
     * this is mainly used to create unique keys so you know which actions of the same type
     * where performed
     */
    public String getPath() {
        // Prepends keys while climbing to the root. For example, root UUID, child 12 and
        // grandchild 12_3 yield UUID_12_12_3.
        ConfigNode n = this;
        String r = "";
        while (n != null) {
            r = n.getKey() + r;
            n = n.getParent();
            if (n != null)
                r = "_" + r; // separator is an underscore
        }

        return r;
    }

    public String getKey() {
        return key;
    }

    public ConfigNode getParent() {
        return parent;
    }

    public boolean hasActions() {
        return actions != null && actions.length > 0;
    }

    public boolean hasChildren() {
        return children != null && children.size() > 0;
    }

    public BeaconAction[] getActions() {
        return actions;
    }

    public List<ConfigNode> findChildren(String key) {
        // Returns null, not an empty list, when nothing matches; matches come in the TreeSet's
        // sorted order of full keys.
        ArrayList<ConfigNode> results = null;
        if (hasChildren()) {
            Set<String> children = childrenByKey.get(key);
            if (children != null) {
                for (String key_part : children) {
                    if (this.children.containsKey(key_part)) {
                        if (results == null) {
                            results = new ArrayList<>();
                        }

                        results.add(this.children.get(key_part));
                    }
                }
            }
        }

        return results;
    }
}
