package de.teldatix.android.eyeguidecf.db;

import de.teldatix.android.eyeguidecf.g.d.b.query.MapElement;
import de.teldatix.android.eyeguidecf.util.UriFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One highlight layer of the hall map (stands, a theme or the favourites): for each map id, the
 * map elements to highlight on that map. A map is in the layer while it has an entry; the root
 * map's entry may be empty. The filter is what the layer was built for (a theme id or the list of
 * stand ids).
 */
public class ItemSorter {

    private static final Comparator<MapElement> BY_ID = new Comparator<MapElement>() {
        @Override
        public int compare(MapElement lhs, MapElement rhs) {
            return String.valueOf(lhs.getId()).compareTo(String.valueOf(rhs.getId()));
        }
    };

    private final MapManager.MapMode mode;
    private final Object filter;
    private final Map<String, List<MapElement>> elementsByMap = new HashMap<String, List<MapElement>>();

    public ItemSorter(MapManager.MapMode mode) {
        this(mode, null);
    }

    public ItemSorter(MapManager.MapMode mode, Object filter) {
        this.mode = mode;
        this.filter = filter;
    }

    public Object getFilter() {
        return filter;
    }

    /** The filter as a URI value: a list of ids joined by U+2028, as stand_list takes them. */
    public Object getKey() {
        if (filter instanceof List) {
            return UriFactory.joinSeparated(((List<?>) filter).toArray(new String[0]));
        }
        return filter;
    }

    /** The layer's mode, as its ordinal. */
    public Integer getKind() {
        return mode.ordinal();
    }

    /** Sets the elements of one map (sorted by id when asked). */
    public void putItems(String mapId, List items, boolean sorted) {
        List<MapElement> elements = new ArrayList<MapElement>();
        for (Object item : items) {
            elements.add((MapElement) item);
        }
        if (sorted) {
            Collections.sort(elements, BY_ID);
        }
        elementsByMap.put(mapId, elements);
    }

    /** Adds an element to a map's entry, once. */
    public void putElement(String mapId, MapElement element, boolean sorted) {
        List<MapElement> elements = elementsByMap.get(mapId);
        if (elements == null) {
            elements = new ArrayList<MapElement>();
            elementsByMap.put(mapId, elements);
        }
        if (indexOf(elements, element) < 0) {
            elements.add(element);
            if (sorted) {
                Collections.sort(elements, BY_ID);
            }
        }
    }

    /** Adds an element to the entry of the map it lies on. */
    public void addElement(MapElement element) {
        if (element != null) {
            putElement(element.getMapId(), element, false);
        }
    }

    /** Removes an element from the map it lies on; a map left without elements leaves the layer. */
    public void removeElement(MapElement element) {
        if (element == null) {
            return;
        }
        List<MapElement> elements = elementsByMap.get(element.getMapId());
        if (elements != null) {
            int index = indexOf(elements, element);
            if (index >= 0) {
                elements.remove(index);
            }
            if (elements.isEmpty()) {
                elementsByMap.remove(element.getMapId());
            }
        }
    }

    public boolean contains(String mapId) {
        return elementsByMap.containsKey(mapId);
    }

    /** The elements to highlight on a map, or null when the map is not in the layer. */
    public Iterable<MapElement> getElements(String mapId) {
        return elementsByMap.get(mapId);
    }

    private static int indexOf(List<MapElement> elements, MapElement element) {
        for (int i = 0; i < elements.size(); i++) {
            if (String.valueOf(elements.get(i).getId()).equals(String.valueOf(element.getId()))) {
                return i;
            }
        }
        return -1;
    }
}
