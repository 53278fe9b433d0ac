/*
 * Keeps one shared map state for the app: the map layers of highlighted stands, favourites and
 * theme hits; the target being shown; a destination; and a computed route that the user can step
 * through. getInstance creates the object once and registers it with AppContext, so later Firm
 * changes reach onChanged and update the favourites layer in place. Stand ids become MapTargets by
 * converting the stand centre to latitude and longitude. startRoute needs both a current target
 * and a destination, then runs a background path search whose result setRoutes stores as
 * routePoints. Listeners get MapListener callbacks when targets, modes or routes change.
 */
package de.teldatix.android.eyeguidecf.db;

import android.graphics.PointF;
import android.location.Location;
import android.os.AsyncTask;
import android.text.TextUtils;

import de.teldatix.android.eyeguidecf.core.data.model.firm.Firm;
import de.teldatix.android.eyeguidecf.data.loader.DetailLoaders;
import de.teldatix.android.eyeguidecf.core.data.model.base.ContentKind;
import de.teldatix.android.eyeguidecf.core.data.model.base.ItemFactory;
import de.teldatix.android.eyeguidecf.core.data.model.base.QueryExecutor;
import de.teldatix.android.eyeguidecf.g.d.b.route.DijkstraPathBuilder;
import de.teldatix.android.eyeguidecf.g.d.b.route.PathStep;
import de.teldatix.android.eyeguidecf.g.d.b.query.FavouriteTarget;
import de.teldatix.android.eyeguidecf.g.d.b.query.FirmStandQuery;
import de.teldatix.android.eyeguidecf.g.d.b.query.Karte;
import de.teldatix.android.eyeguidecf.g.d.b.query.KarteRequest;
import de.teldatix.android.eyeguidecf.g.d.b.query.KartenQuery;
import de.teldatix.android.eyeguidecf.g.d.b.query.MapElement;
import de.teldatix.android.eyeguidecf.g.d.b.query.MapElementQuery;
import de.teldatix.android.eyeguidecf.g.d.b.query.MapNode;
import de.teldatix.android.eyeguidecf.g.d.b.query.StandRelationQuery;
import de.teldatix.android.eyeguidecf.g.d.b.query.StandsByIdsQuery;
import de.teldatix.android.eyeguidecf.g.d.b.query.StaendeQuery;
import de.teldatix.android.eyeguidecf.g.d.b.query.Stand;
import de.teldatix.android.eyeguidecf.data.db.model.poi.MapMarker;
import de.teldatix.android.eyeguidecf.util.AnalyticsTracker;
import de.teldatix.android.eyeguidecf.util.CoordinateConverter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * Single instance reached through getInstance; the private constructor leaves every field at its
 * declared start value.
 */
public final class MapManager implements ChangeListener {
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static MapManager instance;
    /**
     * Set to the current target when a route search starts, and to the first route node by
     * applyRoutes with a fixed route; returned by getLastTarget.
     */
    private MapTarget committedTarget;
    /**
     * The target now shown. While stepping a route, its index is the position in routePoints and
     * drives moveNext, movePrevious, countSegments and getNextStopName.
     */
    private MapTarget currentTarget;
    /**
     * Set by setDestination. clearPendingNavigation clears it only while a reload is pending.
     */
    private MapTarget destination;
    /**
     * The list last given to setRoutesAndReset, kept apart from routePoints because cancelRoute
     * and refresh null the latter.
     */
    private ArrayList<PathStep> routeSource;
    /**
     * Maps each stand element found by loadStandLayer to the stand id it was loaded for; a new map
     * replaces it on each rebuild of the stand layer.
     */
    private HashMap<MapElement, String> stopTitles;
    /**
     * Keyed by marker id, so adding a marker with an id already present replaces the earlier one.
     */
    HashMap<String, MapMarker> markers = new HashMap();
    /**
     * Each of the three layers is built on first use; favourites is then kept current by onChanged
     * instead of being rebuilt.
     */
    private ItemSorter favouritesLayer = null;
    private ItemSorter standLayer = null;
    private ItemSorter themeLayer = null;
    private boolean reloadPending = false;
    private boolean routeReloadPending = false;
    /**
     * Null means there is no route; hasRoute and every stepping method test this first.
     */
    private ArrayList<PathStep> routePoints = null;
    private RouteTask routeTask = null;
    private final MapElementQuery stopLookup = new MapElementQuery();
    private final KartenQuery stationLookup = new KartenQuery();
    /**
     * The first map returned for parent id "-1" is taken as the root. Every layer puts an empty
     * item list under its id, and coordinates on it use raw node positions.
     */
    private final Karte rootStation = (Karte) new KartenQuery("-1", (String) null).load(ContentKind.LIST).get(0);
    /**
     * A set, so adding the same listener twice keeps one entry, and the order of notification is
     * not fixed.
     */
    private HashSet<MapManager.MapListener> listeners = new HashSet();

    private MapManager() {
    }

    /**
     * cancel(false) does not interrupt the search, but a cancelled AsyncTask calls onCancelled in
     * place of onPostExecute, so its route is never applied. The route is cleared even when no
     * task exists.
     */
    private void cancelRoute() {
        if(this.routeTask != null) {
            this.routeTask.cancel(false);
        }

        this.routePoints = null;
    }

    /**
     * The layer is populated only once, when created; applyFavouriteFlags changes it after that.
     */
    private ItemSorter ensureFavouritesLayer() {
        if(this.favouritesLayer == null) {
            this.favouritesLayer = new ItemSorter(MapManager.MapMode.FAVOURITES);
            this.populateLayer(MapManager.MapMode.FAVOURITES, this.favouritesLayer);
        }

        return this.favouritesLayer;
    }

    /**
     * Registration with AppContext happens only on creation, so the instance is never registered
     * twice.
     */
    public static MapManager getInstance() {
        if(instance == null) {
            instance = new MapManager();
            AppContext.getInstance().addChangeListener(instance);
        }

        return instance;
    }

    public void requestReload() {
        this.reloadPending = true;
    }

    /**
     * Drops the route and shows the destination again, then tells listeners through
     * onRoutesChanged.
     */
    public void refresh() {
        this.routePoints = null;
        this.currentTarget = this.getDestination();
        Iterator iterator = this.listeners.iterator();

        while(iterator.hasNext()) {
            MapManager.MapListener listener = (MapManager.MapListener)iterator.next();
            listener.onRoutesChanged();
        }

    }

    public void clearMarkers() {
        this.markers.clear();
    }

    /**
     * Fails fast with a RuntimeException when either end is missing, before any earlier task is
     * cancelled.
     */
    public void startRoute() {
        if(this.currentTarget == null || this.destination == null) {
            throw new RuntimeException("Insufficient data for navigation.");
        }

        // Cancelling first means an older search cannot later overwrite the route of this one.
        this.cancelRoute();
        this.routeTask = this.new RouteTask();
        // The single null parameter is ignored by doInBackground.
        this.routeTask.execute(new Object[]{null});
    }

    /**
     * Does nothing unless a reload is pending; then it clears both flags and forgets the
     * destination.
     */
    public void clearPendingNavigation() {
        if(this.reloadPending || this.routeReloadPending) {
            this.reloadPending = false;
            this.routeReloadPending = false;
            this.destination = null;
        }

    }

    public MapManager.MapTarget getCurrentTarget() {
        return this.currentTarget;
    }

    /**
     * Gives the 1-based step number of the current point, with each merged elevator change counted
     * as one step. Each index i from 1 to current-1 adds one unless the triple (i-1, i, i+1) is a
     * split point. For example, at index 3 with no split points the result is 1 + 2 = 3. At the
     * last index the loop covers the same triples as countRoutes, so both give the same number. A
     * route and a current target must exist.
     */
    public int countSegments() {
        int l = this.getCurrentTarget().getIndex();
        int segIx = 1;
        int i = 1;

        while(i < l) {
            if(!this.isSplitPoint(this.routePoints.get(i - 1), this.routePoints.get(i), this.routePoints.get(i + 1))) {
                ++segIx;
            }

            ++i;
        }

        return segIx;
    }

    public MapManager.MapTarget getDestination() {
        return this.destination;
    }

    /**
     * Cost stored on the first route point; a route must exist.
     */
    public double getStartOffset() {
        return this.routePoints.get(0).getCost();
    }

    /**
     * Builds a new list, so callers can add or remove entries without touching the marker map.
     */
    public List<MapMarker> getMarkers() {
        ArrayList result = new ArrayList();
        Iterator iterator = this.markers.values().iterator();

        while(iterator.hasNext()) {
            MapMarker marker = (MapMarker)iterator.next();
            result.add(marker);
        }

        return result;
    }

    /**
     * Never returns null: the live route list when one exists, otherwise a new empty list.
     */
    public List<PathStep> getRoutePoints() {
        ArrayList routePoints = new ArrayList();
        return (List)(this.hasRoute()?this.routePoints:routePoints);
    }

    /**
     * Scans forward from the point after the current one to the first labelled point. Returns null
     * when none follows. A route and a current target must exist.
     */
    public String getNextStopName() {
        int currentIdx = this.currentTarget.getIndex();

        do {
            ++currentIdx;
            if(currentIdx >= this.routePoints.size()) {
                return null;
            }
        } while(this.routePoints.get(currentIdx).getLabel() == null);

        return this.routePoints.get(currentIdx).getLabel();
    }

    public Karte getRootStation() {
        return this.rootStation;
    }

    public ArrayList<PathStep> getRouteList() {
        return this.routeSource;
    }

    /**
     * Total step count used with countSegments: 1 plus each interior index whose triple is not a
     * split point. For five points with one split triple this gives 1 + 3 - 1 = 3. One or two
     * points give 1.
     */
    public int countRoutes() {
        int stopCount = 1;
        int i = 1;

        while(i < this.routePoints.size() - 1) {
            if(!this.isSplitPoint(this.routePoints.get(i - 1), this.routePoints.get(i), this.routePoints.get(i + 1))) {
                ++stopCount;
            }

            ++i;
        }

        return stopCount;
    }

    public MapManager.MapTarget getLastTarget() {
        return this.committedTarget;
    }

    /**
     * When the current point ends a split triple, this jumps two back so the intermediate elevator
     * point is skipped. currentIdx > 1 keeps idx - 2 from going negative. selectRoutePoint returns
     * false for index -1, so stepping stops at the start.
     */
    public boolean movePrevious() {
        if(this.routePoints != null && this.currentTarget != null) {
            int currentIdx = this.currentTarget.getIndex();
            return currentIdx > 1 && currentIdx < this.routePoints.size() && this.isSplitPoint(this.routePoints.get(currentIdx - 2), this.routePoints.get(currentIdx - 1), this.routePoints.get(currentIdx))?this.selectRoutePoint(this.currentTarget.getIndex() - 2):this.selectRoutePoint(this.currentTarget.getIndex() - 1);
        } else {
            return false;
        }
    }

    public boolean isRouteReloadPending() {
        return this.routeReloadPending;
    }

    public boolean isReloadPending() {
        return this.reloadPending;
    }

    public boolean hasRoute() {
        return this.routePoints != null;
    }

    public void clearTarget() {
        this.currentTarget = null;
    }

    /**
     * A target with a stand needs only its route reloaded; a target without one, such as a point
     * picked on the route, needs a full reload.
     */
    public void requestRouteReload() {
        if(this.getCurrentTarget() != null && this.getCurrentTarget().getPlace() != null) {
            this.routeReloadPending = true;
        } else {
            this.reloadPending = true;
        }

    }

    /**
     * A null stand id leaves the stand layer as it is and returns it, which may be null.
     */
    private ItemSorter loadStandForStop(String destinationStand) {
        return this.loadStandLayer(destinationStand != null ? Collections.singletonList(destinationStand) : null);
    }

    /**
     * Rebuilds when there is no layer yet, or when a non-empty parent id differs from the current
     * filter. A null or empty id returns the cached layer.
     */
    private ItemSorter loadTheme(String parentId) {
        if(this.themeLayer == null || !this.themeLayer.getFilter().equals(parentId) && !TextUtils.isEmpty(parentId)) {
            this.themeLayer = new ItemSorter(MapManager.MapMode.THEME, parentId);
            this.populateLayer(MapManager.MapMode.THEME, this.themeLayer);
        }

        return this.themeLayer;
    }

    public void removeMarker(MapMarker marker) {
        this.markers.remove(marker.getId());
    }

    public void removeListener(MapManager.MapListener listener) {
        this.listeners.remove(listener);
    }

    /**
     * When the triple starting at the current point is a split point, this jumps two ahead and
     * skips the elevator point. At the last index selectRoutePoint gets an out-of-range index and
     * returns false.
     */
    public boolean moveNext() {
        if(this.routePoints != null && this.currentTarget != null) {
            int currentIdx = this.currentTarget.getIndex();
            return currentIdx + 2 < this.routePoints.size() && this.isSplitPoint(this.routePoints.get(currentIdx), this.routePoints.get(currentIdx + 1), this.routePoints.get(currentIdx + 2))?this.selectRoutePoint(this.currentTarget.getIndex() + 2):this.selectRoutePoint(this.currentTarget.getIndex() + 1);
        } else {
            return false;
        }
    }

    /**
     * Reverses fillForward after an element is removed. Walking up the parents, it removes the
     * element that stands for each map on its parent map. It stops at the first map whose id the
     * sorter still contains, or at the root, so ancestors needed by other hits stay.
     */
    private void fillBackward(ItemSorter sorter, Karte station) {
        while(!sorter.contains(station.getId()) && !station.isRoot()) {
            sorter.removeElement((MapElement) this.stopLookup.loadById(ContentKind.LIST, station.getElementId()));
            station = (Karte) this.stationLookup.loadById(ContentKind.LIST, station.getParentId());
        }

    }

    public void addMarker(MapMarker marker) {
        this.markers.put(marker.getId(), marker);
    }

    public void addListener(MapManager.MapListener listener) {
        this.listeners.add(listener);
    }

    /**
     * The root's id is compared first, so a hit on the root itself adds no parent elements.
     */
    private void fillForward(ItemSorter sorter, Karte station) {
        if(station.getId().equals(this.rootStation.getId())) {
            return;
        }

        // Walk up the map hierarchy, adding each map's element on its parent map
        while(!station.isRoot()) {
            sorter.addElement((MapElement) this.stopLookup.loadById(ContentKind.LIST, station.getElementId()));
            station = (Karte) this.stationLookup.loadById(ContentKind.LIST, station.getParentId());
        }

    }

    /**
     * Unlike cancelRoute, this leaves the route alone when the task has already finished or has
     * not started.
     */
    public void cancelRunningRoute() {
        if(this.routeTask != null && this.routeTask.getStatus() == AsyncTask.Status.RUNNING) {
            this.routeTask.cancel(false);
            this.routePoints = null;
        }

    }

    /**
     * Only favourites can be unavailable, and only while no Firm is counted.
     */
    public boolean isModeAvailable(MapManager.MapMode mode) {
        return mode != MapManager.MapMode.FAVOURITES || AppContext.getInstance().count(Firm.class, (String) null).getValue().intValue() > 0;
    }

    /**
     * Only FAVOURITES and THEME get a factory, so these are the only modes passed to
     * populateLayer.
     */
    private ItemFactory createItem(MapManager.MapMode mode, ItemSorter sorter, Karte item) {
        switch(mode) {
            case FAVOURITES:
                return new FavouriteTarget(item.getId());
            case THEME:
                return new FirmStandQuery(sorter.getFilter().toString(), item.getId());
            default:
                return null;
        }
    }

    /**
     * Needs both the stand element and its map. If either query returns nothing, the result is
     * null and callers keep a null target.
     */
    private MapManager.MapTarget buildTarget(String standId) {
        List stands = new StandsByIdsQuery(standId).load(ContentKind.LIST);
        List stations = new KarteRequest(standId).load(ContentKind.LIST);
        if(!stands.isEmpty() && !stations.isEmpty()) {
            Location loc = new Location("EGCFMapManager");
            double[] latLon = new double[]{0.0D, 0.0D};
            MapElement stand = (MapElement)stands.get(0);
            Karte station = (Karte)stations.get(0);
            // Convert the centre of the stand to geographic coordinates
            CoordinateConverter.toGeo(stand.getX() + 0.5F * stand.getWidth(), stand.getY() + 0.5F * stand.getHeight(), latLon, station.getReferenceLatitude().floatValue(), station.getReferenceLongitude().floatValue(), station.getRotation());
            loc.setLatitude(latLon[0]);
            loc.setLongitude(latLon[1]);
            // The MapTarget constructor loads the Stand and its element again from the id.
            return this.new MapTarget(loc, standId, station.getId());
        } else {
            return null;
        }
    }

    /**
     * The root gets an empty, sorted entry first. Each map with items gets them, sorted by the
     * root's flag. Maps without items are removed from the local list, with i stepped back so the
     * next map is not skipped. Only maps with hits are then passed to fillForward.
     */
    private void populateLayer(MapManager.MapMode mode, ItemSorter sorter) {
        sorter.putItems(this.rootStation.getId(), new ArrayList(), true);
        ArrayList stations = this.stationLookup.load(ContentKind.LIST);

        for(int i = 0; i < stations.size(); ++i) {
            Karte station = (Karte)stations.get(i);
            ItemFactory itemFactory = this.createItem(mode, sorter, station);
            ArrayList items = itemFactory.load(ContentKind.LIST);
            if(items != null && !items.isEmpty()) {
                sorter.putItems(station.getId(), items, this.rootStation.isSorted());
            } else {
                stations.remove(i);
                --i;
            }
        }

        Iterator iterator = stations.iterator();

        while(iterator.hasNext()) {
            Karte station = (Karte)iterator.next();
            this.fillForward(sorter, station);
        }

    }

    /**
     * Rebuilds when there is no layer and a list is given, or when a non-empty list differs from
     * the current filter. A null list returns the current layer unchanged. An empty list with no
     * layer builds a layer and then drops it, returning null.
     */
    private ItemSorter loadStandLayer(List<String> destinationStands) {
        if(this.standLayer == null && destinationStands != null || destinationStands != null && !destinationStands.equals(this.standLayer.getFilter()) && !destinationStands.isEmpty()) {
            this.standLayer = new ItemSorter(MapManager.MapMode.STAND, destinationStands);
            this.standLayer.putItems(this.rootStation.getId(), new ArrayList(), true);
            this.stopTitles = new HashMap();
            boolean anyFound = false;
            Iterator standIterator = destinationStands.iterator();

            while(standIterator.hasNext()) {
                String currentStandId = (String)standIterator.next();
                ArrayList items = new StandsByIdsQuery(currentStandId).load(ContentKind.LIST);
                if(items != null && !items.isEmpty()) {
                    anyFound = true;
                    Iterator itemIterator = items.iterator();

                    while(itemIterator.hasNext()) {
                        MapElement stand = (MapElement)itemIterator.next();
                        // Each element goes under its own map, and fillForward then marks that map
                        // on every ancestor, so the hit is visible from the root down.
                        this.standLayer.putElement(stand.getMapId(), stand, this.rootStation.isSorted());
                        this.fillForward(this.standLayer, (Karte) this.stationLookup.loadById(ContentKind.LIST, stand.getMapId()));
                        // Lets getStopTitle give the requested stand id for any element on the
                        // map.
                        this.stopTitles.put(stand, currentStandId);
                    }
                }
            }

            // An id without elements is skipped; the layer is dropped only when no id has any.
            if(!anyFound) {
                this.standLayer = null;
            }
        }

        return this.standLayer;
    }

    /**
     * The route is also kept as routeSource, and all three targets are reset to its first node.
     */
    public void setRoutesAndReset(ArrayList<PathStep> routes) {
        this.routeSource = routes;
        this.applyRoutes(routes, true);
    }

    /**
     * A point on the root map uses its raw position; on other maps it uses the origin-or-position
     * coordinates, the same rule as getPointFor. The new target has no stand, so its title comes
     * from nothing and requestRouteReload then asks for a full reload. Returns false without
     * notifying anyone when there is no route, no current target, or the index is out of range.
     */
    private boolean selectRoutePoint(int idx) {
        if(this.routePoints != null && this.currentTarget != null && idx >= 0 && idx < this.routePoints.size()) {
            PathStep routePoint = this.routePoints.get(idx);
            double[] latLng = new double[]{0.0D, 0.0D};
            Karte station = (Karte) (new KartenQuery()).loadById(ContentKind.LIST, routePoint.getNode().getMapId());
            if(station.getId().equals(this.rootStation.getId())) {
                CoordinateConverter.toGeo(routePoint.getNode().getPosX().floatValue(), routePoint.getNode().getPosY().floatValue(), latLng, station.getReferenceLatitude().floatValue(), station.getReferenceLongitude().floatValue(), station.getRotation());
            } else {
                CoordinateConverter.toGeo(routePoint.getNode().getOriginOrPosX().floatValue(), routePoint.getNode().getOriginOrPosY().floatValue(), latLng, station.getReferenceLatitude().floatValue(), station.getReferenceLongitude().floatValue(), station.getRotation());
            }

            Location loc = new Location("EGCFMapManager");
            loc.setLatitude(latLng[0]);
            loc.setLongitude(latLng[1]);
            this.currentTarget = this.new MapTarget(loc, (String)null, station.getId());
            this.currentTarget.setIndex(idx);
            Iterator iterator = this.listeners.iterator();

            while(iterator.hasNext()) {
                MapManager.MapListener listener = (MapManager.MapListener)iterator.next();
                listener.onTargetChanged(this.currentTarget);
            }

            return true;
        } else {
            return false;
        }
    }

    public String getStopTitle(MapElement stop) {
        return this.stopTitles != null?this.stopTitles.get(stop):null;
    }

    /**
     * STAND uses the whole list and FAVOURITES ignores it. THEME uses only the first entry, so it
     * needs a non-null, non-empty list.
     */
    public void updateLayer(MapManager.MapMode mode, List<String> whitelist) {
        switch(mode) {
            case STAND:
                this.loadStandLayer(whitelist);
                break;
            case FAVOURITES:
                this.ensureFavouritesLayer();
                break;
            case THEME:
                this.loadTheme(whitelist.get(0));
                break;
            default:
                break;
        }

    }

    /**
     * Returns layers without changing their filters: theme and stand are asked with null, which
     * returns what is cached, while favourites is built on demand.
     */
    public ItemSorter getLayer(MapManager.MapMode mode) {
        switch(mode) {
            case FAVOURITES:
                return this.ensureFavouritesLayer();
            case THEME:
                return this.loadTheme((String)null);
            case STAND:
                return this.loadStandForStop((String)null);
            default:
                return null;
        }
    }

    /**
     * Remove bits are tested first, so action 6 (2 and 4) removes the elements, while action 4
     * alone adds them. Returning false for an action without these bits stops onChanged from
     * notifying listeners. favouritesLayer must already exist.
     */
    private boolean applyFavouriteFlags(String standId, Integer action) {
        ArrayList elements;
        Iterator iterator;
        Karte station;
        // Bits 2 and 8 remove the stand's elements from the layer, bit 4 adds them
        if(((action.intValue() & 2) == 0) && ((action.intValue() & 8) == 0)) {
            if((action.intValue() & 4) == 0) {
                return false;
            } else {
                elements = (new StandRelationQuery(standId, Firm.class)).load(ContentKind.LIST);
                iterator = elements.iterator();

                while(iterator.hasNext()) {
                    MapElement mapStop = (MapElement)iterator.next();
                    this.favouritesLayer.putElement(mapStop.getMapId(), mapStop, this.rootStation.isSorted());
                    station = (Karte) this.stationLookup.loadById(ContentKind.LIST, mapStop.getMapId());
                    // Like loadStandLayer, this marks each ancestor map so the new favourite shows
                    // from the root down.
                    this.fillForward(this.favouritesLayer, station);
                }

                return true;
            }
        } else {
            elements = (new StandRelationQuery(standId, Firm.class)).load(ContentKind.LIST);
            iterator = elements.iterator();

            while(iterator.hasNext()) {
                MapElement mapStop = (MapElement)iterator.next();
                this.favouritesLayer.removeElement(mapStop);
                station = (Karte) this.stationLookup.loadById(ContentKind.LIST, mapStop.getMapId());
                this.fillBackward(this.favouritesLayer, station);
            }

            return true;
        }
    }

    /**
     * Reacts only to Firm changes. When the count after the change is 0 or 1, listeners get
     * onModeUnavailable for favourites. The layer is updated only if it has been built, and
     * onModeChanged follows only when applyFavouriteFlags reports a change.
     */
    @Override
    public void onChanged(String standId, Class type, Integer action) {
        int numFav;

        if(Firm.class.equals(type)) {
            numFav = AppContext.getInstance().count(Firm.class, (String) null).getValue();
            if(numFav == 1 || numFav == 0) {
                Iterator iterator = this.listeners.iterator();

                while(iterator.hasNext()) {
                    MapManager.MapListener listener = (MapManager.MapListener)iterator.next();
                    listener.onModeUnavailable(MapManager.MapMode.FAVOURITES);
                }
            }

            if(this.favouritesLayer != null && this.applyFavouriteFlags(standId, action)) {
                Iterator iterator = this.listeners.iterator();

                while(iterator.hasNext()) {
                    MapManager.MapListener listener = (MapManager.MapListener)iterator.next();
                    listener.onModeChanged(MapManager.MapMode.FAVOURITES);
                }
            }

        }
    }

    /**
     * Any running search is cancelled first. The target becomes null when the stand or its map is
     * not found, and only a found target is tracked.
     */
    public void showTarget(String standId) {
        this.cancelRunningRoute();
        this.currentTarget = this.buildTarget(standId);
        if(this.currentTarget != null) {
            AnalyticsTracker.getInstance().trackMapLocation(this.currentTarget);
        }

    }

    /**
     * The pending route is dropped because it led to the old destination. When a Firm is passed,
     * its title overrides the stand title in getTitle.
     */
    public void setDestination(String standId, Object object) {
        this.cancelRoute();
        this.destination = this.buildTarget(standId);
        if(this.destination != null && object instanceof Firm) {
            Firm company = (Firm)object;
            this.destination.setTitle(company.getTitle());
        } else if(this.destination != null && object instanceof Firm) {
            Firm firm = (Firm)object;
            this.destination.setTitle(firm.getTitle());
        }

    }

    /**
     * Targets stay as they are, but currentTarget must be non-null because applyRoutes sets its
     * index. A null list leaves hasRoute false.
     */
    public void setRoutes(ArrayList<PathStep> routes) {
        this.applyRoutes(routes, false);
    }

    /**
     * Storing any route, or null, clears both reload flags. A fixed route needs at least one
     * point, because all three targets are built as separate MapTargets from its first node.
     */
    protected void applyRoutes(ArrayList<PathStep> routes, boolean fixedRoute) {
        this.routePoints = routes;
        this.routeReloadPending = false;
        this.reloadPending = false;
        if(fixedRoute) {
            this.committedTarget = this.new MapTarget(routes.get(0).getNode());
            this.currentTarget = this.new MapTarget(routes.get(0).getNode());
            this.destination = this.new MapTarget(routes.get(0).getNode());
        }

        // Index 0 makes stepping start at the first route point.
        this.currentTarget.setIndex(0);
    }

    public PathStep getRoutePoint(int routeIx) {
        return this.routePoints != null && routeIx >= 0 && routeIx < this.routePoints.size()?this.routePoints.get(routeIx):null;
    }

    /**
     * The context is a map id. Only on the root map are raw positions used.
     */
    public PointF getPointFor(PathStep routePoint, String context) {
        return context.equals(this.rootStation.getId())?new PointF(routePoint.getNode().getPosX().floatValue(), routePoint.getNode().getPosY().floatValue()):new PointF(routePoint.getNode().getOriginOrPosX().floatValue(), routePoint.getNode().getOriginOrPosY().floatValue());
    }

    // True when B leaves A's map and B and C are close elevator steps, so the change counts as one step
    private boolean isSplitPoint(PathStep routePointA, PathStep routePointB, PathStep routePointC) {
        // Example: if B costs 120 and C costs 115, the difference is 5, under 10. Any case where C
        // costs more than B also passes this test.
        double deltaDist = routePointB.getCost() - routePointC.getCost();
        return routePointA.getNode().getMapId().equals(routePointB.getNode().getMapId()) && !routePointB.getNode().getMapId().equals(routePointC.getNode().getMapId()) && routePointB.isElevator() && !routePointB.isStairs() && routePointC.isElevator() && !routePointC.isStairs() && deltaDist < 10.0D;
    }

    @Override
    public void onReset() {
    }

    @Override
    public void onComplete() {
    }

    /**
     * Below 50 this gives the nearest whole number. From 50 up it gives the nearest multiple of 5:
     * 52.4 / 5 = 10.48 rounds to 10, giving 50, and 53 / 5 = 10.6 rounds to 11, giving 55.
     */
    public static int roundDistance(double distance) {
        long roundedValue;
        if(distance < 50.0D) {
            roundedValue = Math.round(distance);
        } else {
            roundedValue = Math.round(distance / 5.0D) * 5L;
        }

        return (int)roundedValue;
    }

    /**
     * Changes routeA in place. Each of its step costs is raised by routeB's first cost (a step
     * cost 10 becomes 50 when routeB starts at 40). Then routeB is appended from its second point
     * on, so its first point is left out. routeB must not be empty.
     */
    public static void appendRoute(ArrayList<PathStep> routeA, ArrayList<PathStep> routeB) {
        double costAdjust = routeB.get(0).getCost();
        int len = routeA.size();

        int i;
        PathStep step;
        for(i = 0; i < len; ++i) {
            step = routeA.get(i);
            step.setCost(step.getCost() + costAdjust);
        }

        len = routeB.size();

        for(i = 1; i < len; ++i) {
            routeA.add(routeB.get(i));
        }

    }

    /**
     * onModeUnavailable and onModeChanged come from onChanged, onRoutesChanged from refresh,
     * onTargetChanged from selectRoutePoint and onRouteFinished from RouteTask.
     */
    public interface MapListener {
        void onModeUnavailable(MapManager.MapMode mode);

        void onModeChanged(MapManager.MapMode mode);

        void onRoutesChanged();

        void onTargetChanged(MapManager.MapTarget target);

        void onRouteFinished();
    }

    /**
     * One path search from the current target's stand to the destination's stand. It is started by
     * startRoute and applies its result through setRoutes.
     */
    private final class RouteTask extends AsyncTask<Object, Object, Object> {
        private Stand startPlace;
        private Stand endPlace;

        private RouteTask() {
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread. The target the search starts from is recorded as the
            // committed target, and both ends are taken before the search starts.
            MapManager.this.committedTarget = MapManager.this.currentTarget;
            // The place is null for targets built from a route point, and then the search starts
            // from null.
            this.startPlace = MapManager.this.currentTarget.getPlace();
            this.endPlace = MapManager.this.destination.getPlace();
        }

        @Override
        protected Object doInBackground(Object... params) {
            // Runs off the main thread and uses only the ends taken in onPreExecute.
            return (new DijkstraPathBuilder(this.startPlace, this.endPlace)).load(ContentKind.DETAIL);
        }

        @Override
        protected void onPostExecute(Object result) {
            // Any result that is not an ArrayList becomes null, so hasRoute turns false, yet
            // listeners are still told the search finished.
            ArrayList route = result != null && result instanceof ArrayList?(ArrayList)result:null;
            AnalyticsTracker.getInstance().trackMapRouting(MapManager.this.committedTarget, MapManager.this.destination);
            MapManager.this.setRoutes(route);
            Iterator iterator = MapManager.this.listeners.iterator();

            while(iterator.hasNext()) {
                MapManager.MapListener listener = (MapManager.MapListener)iterator.next();
                listener.onRouteFinished();
            }

            // Clearing the reference means cancelRunningRoute and cancelRoute no longer see this
            // finished task.
            MapManager.this.routeTask = null;
        }
    }

    /**
     * NONE has no layer, so getLayer returns null for it and updateLayer does nothing.
     */
    public enum MapMode {
        NONE,
        STAND,
        FAVOURITES,
        THEME
    }

    /**
     * Built either from a location and a stand id, which loads the Stand and its element, or from
     * a route node, which keeps the node as journey. index stays -1 until the target is set on a
     * route.
     */
    public final class MapTarget {
        final Location location;
        final Karte station;
        final List<Karte> stationChain;
        int index;
        final Stand place;
        final MapElement stop;
        final MapNode journey;
        private String customTitle;

        /**
         * Starts with the given map and adds each parent until loadLicense returns null.
         */
        private List<Karte> buildChain(Karte from) {
            ArrayList stationChain = new ArrayList();

            for(Karte currentStation = from; currentStation != null; currentStation = DetailLoaders.loadLicense(currentStation.getParentId())) {
                stationChain.add(currentStation);
            }

            return stationChain;
        }

        /**
         * A custom title wins, then the stand title, then the route node title, and otherwise an
         * empty string.
         */
        public String getTitle() {
            if(!TextUtils.isEmpty(this.customTitle)) {
                return this.customTitle;
            } else if(this.place != null) {
                return this.place.getTitle();
            } else {
                return this.journey != null? this.journey.getTitle():"";
            }
        }

        public Karte getStation() {
            return this.station;
        }

        public int getIndex() {
            return this.index;
        }

        public Stand getPlace() {
            return this.place;
        }

        private MapTarget(MapNode routeNode) {
            this.location = routeNode.getLocation();
            this.station = DetailLoaders.loadLicense(routeNode.getMapId());
            this.stationChain = this.buildChain(this.station);
            this.index = -1;
            this.place = null;
            this.stop = null;
            this.journey = routeNode;
        }

        public Location getLocation() {
            return this.location;
        }

        protected void setIndex(int idx) {
            this.index = idx;
        }

        public void setTitle(String title) {
            this.customTitle = title;
        }

        /**
         * Compares by id, so this is true when the given map is this target's map or any of its
         * ancestors.
         */
        public boolean containsStation(Karte station) {
            Iterator iterator = this.stationChain.iterator();

            Karte element;
            do {
                if(!iterator.hasNext()) {
                    return false;
                }

                element = (Karte)iterator.next();
            } while(!element.getId().equals(station.getId()));

            return true;
        }

        private MapTarget(Location location, String placeId, String stationId) {
            this.location = location;
            this.station = DetailLoaders.loadLicense(stationId);
            this.stationChain = this.buildChain(this.station);
            this.index = -1;
            // A null or empty id leaves both place and stop null, as for targets picked on a
            // route.
            if(!TextUtils.isEmpty(placeId)) {
                this.place = (Stand)(new StaendeQuery()).loadById(ContentKind.LIST, placeId);
                this.stop = (MapElement)QueryExecutor.loadFirst(new StandsByIdsQuery(placeId), ContentKind.LIST);
            } else {
                this.stop = null;
                this.place = null;
            }

            this.journey = null;
        }
    }
}
