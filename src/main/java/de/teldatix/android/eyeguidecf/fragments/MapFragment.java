/*
 * Shows one map (a Karte) in a TouchImageView and draws on it the highlighted elements of the
 * current mode, POI markers, the user's location and any navigation route, with all of these read
 * from the MapManager singleton and from this fragment's uri. createContentView resolves
 * currentBooth from the uri's "id" or stand ids and builds the POI list, floor list and buttons.
 * doPreload then applies the uri, which sets mapMode and the manager's layer, and builds the tile
 * grid, so it relies on currentBooth already being set. preload loads the tiles and draws
 * everything. After that, MapManager callbacks and updateUri redraw parts of the map, and taps
 * lead to choice dialogs, a detail slide or new uris opened through listener.
 */
package de.teldatix.android.eyeguidecf.fragments;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.PointF;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import de.teldatix.android.eyeguidecf.AppLogger;
import de.teldatix.android.eyeguidecf.AppSettings;
import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.Localizations;
import de.teldatix.android.eyeguidecf.StorageManager;
import de.teldatix.android.eyeguidecf.activities.EgcfFragmentActivity;
import de.teldatix.android.eyeguidecf.adapter.LayerListAdapter;
import de.teldatix.android.eyeguidecf.adapter.PoiListAdapter;
import de.teldatix.android.eyeguidecf.catalog.FeatureFlags;
import de.teldatix.android.eyeguidecf.config.tabs.TabController;
import de.teldatix.android.eyeguidecf.config.tabs.TabState;
import de.teldatix.android.eyeguidecf.data.loader.DetailLoaders;
import de.teldatix.android.eyeguidecf.core.data.model.base.BaseQuery;
import de.teldatix.android.eyeguidecf.core.data.model.base.ContentKind;
import de.teldatix.android.eyeguidecf.core.data.model.base.Item;
import de.teldatix.android.eyeguidecf.core.data.model.base.QueryExecutor;
import de.teldatix.android.eyeguidecf.core.data.model.base.QueryResults;
import de.teldatix.android.eyeguidecf.core.data.model.exhibitor.EntityFetcher;
import de.teldatix.android.eyeguidecf.core.data.model.firm.Firm;
import de.teldatix.android.eyeguidecf.data.db.model.company.FirmFilter;
import de.teldatix.android.eyeguidecf.data.db.model.company.FirmsByStandQuery;
import de.teldatix.android.eyeguidecf.g.d.b.query.Karte;
import de.teldatix.android.eyeguidecf.g.d.b.query.KarteRequest;
import de.teldatix.android.eyeguidecf.g.d.b.query.KartenQuery;
import de.teldatix.android.eyeguidecf.g.d.b.query.MapElement;
import de.teldatix.android.eyeguidecf.g.d.b.query.MapElementQuery;
import de.teldatix.android.eyeguidecf.g.d.b.query.StaendeByElementsQuery;
import de.teldatix.android.eyeguidecf.g.d.b.query.Stand;
import de.teldatix.android.eyeguidecf.g.d.b.route.PathStep;
import de.teldatix.android.eyeguidecf.data.db.model.poi.MapMarker;
import de.teldatix.android.eyeguidecf.data.db.model.poi.MarkerQuery;
import de.teldatix.android.eyeguidecf.core.data.model.talk.ItemLoader;
import de.teldatix.android.eyeguidecf.data.db.content.talks.Talk;
import de.teldatix.android.eyeguidecf.db.ItemSorter;
import de.teldatix.android.eyeguidecf.db.MapManager;
import de.teldatix.android.eyeguidecf.db.MapManager.MapListener;
import de.teldatix.android.eyeguidecf.db.MapManager.MapMode;
import de.teldatix.android.eyeguidecf.db.MapManager.MapTarget;
import de.teldatix.android.eyeguidecf.data.sort.compare.SortKeyComparator;
import de.teldatix.android.eyeguidecf.ewes.R;
import de.teldatix.android.eyeguidecf.favsync.LocationSelectionDialog;
import de.teldatix.android.eyeguidecf.guide2015.view.ViewFinder;
import de.teldatix.android.eyeguidecf.guide2015.view.listitem.BaseItemView;
import de.teldatix.android.eyeguidecf.guide2015.view.listitem.CompanyHolder;
import de.teldatix.android.eyeguidecf.guide2015.view.listitem.TalkHolder;
import de.teldatix.android.eyeguidecf.util.AnalyticsTracker;
import de.teldatix.android.eyeguidecf.util.CoordinateConverter;
import de.teldatix.android.eyeguidecf.util.DisplayUtils;
import de.teldatix.android.eyeguidecf.util.FontUtils;
import de.teldatix.android.eyeguidecf.util.UriFactory;
import de.teldatix.android.eyeguidemap.lib.graphic.PinPivot;
import de.teldatix.android.eyeguidemap.lib.graphic.TileGrid;
import de.teldatix.android.eyeguidemap.lib.graphic.TouchImageListenerAdapter;
import de.teldatix.android.eyeguidemap.lib.graphic.TouchImageView;
import app.geo.GeoBounds;
import app.geo.PolygonArea;
import app.geo.TrackingMode;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Registers with MapManager in createContentView and unregisters in onDestroyView, so the
 * manager's mode, target and route callbacks only reach it while its views exist. The floor list
 * reports picks through onLayerSelected.
 */
public class MapFragment extends BaseFragment2 implements MapListener, LayerListAdapter.LayerSelectionListener {

    /**
     * Closes the map's banner tab after a delay from the main config. It is created in onResume
     * and ends through stop, which cancelBanner calls from onPause and onDestroy.
     */
    final class BannerHandler extends Handler {

        /**
         * The only task this handler posts; it is kept so stop can remove it with removeCallbacks.
         */
        final Runnable runnable;

        /**
         * True from construction until stop is called.
         */
        boolean active;

        final MapFragment owner;

        public BannerHandler(TabState banner, MapFragment owner) {
            this.active = true;
            this.runnable = new PreloadCleanupRunnable(this);
            this.owner = owner;
            // The config gives seconds, with 5.0 as the default. It is scaled to milliseconds and
            // rounded: 5.0 gives 5000 ms and 2.5 gives 2500 ms.
            double t = EyeGuideCFApp.getInstance().getMainConfig().getDouble("mapBannerTime", 5.0D);
            long ms = TimeUnit.SECONDS.toMillis(1);
            t *= ms;
            postDelayed(runnable, Math.round(t));
        }
        /**
         * Removes the pending runnable before closing the tab, so the delayed task cannot fire
         * once the banner has been cleared.
         */
        public void stop() {
            this.active = false;
            this.removeCallbacks(runnable);
            clearBanner();
        }

        /**
         * Uses owner.listener without a null check and leaves owner.banner null. onResume then
         * builds a new TabState on the next resume.
         */
        void clearBanner() {
            owner.listener.closeTab(owner.banner);
            owner.banner = null;
        }
    }
    /**
     * A detail-slide row for a Stand, used by showItemDetail. Its icon follows the same branches
     * that openItem takes when the row is tapped.
     */
    private final class ThemeItemHolder extends BaseItemView {
        final TextView titleView;
        final ImageView modeIcon;
        public ThemeItemHolder(View itemView) {
            super(itemView, -1);
            titleView = ViewFinder.findTextView(itemView, R.id.list_item_theme_text);
            modeIcon = ViewFinder.findImageView(itemView,
                    R.id.static_ui_element_list_item_mode_image);
        }
        /**
         * A stand with info text gets arrow_right, because openItem opens that text as a uri.
         * Otherwise routing_destination is shown only when routing is enabled and flag 1 is not
         * set, matching the case where openItem starts navigation. In every other case resource 0
         * is passed and the icon stays empty.
         */
        @Override
        public void bind(Item item) {
            Stand stand = (Stand) item;
            titleView.setText(stand.getName());
            int image = 0;
            if(TextUtils.isEmpty(stand.getInfo())) {
                if(AppSettings.isMapRoutingEnabled() && !stand.hasFlag(1)) {
                    image = R.drawable.routing_destination;
                }
            } else {
                image = R.drawable.arrow_right;
            }
            modeIcon.setImageResource(image);
        }
        /**
         * Left empty so theme rows bind no logo.
         */
        @Override
        protected void bindLogo(Item item) {
        }
    }
    /** the map view */
    TouchImageView mapView;

    /**
     * Toggles the POI list. It is hidden, and fabEnabled is cleared, when a route exists or no
     * unpinned marker type has elements on this map.
     */
    ImageButton floatingButton;

    /** the POI list */
    ListView poiList;
    /** the POI slide panel */
    private FrameLayout slideContainer;
    /** the map currently being displayed */
    Karte currentBooth;
    /** all maps mapped by ID  */
    private Map<String, Karte> boothById;
    /** the optional floor selection list */
    private ListView layerList;

    /**
     * These three row views are inflated once in createContentView without a parent.
     * showItemDetail wraps them in holders and re-adds them to slideContainer each time.
     */
    private View companyItemView;
    private View talkItemView;
    private View themeItemView;

    private View navigationView;
    private TextView navigationTitle;
    private View navigationHeader;

    /**
     * Set only by applyUri. getPinPivot, getPinDrawable and appendModeParameter switch on it, so
     * it must be non-null before they run, or the switch throws NullPointerException.
     */
    private MapMode mapMode;
    /**
     * Built at most once, by the first applyUri whose hint count equals its stand id count. After
     * that it is only read, in applyElementStates.
     */
    private HashMap<String, String> standToMapHints;

    private boolean rotationEnabled;
    /**
     * Built in doPreload from the map's tile files and bounds, and handed to mapView in preload.
     */
    private TileGrid mapTiles;

    /**
     * Becomes true only at the end of preload, so matchesUri reports no match until the map and
     * its overlays have been drawn.
     */
    private boolean routeReady = false;
    /**
     * Keeps the automatic POI slide for a search query to a single showing. It is saved in and
     * restored from the instance-state bundle under "poi_selection_shown".
     */
    private boolean poiSelectionShown;
    /**
     * The last non-zero width seen by the layout listener. It stops checkSearchQuery from running
     * on every layout pass. Because onPause does not reset it, a resume at the same width does not
     * trigger it again.
     */
    private int lastWidth;
    private boolean fabEnabled;
    /**
     * Set by setPoiListState. While true, hideSlide leaves the floor list hidden.
     */
    private boolean poiListHidden;
    /** indicates a running sliding animation */
    boolean slideAnimating;
    LocationSelectionDialog locationDialog;
    /**
     * Negative: minus the POI list width minus its left margin. For a 480 px list with a 16 px
     * margin it is -496. Both branches of slidePoiList shift by -hiddenOffset, which is 496 px to
     * the right.
     */
    int hiddenOffset;
    /**
     * Created once in onResume and kept across pauses. handleTappedMarkers calls onMapRestored on
     * it when only toilet elements were tapped.
     */
    private TouchImageListenerAdapter mapListener;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    BannerHandler bannerHandler;
    /**
     * Duration in milliseconds of the animated POI list and button slide in slidePoiList.
     */
    private final int slideDuration = 700;

    public MapFragment() {
        rotationEnabled = false;
        routeReady = false;
        poiSelectionShown = false;
        lastWidth = 0;
        fabEnabled = true;
        poiListHidden = false;
        slideAnimating = false;
    }

    /**
     * Runs only when the manager has a layer for mapMode. It turns that layer's elements on this
     * map into plain markers with no icon or blinking, titles the element polygons, and adds the
     * markers to the view. The pin bitmap and pivot are chosen by mode only when the layer
     * returned elements.
     */
    private void applyHighlights() {
        ItemSorter layer = MapManager.getInstance().getLayer(mapMode);
        if(layer != null) {
            Iterable<MapElement> elements = layer.getElements(currentBooth.getId());
            if(elements != null) {
                List<PolygonArea> markers;
                markers = toMarkers(elements, null, false);
                applyElementStates(elements);
                mapView.addMarkedAreas(markers);
                AppLogger.logInfo("applyHighLight: " + (mapView.getTileBitmapDrawable() != null ? "set" : "not set!!!"));
                // Logging only. An exception from getCurrentMapId is swallowed so it cannot stop
                // the pin setup below.
                try {
                    AppLogger.logInfo("currentMapId: " + mapView.getCurrentMapId());
                } catch (Exception e) {
                }
                mapView.setPinBitmap(getPinDrawable());
                mapView.setPinPivot(getPinPivot());
            }
        }
    }

    /**
     * Clears every marked area first, so the mode highlights and the POI filter markers are
     * redrawn rather than stacked on top of older ones. preload, updateUri and onModeChanged call
     * it.
     */
    final void refreshMap() {
        mapView.clearMarkedAreas();

        applyHighlights();
        applyFilters();
    }

    /**
     * Skipped while a route exists, so POI markers never cover a navigation view. It starts from
     * the markers held by the manager and adds every marker whose type id is listed in the uri's
     * types. With types ["5","7"], markers of type 5 or 7 are added. Each marker then becomes
     * areas through buildMarkers.
     */
    private void applyFilters() {
        if(!MapManager.getInstance().hasRoute()) {
            List<MapMarker> markers = MapManager.getInstance().getMarkers();
            if(markers == null) {
                markers = new ArrayList<MapMarker>();
            }
            List<String> types = UriFactory.typesFrom(this.uri);

            MarkerQuery query = new MarkerQuery();
            ArrayList<Item> elements = query.execute(ContentKind.LIST);

            for(int i = 0; i < elements.size(); i++) {
                MapMarker marker = (MapMarker) elements.get(i);
                if(types != null && !types.isEmpty()) {
                    for(int j = 0; j < types.size(); j++) {
                        if(types.get(j) != null && !types.get(j).isEmpty()) {
                            int type = Integer.valueOf(types.get(j));
                            if(marker.getTypeId() == type) {
                                markers.add(marker);
                            }
                        }
                    }
                }
            }
            List<PolygonArea> areas = new ArrayList<>();
            for(MapMarker m : markers) {
                areas.addAll(buildMarkers(m));
            }
            mapView.addMarkedAreas(areas);
        }
    }

    /**
     * Asks the manager to refresh. The floating button is shown only when the adapter has at least
     * one row, and the floor list only when this map has more than one floor.
     */
    final void showPoiList() {
        MapManager.getInstance().refresh();
        if(poiList.getAdapter().getCount() > 0) {
            floatingButton.setVisibility(View.VISIBLE);
        }
        if(layerList != null) {
            layerList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Maps rotationEnabled to TrackingMode ALL or NOTHING. setRotationMode declares
     * IllegalAccessException, which is printed and otherwise ignored.
     */
    private void applyRotationMode() {
        if(mapView != null) {
            try {
                if(rotationEnabled) {
                    mapView.setRotationMode(TrackingMode.ALL);
                } else {
                    AppLogger.logInfo("rotation disabled");
                    mapView.setRotationMode(TrackingMode.NOTHING);
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Can be called when no banner handler runs. It also drops the reference, so onResume can
     * start a fresh handler.
     */
    final void cancelBanner() {
        if(bannerHandler != null) {
            bannerHandler.stop();
        }
        bannerHandler = null;
    }

    /**
     * FAVOURITES pins are drawn centred on the area; every other mode anchors the pin at its
     * bottom, which matches the bitmap getPinDrawable picks.
     */
    private PinPivot getPinPivot() {
        switch(mapMode) {
            case FAVOURITES:
                return PinPivot.CENTER;
            default:
                return PinPivot.BOTTOM;
        }
    }
    private int getPinDrawable() {
        switch(mapMode) {
            case FAVOURITES:
                return R.drawable.map_fav;
            default:
                return R.drawable.map_pin;
        }
    }
    /**
     * Any "q" parameter counts, including an empty value, because getQueryParameter returns an
     * empty string rather than null for "q=".
     */
    private boolean hasSearchQuery() {
        return uri != null && uri.getQueryParameter("q") != null;
    }

    /**
     * Undoes the fade-out that showItemDetail applies to the floor list. The list is restored to
     * visible and opaque only when no route is active and setPoiListState has not hidden it.
     */
    final void hideSlide() {
        slideContainer.setVisibility(View.GONE);
        if(layerList != null && !MapManager.getInstance().hasRoute()) {
            if(!poiListHidden) {
                layerList.setVisibility(View.VISIBLE);
                layerList.setAlpha(1.0f);
            }
        }
    }

    final boolean isPoiListVisible() {
        return poiList != null && poiList.getVisibility() == View.VISIBLE;
    }


    /**
     * Does nothing during the splash or while the floating button is disabled. The first time a
     * search query is present, it tries to slide the POI list in and marks it as shown only when
     * showPoiSlide reports success. If the view had no width yet, the layout listener calls it
     * again later. On later calls a visible list is collapsed instead.
     */
    private void checkSearchQuery()
    {
        if(!isSplashActive()) {
            if(fabEnabled) {
                if(!poiSelectionShown && hasSearchQuery()) {
                    if(showPoiSlide()){
                        poiSelectionShown = true;
                    }
                } else if(isPoiListVisible()) {
                    slidePoiList(false);
                }
            }
        }
    }

    /**
     * removeOnGlobalLayoutListener exists from API 16 and replaces the older
     * removeGlobalOnLayoutListener used below that. Errors are only logged.
     */
    private void removeLayoutListener() {
        AppLogger.logInfo("removeGlobalLayoutListener");
        View v = getView();
        if(v != null) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    v.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
                } else {
                    v.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
                }
            } catch (Exception e) {
                e.printStackTrace();
                AppLogger.logError("removeGlobalLayoutListener error " + e.getMessage());
            }
        }
    }

    /**
     * Removes any earlier listener first, so only one is registered. The listener runs on every
     * layout pass but acts only when the width is non-zero and has changed. For example, a
     * rotation from 1080 px to 1920 px re-runs checkSearchQuery, while further passes at 1920 px
     * do not.
     */
    private void addLayoutListener() {
        final View v = getView();
        if(v != null && !isSplashActive()) {
            try {
                if(layoutListener != null) {
                    removeLayoutListener();
                }
                layoutListener = () -> {
                    if(v.getWidth() > 0 && lastWidth != v.getWidth()) {
                        lastWidth = v.getWidth();
                        checkSearchQuery();
                    }
                };
                if(v.getViewTreeObserver() != null) {
                    v.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
                }
            } catch (Exception e) {
                e.printStackTrace();
                AppLogger.logError("checkForSearchQuery error " + e.getMessage());
            }
        }
    }

    /**
     * Localization MANUAL gets LocationDialogCallback; every other localization gets
     * RouteDialogCallback. The dialog is kept in locationDialog so onStop and onRouteFinished can
     * dismiss it. currentBooth must already be set.
     */
    final void showLocationDialog() {
        LocationSelectionDialog.LocationDialogBridge listener = null;

        switch(EyeGuideCFApp.getInstance().getMapLocalization()) {
            case MANUAL:
                listener = new LocationDialogCallback(this);
                break;

            default:
                listener = new RouteDialogCallback(this);
                break;
        }

        LocationSelectionDialog d = new LocationSelectionDialog(this.getContext(),
                this.currentBooth.getSortName(), listener, new DialogDismissReset(this));

        d.build();
        this.locationDialog = d;
        this.locationDialog.show();
    }

    /**
     * Returns false when the list is already visible or the view has no width yet;
     * checkSearchQuery then leaves poiSelectionShown unset and retries on the next layout. While
     * an animation runs it returns true without starting another. Otherwise it places the list
     * off-screen at the view's right edge and the button's top, with duration 0, and
     * SlideOutAnimListener takes over from there.
     */
    final boolean showPoiSlide() {
        if(isPoiListVisible() || getView() == null || getView().getWidth() <= 0) {
            return false;
        }

        if(slideAnimating) {
            return true;
        }
        slideAnimating = true;
        poiList.setVisibility(View.VISIBLE);
        poiList.animate().setDuration(0)
                .translationX(getView().getWidth())
                .translationY(floatingButton.getTop())
                .setListener(new SlideOutAnimListener(this));
        return true;
    }


    /**
     * Turns every marker held by the manager into a type in this.uri and then empties the
     * manager's list. Pinned markers that createContentView stored, and markers that savePoiState
     * stored, therefore reappear as uri types that the adapter selects.
     */
    private void applySavedTypes() {
        List<MapMarker> markers = MapManager.getInstance().getMarkers();
        if(markers != null && !markers.isEmpty()) {
            for(int i = 0; i < markers.size(); i++) {
                MapMarker marker = markers.get(i);
                this.uri = UriFactory.addType(uri, String.valueOf(marker.getTypeId()));
            }
        }
        MapManager.getInstance().clearMarkers();
    }

    /**
     * Without a current target, the location is hidden. Otherwise the location is placed on the
     * map and is shown only when the target contains this map. In mode NONE, or with no mode, a
     * plain position pin of size 15 is used. In other modes an arrow points toward the nearest
     * element of the layer.
     */
    final void updateLocation() {
        if(MapManager.getInstance().getCurrentTarget() != null) {
            Location location;

            location = MapManager.getInstance().getCurrentTarget().getLocation();
            mapView.setShowLocationOnMap(MapManager.getInstance().getCurrentTarget().containsStation(currentBooth));
            AppLogger.logInfo("validateCurrentLocation " + instanceId);
            mapView.setLocationManually(location);
            if(mapMode == null || mapMode == MapMode.NONE) {
                mapView.setLocationBitmapSize(15);
                mapView.setLocationBitmap(R.drawable.position_pin);
            } else {
                ItemSorter layer = MapManager.getInstance().getLayer(mapMode);
                if(layer != null) {
                    Iterable<MapElement> elements =
                            layer.getElements(MapManager.getInstance().getRootStation().getId());

                    MapElement ret = null;
                    if(elements != null) {
                        // Elements on the root station's map are skipped. The centroid of each
                        // remaining element is converted to latitude and longitude using its own
                        // map's origin and orientation, and the element closest to the location is
                        // kept. With A at 120 m and B at 40 m, B wins. Only the distance is used
                        // here, and it is the same in either direction.
                        double minDistance = Double.MAX_VALUE;
                        for(MapElement e: elements) {
                            if(!e.getMapId().equals(MapManager.getInstance().getRootStation().getId())) {
                                double[] gps = new double[2];
                                KartenQuery query = new KartenQuery();
                                Karte karte = (Karte) query.execute(ContentKind.LIST, e.getMapId());
                                if(karte != null) {
                                CoordinateConverter.toGeo(
                                        e.toPlainPolygon().getCentroid().x,
                                        e.toPlainPolygon().getCentroid().y,
                                        gps, karte.getOriginLatitude().floatValue(),
                                        karte.getOriginLongitude().floatValue(),
                                        karte.getMapOrientation());

                                double[] values = new double[2];
                                // values[0]: distance to current location, values[1]: bearing
                                CoordinateConverter.computeDistanceAndBearing(gps,
                                        new double[] { location.getLatitude(),
                                                location.getLongitude() },
                                        values);
                                if (values[0] < minDistance) {
                                    minDistance = values[0];
                                    ret = e;
                                }

                                }
                            }
                        }
                        // Bearing is recomputed from the location to the nearest element, with the
                        // order swapped relative to the loop, so the arrow points away from the
                        // user. If no element qualified, the location bitmap and arrow keep their
                        // previous state.
                        if(ret != null) {

                            KartenQuery query = new KartenQuery();
                            Karte karte = (Karte) query.execute(ContentKind.LIST, ret.getMapId());
                            if(karte != null) {

                                double[] gps = new double[2];
                                CoordinateConverter.toGeo(
                                        ret.toPlainPolygon().getCentroid().x,
                                        ret.toPlainPolygon().getCentroid().y,
                                        gps, karte.getOriginLatitude().floatValue(),
                                        karte.getOriginLongitude().floatValue(),
                                        karte.getMapOrientation());

                                double[] values = new double[2];
                                // values[0]: distance to current location, values[1]: bearing
                                CoordinateConverter.computeDistanceAndBearing(
                                        new double[] { location.getLatitude(),
                                                location.getLongitude() },
                                        gps, values);

                                    // The map's north offset is added to the bearing: a bearing of
                                    // 30 with an offset of 15 gives an arrow at 45.
                                    mapView.setLocationBitmapSize(20);
                                    mapView.setLocationBitmap(R.drawable.ic_navigation_red_500_48dp);
                                    mapView.setArrowDirection((float) (values[1]
                                            + currentBooth.getNorthOffset()));

                            }
                        }
                    }
                }
            }
        }
        else {
            mapView.setShowLocationOnMap(false);
            mapView.invalidate();
        }
    }

    /**
     * Opens the location dialog only when the manager reports a pending reload, for example after
     * openItem requested one.
     */
    private void showFavouriteLocation() {
        if(MapManager.getInstance().isReloadPending()) {
            showLocationDialog();
        }
    }

    /**
     * Builds two paths from the route. The track joins visible steps with lines, and the path
     * draws a circle of radius 10 at each visible step. A step is visible when this map is a hall
     * or its node lies on this map. The floor list is hidden whenever a route exists. An empty
     * route, like no route, clears the overlay and the navigation views.
     */
    private void updateRoute() {
        if(MapManager.getInstance().hasRoute()) {
            if(layerList != null) {
                layerList.setVisibility(View.GONE);
            }
            List<PathStep> routePoints = MapManager.getInstance().getRoutePoints();
            if(!routePoints.isEmpty()) {
                android.graphics.Path path = new android.graphics.Path();
                android.graphics.Path track = new android.graphics.Path();

                PathStep last = routePoints.get(0);
                // The pen is lifted with moveTo whenever the previous step was not visible, so
                // steps on other maps do not join. For steps on this map, other, this, this, the
                // track is a moveTo on the first, a moveTo on the third and a lineTo on the
                // fourth.
                boolean display = currentBooth.isHall() || last.getNode().getMapId().equals(currentBooth.getId());
                if(display) {
                    PointF p = MapManager.getInstance().getPointFor(last, currentBooth.getId());
                    track.moveTo(p.x, p.y);
                    path.addCircle(p.x, p.y, 10, Path.Direction.CCW);
                }
                for(int i = 1; i < routePoints.size(); i++) {
                    PathStep next = routePoints.get(i);
                    boolean nextDisplay = currentBooth.isHall() || next.getNode().getMapId().equals(currentBooth.getId());
                    if(nextDisplay) {
                        PointF p = MapManager.getInstance().getPointFor(next, currentBooth.getId());
                        if(display) {
                            track.lineTo(p.x, p.y);
                        } else {
                            track.moveTo(p.x, p.y);
                        }
                        // Every step except the last gets a circle. The last gets one only when
                        // its node type is neither 98 nor 99.
                        if(i < routePoints.size() - 1 || (next.getNode().getType() != 98 && next.getNode().getType() != 99))
                            path.addCircle(p.x, p.y, 10, Path.Direction.CCW);
                    }
                    display = nextDisplay;
                }
                mapView.setNavigationPaths(path, track);
                navigationHeader.setVisibility(View.VISIBLE);
                navigationView.setVisibility(View.VISIBLE);
                mapView.setFollowLocation(true);
                // The navigation text is refreshed only when a non-empty route was drawn.
                // refreshNavigation needs a current target.
                refreshNavigation();
            } else {
                mapView.setNavigationPaths(null, null);
                navigationHeader.setVisibility(View.GONE);
                navigationView.setVisibility(View.GONE);
                mapView.setFollowLocation(false);
            }
        }
        else {
            mapView.setNavigationPaths(null, null);
            navigationHeader.setVisibility(View.GONE);
            navigationView.setVisibility(View.GONE);
            mapView.setFollowLocation(false);
        }
    }

    /**
     * Saves the uri's "types" string and the slide flag. On a non-hall map, it also stores each
     * marker whose type is in that list in the manager, so applySavedTypes turns them back into
     * uri types. A query failure is logged, and the types and flag are still saved.
     */
    private void savePoiState(Bundle bundle) {
        if(bundle != null) {
            String types = uri.getQueryParameter("types");
            if (types != null && !types.isEmpty()) {
                bundle.putString("types", types);
                if(currentBooth != null && !currentBooth.isHall()) {
                    try {
                        MarkerQuery query = new MarkerQuery();
                        ArrayList<Item> elements = query.execute(ContentKind.LIST);

                        List<String> typeList = UriFactory.typesFrom(uri);
                        for (int i = 0; i < elements.size(); i++) {
                            MapMarker marker = (MapMarker) elements.get(i);
                            if (typeList != null && typeList.contains(String.valueOf(marker.getTypeId()))) {
                                MapManager.getInstance().addMarker(marker);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        AppLogger.logError("savePoiInstanceStateParameter error " + e.getMessage());
                    }
                }
            }
            bundle.putBoolean("poi_selection_shown", this.poiSelectionShown);
        }
    }

    /**
     * On a hall map, saved types are dropped when the manager holds an empty marker list. That
     * happens when createContentView found no pinned markers, because savePoiState stores markers
     * only for non-hall maps. A null list keeps the saved types.
     */
    private void restorePoiState(Bundle bundle) {
        if(bundle != null) {
            String types = bundle.getString("types");
            if(currentBooth != null && currentBooth.isHall()) {
                if(MapManager.getInstance().getMarkers() != null && MapManager.getInstance().getMarkers().isEmpty()) {
                    types = null;
                }
            }
            if(types != null && !types.isEmpty()) {
                this.uri = UriFactory.setParam(this.uri, "types", types);
            }

            this.poiSelectionShown = bundle.getBoolean("poi_selection_shown", false);
        }
    }

    /**
     * Falls back to the map's default title when the base class gives an empty splash id, so a
     * splash can be shown even without one configured.
     */
    @Override
    protected String getSplashId()
    {
        String url = super.getSplashId();
        if (currentBooth != null && TextUtils.isEmpty(url))
        {
            url = currentBooth.getDefaultTitle();
        }
        return url;
    }

    /**
     * Order matters: every element on this map becomes a clickable area, then the tiles are set
     * and loaded. Only after that are highlights, filters, location, rotation, the favourites
     * dialog and the route drawn. routeReady is set last, so matchesUri only matches a fully drawn
     * map.
     */
    @Override
    protected void preload() {
        ArrayList elements = new MapElementQuery(currentBooth.getId()).execute(ContentKind.LIST);
        mapView.setClickableAreas(toMarkers(elements, null, false));
        mapView.setMaps(Collections.singletonList(mapTiles));
        mapView.setMaxScale(4.0f);
        AppLogger.logInfo("map id: " + currentBooth.getId());
		mapView.loadMapById(currentBooth.getId());
        AppLogger.logInfo("drawable: " + (mapView.getTileBitmapDrawable() != null ? "set" : "not set!!!") + " " + instanceId);
        try {
            AppLogger.logInfo("currentMapId: " + mapView.getCurrentMapId());
        } catch (Exception e) {
        }
        refreshMap();
        updateLocation();
        applyRotationMode();
        showFavouriteLocation();
        updateRoute();
        routeReady = true;
    }

    /**
     * A pending route reload shows progress and starts routing here. allowsSplash has already
     * refused a splash in this case, and onRouteFinished dismisses it.
     */
    @Override
    protected void onViewReady() {
        super.onViewReady();
        if(MapManager.getInstance().isRouteReloadPending()) {
            showProgress();
            MapManager.getInstance().startRoute();
        }
    }

    /**
     * Falls back to the "uri" argument when no uri is set; a missing arguments bundle would throw
     * here. Applying the uri sets mapMode and the manager's layer before preload draws. The
     * TileGrid takes the bounds longitude first (min longitude, min latitude, max longitude, max
     * latitude) plus the map's north offset.
     */
    @Override
    protected void doPreload()
    {
        Bundle bundle = getArguments();

        if(uri == null)
        {
            AppLogger.logInfo("preLoadData uri is null");
            uri = Uri.parse(bundle.getString("uri"));
        }
        if(uri != null)
        {
            AppLogger.logInfo("preLoadData uri " + uri);
            reapplyUri(uri);
        }
        else
        {
            AppLogger.logInfo("preLoadData uri is still null");
        }
        File[][] tileFiles = StorageManager.INSTANCE.getTileFiles(currentBooth.getId(), currentBooth.getWidth(), currentBooth.getHeight());
        mapTiles = new TileGrid(currentBooth.getId(), tileFiles,
                new GeoBounds(currentBooth.getMinLongitude(),
                        currentBooth.getMinLatitude(), currentBooth.getMaxLongitude(),
                        currentBooth.getMaxLatitude()), currentBooth.getNorthOffset().floatValue());
    }

    @Override
    public boolean allowsSplash()
    {
        return !MapManager.getInstance().isRouteReloadPending();
    }

    /**
     * Uses the current target's station as the map for the text, so the target must not be null.
     */
    public void refreshNavigation() {
        updateNavigation(MapManager.getInstance().getCurrentTarget(), MapManager.getInstance().getCurrentTarget().getStation());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelBanner();
    }

    /**
     * Unregisters from the manager before the views go away, so no callback reaches the destroyed
     * map view. The image drawable is dropped afterwards.
     */
    @Override
    public void onDestroyView() {
        AppLogger.logInfo("MapFragment.onDestroyView");
        MapManager.getInstance().removeListener(this);
        super.onDestroyView();
        mapView.setImageDrawable(null);
    }

    /**
     * Always switches rotation tracking off, whatever rotationEnabled holds. onResume switches it
     * back on when enabled. The layout listener is removed after the base pause.
     */
    @Override
    public void onPause() {
        cancelBanner();
        mapView.setMapListener(null);
        mapView.setShowFOV(false);
        try {
            mapView.setRotationMode(TrackingMode.NOTHING);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        super.onPause();
        removeLayoutListener();
    }

    /**
     * The banner tab is closed when the map has no url, when its url is "-1", or when a route
     * exists. Otherwise a TabState is built once and reused on later resumes. The auto-close
     * handler starts only without a splash; onPause has already cancelled any earlier one.
     */
    @Override
    public void onResume() {
        if(mapListener == null) {
            mapListener = new MapStateCallback(this);
        }
        mapView.setMapListener(mapListener);
        mapView.setShowFOV(true);
        String url = currentBooth.getUrl();
        if(listener != null) {
            if(TextUtils.isEmpty(url) || url.equals("-1") || MapManager.getInstance().hasRoute()) {
                cancelBanner();
                banner = null;
                listener.closeTab(null);
            } else {
                if(banner == null) {
                    String title = currentBooth.getName();
                    cancelBanner();
                    banner = new TabState(url, title, instanceId, null);
                }
                listener.openTab(banner);
                if (noSplash || TextUtils.isEmpty(getSplashId())) {
                    bannerHandler = new BannerHandler(banner, this);
                }
            }
        }
        super.onResume();
        if(rotationEnabled) {
            applyRotationMode();
        }
        addLayoutListener();
    }

    @Override
    public void onStop() {
        if(locationDialog != null) {
            locationDialog.dismiss();
            locationDialog = null;
        }
        super.onStop();
    }

    /**
     * With no route after routing, a toast reports it. When the target station is this map, the
     * route and text are redrawn here. Otherwise a uri for the target's map is built with the
     * current mode and types, applied locally to update mapMode and the layer, and opened. An
     * exception from applyUri is printed so openUri still runs.
     */
    @Override
    public void onRouteFinished() {
        if(locationDialog != null) {
            locationDialog.dismiss();
            locationDialog = null;
        }
        dismissSplash();
        if(!MapManager.getInstance().hasRoute()) {
            Toast.makeText(EyeGuideCFApp.getInstance().getApplicationContext(), R.string.route_not_calculated, Toast.LENGTH_LONG).show();
        } else {
            MapTarget currentTarget = MapManager.getInstance().getCurrentTarget();
            if(currentBooth.getId().equals(currentTarget.getStation().getId())) {
                updateRoute();
                updateNavigation(MapManager.getInstance().getCurrentTarget(),
                        MapManager.getInstance().getCurrentTarget().getStation());
            } else {
                Uri mapUri = UriFactory.standUri(currentTarget.getStation().getId(), currentTarget.getStation().getTitle());
                mapUri = appendModeParameter(mapUri);
                mapUri = appendTypes(mapUri);
                try {
                    applyUri(mapUri);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                listener.openUri(mapUri);
            }
        }
    }

    private void fadeIn(final View view) {
        view.animate().alpha(1.0f).setDuration(500).setListener(new FadeInEndListener(this, view));
    }

    void fadeOut(final View view) {
        view.animate().alpha(0.0f).setDuration(500).setListener(new HideOnAnimationEnd(this, view));
    }
    /**
     * Rotates the view by 90 degrees over 2000 ms; FadeOutEndListener handles the end of the
     * animation.
     */
    private void spinView(final View view) {
        view.animate().setDuration(2000).rotationBy(90f)
                .setListener(new FadeOutEndListener(this, view)).start();
    }

    private void reapplyUri(Uri uri) {
        applyUri(uri);
    }

    private List<String> getMapHints(Uri uri) {
        List<String> mapHints;
        String map_hint = uri.getQueryParameter("map_hint");

        if (TextUtils.isEmpty(map_hint)) {
            String map_hints = uri.getQueryParameter("map_hints");
            if (!TextUtils.isEmpty(map_hints)) {
                mapHints = Arrays.asList(map_hints.split("\u2028"));
            } else {
                mapHints = null;
            }
        } else {
            mapHints = Collections.singletonList(map_hint);
        }

        return mapHints;
    }

    /**
     * A non-empty "stand_id" takes priority over "stand_list", which is split on U+2028. An empty
     * stand_list is not treated as absent: "" splits into a one-element list holding "", which
     * applyUri treats as STAND mode.
     */
    private List<String> getStandIds(Uri uri) {
        List<String> standIds;
        String stand_id = uri.getQueryParameter("stand_id");

        if (TextUtils.isEmpty(stand_id)) {
            String stand_list = uri.getQueryParameter("stand_list");
            if (stand_list != null) {
                standIds = Arrays.asList(stand_list.split("\u2028"));
            } else {
                standIds = null;
            }
        } else {
            standIds = Collections.singletonList(stand_id);
        }

        return standIds;
    }

    /**
     * Does nothing unless the list is visible and laid out. visible=true starts a 700 ms
     * decelerating slide of the list and the button together, guarded by slideAnimating, with
     * CollapseAnimListener on the button's animation. visible=false jumps both at once, hides the
     * list and sets the button arrow to point left.
     */
    void slidePoiList(boolean visible) {
        if(!isPoiListVisible() || getView() == null || getView().getWidth() <= 0) {
            return;
        }
        if(visible) {
            if(slideAnimating) {
                return;
            }
            slideAnimating = true;
            poiList.animate().setDuration(visible ? slideDuration : 0).setListener(null)
                .setInterpolator(new DecelerateInterpolator()).translationXBy(-hiddenOffset);
            floatingButton.animate().setDuration(!visible ? 0 : slideDuration).translationXBy(-hiddenOffset)
                .setInterpolator(new DecelerateInterpolator())
                .setListener(new CollapseAnimListener(this));
        } else {
            poiList.setTranslationX(poiList.getTranslationX() - hiddenOffset);
            floatingButton.setTranslationX(floatingButton.getTranslationX() - hiddenOffset);
            poiList.setVisibility(View.GONE);
            floatingButton.setImageResource(R.drawable.arrow_left);
        }
    }

    /**
     * Records the hidden state that hideSlide checks. Hiding collapses the POI list before fading
     * out the button and the floor list. The button is touched only when fabEnabled.
     */
    void setPoiListState(boolean visible) {
        poiListHidden = !visible;
        if(visible) {
            if(fabEnabled) {
                showView(floatingButton, true);
            }
            showView(layerList, true);
        } else {
            if(fabEnabled) {
                slidePoiList(false);
                hideView(floatingButton, true);
            }
            hideView(layerList, true);
        }
    }

    /**
     * this.uri is set to the new URI before the map is refreshed, keeping the types already shown
     * (the pinned ones among them). On an exception the error is logged and the previous URI is
     * put back.
     */
    public void updateUri(Uri uri) {
        // shownTypes is read from the previous uri before this.uri is replaced, so those types
        // survive the switch. applyUri has already changed mapMode and the manager layer, which
        // the redraw uses. If an exception occurs, only this.uri is put back; mapMode and the
        // layer keep what applyUri set.
        Uri previousUri = this.uri;
        try {

            applyUri(uri);
            Uri newUri = uri;
            List<String> shownTypes = UriFactory.typesFrom(previousUri);
            if (shownTypes != null) {
                for (String type : shownTypes) {
                    newUri = UriFactory.addType(newUri, type);
                }
            }
            this.uri = newUri;

            mapView.clearMarkedAreas();
            refreshMap();
            updateLocation();

            showFavouriteLocation();
            updateRoute();

            mapView.invalidate();

            refreshMenu();
        } catch (Exception e) {
            this.uri = previousUri;
            AppLogger.logErrorFor(MapFragment.class, e);
        }
    }

    /**
     * The location item needs stands and a localization other than NONE. The legend item needs a
     * hall and a local legende.html. The compass item needs the "map3DEnabled" config, true by
     * default, and a rotatable map. The favourites star needs that mode to be available.
     */
    @Override
    public void populateMenu(Menu menu) {
        if(currentBooth == null) {
            return;
        }
        MenuItem menuItem = menu.findItem(R.id.default_menu_location);
        menuItem.setVisible(EyeGuideCFApp.getInstance().isStandsAvailable() && EyeGuideCFApp.getInstance().getMapLocalization() != Localizations.MapLocalization.NONE);
        menuItem = menu.findItem(R.id.default_menu_map_show_legend);
        File legend = StorageManager.INSTANCE.getWebFile("legende.html");
        menuItem.setVisible(currentBooth.isHall() && legend.exists());
        menuItem = menu.findItem(R.id.default_menu_rotate_enable);
        boolean show3D = (Boolean) EyeGuideCFApp.getInstance().getMainConfig().getValue("map3DEnabled", true);
        show3D = show3D && currentBooth.isRotatable();
        if(show3D) {
            menuItem.setIcon(rotationEnabled ? R.drawable.navbarcompass_active : R.drawable.navbarcompass);
            menuItem.setTitle(rotationEnabled ? R.string.menu_rotate_disable : R.string.menu_rotate_enable);
            menuItem.setVisible(true);
        } else {
            menuItem.setVisible(false);
        }
        menuItem =  menu.findItem(R.id.default_menu_map_show_favourites);
        menuItem.setVisible(MapManager.getInstance().isModeAvailable(MapMode.FAVOURITES));
        menuItem.setIcon(mapMode == MapMode.FAVOURITES ? R.drawable.navbarstar_active : R.drawable.navbarstar);
    }

    /**
     * Writes the parameter that applyUri reads back, so a reopened map keeps its mode: THEME gives
     * theme_id, STAND gives stand_list, both taken from the layer key, and FAVOURITES gives
     * highFavs=1. NONE adds nothing.
     */
    Uri appendModeParameter(Uri mapUri) {
        ItemSorter layer = MapManager.getInstance().getLayer(mapMode);
        switch(mapMode) {
            case THEME:
                mapUri = mapUri.buildUpon().appendQueryParameter("theme_id", layer != null ? layer.getKey().toString() : null).build();
                break;
            case STAND:
                mapUri = mapUri.buildUpon().appendQueryParameter("stand_list", layer != null ? layer.getKey().toString() : null).build();
                break;
            case FAVOURITES:
                mapUri = mapUri.buildUpon().appendQueryParameter("highFavs", "1").build();
                break;
            default:
                break;
        }
        return mapUri;
    }

    /**
     * Copies the current uri's "types" onto the new uri, so the selected POI types carry over to
     * the next map.
     */
    Uri appendTypes(Uri mapUri) {
        if(uri != null) {
            String types = uri.getQueryParameter("types");
            if (types != null && !types.isEmpty()) {
               mapUri = mapUri.buildUpon().appendQueryParameter("types", types).build();
            }
        }
        return mapUri;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) throws Exception {
        View contentView = inflater.inflate(R.layout.fragment_hall_plan, container, false);
        mapView = (TouchImageView) contentView.findViewById(R.id.touch_view);
        mapView.setLogger(AppLogger.getInstance());
        // Pairs with onSaveInstanceState, which merges the map view's drawable state bundle into
        // the saved state.
        mapView.setRestoreBundle(savedInstanceState);
        mapView.setAreaRectColor(ContextCompat.getColor(getContext(), R.color.map_highlight_color));
        mapView.setLocationCircleColor(Color.argb(0x7F, 0xCC, 0xFF, 0xFF));
        mapView.setLocationCircleStrokeColor(Color.argb(0xFF, 0, 0xCC, 0xCC));
        mapView.setShowOffMapLocation(true);
        mapView.setFOVColor(Color.argb(0x7F, 0, 0xA8, 0xDE));
        mapView.setFOVStrokeColor(Color.argb(0xFF, 0, 0xA8, 0xDE));
        mapView.setTextPaintTypeface(FontUtils.getRegularTypeface());

        slideContainer = (FrameLayout) contentView.findViewById(R.id.fragment_hall_plan_entity_slide);

        // These rows are inflated without a parent because showItemDetail adds them to
        // slideContainer itself.
        companyItemView = inflater.inflate(R.layout.list_item_company, null);
        talkItemView = inflater.inflate(R.layout.list_item_talk, null);
        themeItemView = inflater.inflate(R.layout.list_item_theme, null);

        navigationView = contentView.findViewById(R.id.fragment_hall_plan_navigation_view);
        navigationTitle = ((TextView) contentView.findViewById(R.id.fragment_hall_plan_navigation_title));
        navigationHeader = contentView.findViewById(R.id.fragment_hall_plan_navigation_header);
        contentView.findViewById(R.id.fragment_hall_plan_navigation_button_prev).setOnClickListener(new ResetClickListener(this));
        contentView.findViewById(R.id.fragment_hall_plan_navigation_button_next).setOnClickListener(new RefreshClickListener(this));
        contentView.findViewById(R.id.fragment_hall_plan_navigation_button_cancel).setOnClickListener(new ClearLocationClickListener(this));

        mapView.setOnTouchListener(new TouchDismissListener(this));

        // An "id" picks the map directly. Otherwise stand ids are required, or an exception stops
        // the load. When every stand is on one map, that map is used; when the stands are spread
        // over several maps or none, map "0" is used. Stands on H1 and H1 give H1; stands on H1
        // and H2 give "0".
        String id = uri.getQueryParameter("id");
        List<String> standIds = getStandIds(uri);

        if(!TextUtils.isEmpty(id)) {
            KartenQuery query = new KartenQuery();
            currentBooth = (Karte) query.execute(ContentKind.LIST, id);
        } else if(standIds == null) {
            throw new Exception("HallID/StandID not found. Unable to load map.");
        } else {
            ArrayList<Item> booths = new KarteRequest(standIds).execute(ContentKind.LIST);
            Karte firstBooth = null;
            boolean sameBooth = true;

            if(booths == null || booths.isEmpty()) {
                AppLogger.logError("no booth for stand: " + standIds.toString());
                sameBooth = false;
            } else {
                firstBooth = (Karte) booths.get(0);
                if(booths.size() > 1) {
                    for(int i = 1; i < booths.size(); i++) {
                        if(!booths.get(i).getId().equals(firstBooth.getId())) {
                            sameBooth = false;
                            break;
                        }
                    }
                }
            }
            if(!sameBooth) {
                KartenQuery query = new KartenQuery();
                currentBooth = (Karte) query.execute(ContentKind.LIST, "0");
            } else {
                currentBooth = firstBooth;
            }
        }
        AnalyticsTracker.getInstance().trackMapView(this.currentBooth.getSortName());
        // The saved compass preference applies only to rotatable maps.
        rotationEnabled = EyeGuideCFApp.getInstance().getPreferences().getBoolean("mapRotateEnabled", false) && currentBooth.isRotatable();
        // A hall takes the tab title of the MAP feed; any other map takes its own title.
        if(TextUtils.isEmpty(title)) {
            if(currentBooth.isHall()) {
                title = listener.getTabTitle(TabController.FeedType.MAP);
            } else {
                title = currentBooth.getTitle();
            }
            this.setTitle(title);
        }

        // A marker type is listed only when it has elements, counted on every map for a hall and
        // on this map otherwise. Pinned types go to the manager and become uri types in
        // restoreState. The rest fill the adapter.
        poiList = (ListView) contentView.findViewById(R.id.poi_list);
        MarkerQuery query = new MarkerQuery();
        ArrayList<Item> elements = query.execute(ContentKind.LIST);
        ArrayList<MapMarker> markers = new ArrayList<>();

        for(int i = 0; i < elements.size(); i++) {
            MapMarker marker = (MapMarker) elements.get(i);
            MapElementQuery elementQuery;
            if(currentBooth.isHall()) {
                elementQuery = new MapElementQuery(marker.getTypeId());
            } else {
                elementQuery = new MapElementQuery(currentBooth.getId(), marker.getTypeId());
            }
            if(elementQuery.countRows() > 0) {
                marker.setCount(elementQuery.countRows());
                if(marker.isPinned()) {
                    MapManager.getInstance().addMarker(marker);
                } else {
                    markers.add(marker);
                }
            }
        }
        PoiListAdapter adapter = new PoiListAdapter(getContext(),
                markers.toArray(new MapMarker[markers.size()]));
        adapter.setOnFavoriteChangeListener(new FavoriteChangeListener(this));
        poiList.setAdapter(adapter);
        // 240 dp capped at 80% of the screen width. At density 3 that is 720 px; on an 800 px wide
        // screen the cap is 640 px, so 640 is used.
        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 240,
                    getResources().getDisplayMetrics());
        width = (int) Math.min(width, DisplayUtils.getDisplayMetrics().widthPixels * 0.8f);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) poiList.getLayoutParams();
        params.width = width;
        // This is the same params object as above; only its left margin is read, for hiddenOffset.
        RelativeLayout.LayoutParams oldLayoutParams = ((RelativeLayout.LayoutParams) poiList.getLayoutParams());
        hiddenOffset = -width - oldLayoutParams.leftMargin;
        poiList.setLayoutParams(params);
        // Runs before the types are read, so restored types and pinned ones become selections in
        // the adapter.
        restoreState(savedInstanceState);
        List<String> types = UriFactory.typesFrom(uri);
        if(types != null && types.size() > 0) {
            for(String sType : types) {
                if(sType != null) {
                    try {
                        if(!sType.isEmpty()) {
                            adapter.select(Integer.valueOf(sType));
                        }
                    } catch (Exception e) {
                        // nothing to do, if a parameter is not numeric
                    }
                }
            }
        }
        adapter.notifyDataSetChanged();

        floatingButton = (ImageButton) contentView.findViewById(R.id.fab);
        floatingButton.setOnClickListener(new ToggleClickListener(this));

        setupLayerList(contentView, currentBooth);

        // all maps by ID, used to look up floor levels
        boothById = new HashMap<String, Karte>();
        for(Karte booth : DetailLoaders.loadLicenses()) {
            boothById.put(booth.getId(), booth);
        }

        // With no unpinned marker type, or with a route, the button stays hidden and fabEnabled is
        // cleared. checkSearchQuery and setPoiListState then leave the button alone.
        if(MapManager.getInstance().hasRoute() || markers.isEmpty()) {
            floatingButton.setVisibility(View.GONE);
            fabEnabled = false;
        } else {
            floatingButton.setVisibility(View.VISIBLE);
            fabEnabled = true;
        }
        MapManager.getInstance().addListener(this);
        showRotationHint(contentView);
        return contentView;
    }

    private void applyUri(Uri uri) {
        List<String> standIds = getStandIds(uri);
        String theme_id = uri.getQueryParameter("theme_id");
        boolean highFavs = !TextUtils.isEmpty(uri.getQueryParameter("highFavs"));
        List<String> map_hints = getMapHints(uri);

        if(standToMapHints == null) {
            if(map_hints != null && standIds != null && map_hints.size() == standIds.size()) {
                standToMapHints = new HashMap<String, String>(map_hints.size());
                for(int i = 0; i < map_hints.size(); i++) {
                    standToMapHints.put(standIds.get(i), map_hints.get(i));
                }
            }
        }
        if(standIds != null) {
            mapMode = MapMode.STAND;
        } else if(!TextUtils.isEmpty(theme_id)) {
            mapMode = MapMode.THEME;
            standIds = Collections.singletonList(theme_id);
        } else if(highFavs) {
            mapMode = MapMode.FAVOURITES;
            standIds = null;
        } else {
            mapMode = MapMode.NONE;
            standIds = null;
        }
        MapManager.getInstance().updateLayer(mapMode, standIds);
    }

    /**
     * A FAVOURITES failure rebuilds the menu, so populateMenu can hide the favourites item through
     * isModeAvailable.
     */
    @Override
    public void onModeUnavailable(MapMode failedMode) {
        if(failedMode == MapMode.FAVOURITES) {
            refreshMenu();
        }

    }

    /**
     * Acts only on a GONE or INVISIBLE view. With checkType it fades alpha to 1 over 200 ms; if
     * animating throws, alpha is set directly.
     */
    protected void showView(View view, boolean checkType) {
        if(view != null && (view.getVisibility() == View.GONE || view.getVisibility() == View.INVISIBLE)) {
            view.setVisibility(View.VISIBLE);
            if(checkType) {
                try {
                    view.animate().alpha(1.0f).setDuration(200).setListener(null);
                } catch (Exception e) {
                    view.setAlpha(1.0f);
                }
            }
        }
    }

    /**
     * Floors are the maps sharing the current map's parent, sorted by WeightComparator, and the
     * list is shown only for two or more. The current floor is removed and its sorted position
     * passed as index: sorted [F3, F2, F1] with current F2 gives index 1 and [F3, F1]. With one
     * floor, layerList stays null.
     */
    private void setupLayerList(View contentView, Karte currentBooth) {
        KartenQuery query = new KartenQuery(null, currentBooth.getParentId());
        List floors = query.execute(ContentKind.LIST);
        Collections.sort(floors, new WeightComparator());

        if(floors.size() > 1) {
            layerList = (ListView) contentView.findViewById(R.id.layer_list);
            int index = -1;
            for(int i = 0; i < floors.size(); i++) {
                Karte floor = (Karte) floors.get(i);
                if(floor.getId().equals(currentBooth.getId())) {
                    floors.remove(floor);
                    index = i;
                    break;
                }
            }
            // 100 dp capped at 80% of the screen width, as with the POI list.
            int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100,
                    getResources().getDisplayMetrics());
            width = (int) Math.min(width, DisplayUtils.getDisplayMetrics().widthPixels * 0.8f);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layerList.getLayoutParams();
            params.width = width;
            layerList.setAdapter(new LayerListAdapter(getContext(), index,
                    (Karte[]) floors.toArray(new Karte[floors.size()]), this));
            layerList.setLayoutParams(params);
            layerList.setVisibility(MapManager.getInstance().hasRoute() ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onRoutesChanged() {
        updateRoute();
        updateLocation();
    }
    /**
     * Lists the maps whose parent is standId, sorted like the floors. Titles of maps in the
     * current layer, or containing the current target, get " <--". A single map opens directly
     * with mode and types appended; none does nothing.
     */
    private void chooseHall(String standId) {
        KartenQuery query = new KartenQuery(null, standId);
        List halls = query.execute(ContentKind.LIST);
        Collections.sort(halls, new WeightComparator());
        if(halls.size() > 1) {
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
            builder.setTitle(getActivity().getString(R.string.choose_hall));
            String[] items = new String[halls.size()];
            ItemSorter layer = MapManager.getInstance().getLayer(mapMode);
            MapTarget currentTarget = MapManager.getInstance().getCurrentTarget();
            for(int i = 0; i < items.length; i++) {
                Karte hall = (Karte) halls.get(i);
                String item = hall.getTitle();
                if ((layer != null && layer.contains(hall.getId()))
                        || (currentTarget != null && currentTarget.containsStation(hall))) {
                    item += " <--";
                }
                items[i] = item;
            }
            builder.setItems(items, new DestinationChoiceListener(this, halls));
            builder.setNegativeButton(android.R.string.cancel, new DismissClickListener(this));
            builder.setOnCancelListener(new DismissOnCancelListener(this));
            builder.create().show();
        } else if(halls.size() == 1) {
            Uri uri = UriFactory.standUri(((Karte) halls.get(0)).getId(), ((Karte) halls.get(0)).getTitle());
            if(uri != null) {
                uri = appendModeParameter(uri);
                uri = appendTypes(uri);
                listener.openUri(uri);
            }
        }
    }
    /**
     * Bundle types are applied to the uri first, then the manager's markers are added as types and
     * cleared.
     */
    private void restoreState(Bundle savedState) {
        restorePoiState(savedState);
        applySavedTypes();
    }

    /**
     * The compass toggle flips the flag, shows a toast only when enabling, applies the mode and
     * persists "mapRotateEnabled", which createContentView reads. In FAVOURITES, the favourites
     * item returns to the plain map. Otherwise it opens favourites on this map when the favourites
     * layer is of kind 2 and contains it, and on the root station otherwise.
     */
    @Override
    public boolean onMenuItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id == R.id.default_menu_location) {
            showLocationDialog();
        } else if(id == R.id.default_menu_rotate_enable) {
            rotationEnabled ^= true;
            if(rotationEnabled) {
                Toast.makeText(getActivity(), R.string.map_compass_enabled, Toast.LENGTH_SHORT).show();
            }
            item.setIcon(rotationEnabled ? R.drawable.navbarcompass_active : R.drawable.navbarcompass);
            applyRotationMode();
            EyeGuideCFApp.getInstance().getPreferences().edit().putBoolean("mapRotateEnabled", rotationEnabled).apply();
        } else if(id == R.id.default_menu_map_show_legend) {
            listener.openUri(UriFactory.zoomablePathUri("legende.html"));
        } else if(id == R.id.default_menu_map_show_favourites) {
            Uri mapUri;
            if(mapMode == MapMode.FAVOURITES) {
                mapUri = UriFactory.standUri(currentBooth.getId(), title);
            } else {
                ItemSorter layerFor = MapManager.getInstance().getLayer(MapMode.FAVOURITES);
                if(layerFor != null && layerFor.getKind().intValue() == 2
                        && layerFor.contains(currentBooth.getId())) {
                    mapUri = UriFactory.favoritesTitleUri(currentBooth.getId(), currentBooth.getTitle());
                } else {
                    mapUri = UriFactory.favoritesTitleUri(MapManager.getInstance().getRootStation().getId(),
                            listener.getTabTitle(TabController.FeedType.MAP));
                }
            }
            listener.openUri(mapUri);
        }
        return false;
    }

    /**
     * Queries the marker type's elements on every map for a hall and on this map otherwise, the
     * same scope as createContentView. The icon comes from the image cache, and unpinned markers
     * blink.
     */
    private List<PolygonArea> buildMarkers(MapMarker marker) {
        BaseQuery query;
        if(currentBooth.isHall()) {
            query = new MapElementQuery(marker.getTypeId());
        } else {
            query = new MapElementQuery(currentBooth.getId(), marker.getTypeId());
        }
        Bitmap icon = EyeGuideCFApp.getInstance().getImageCache().getBitmap(marker.getIconPath());
        return toMarkers((Iterable<MapElement>) (Iterable) query.execute(ContentKind.LIST), icon, marker.isPinned() ? false : true,
                marker);
    }


    /**
     * Elements with no polygon are skipped. An element gets no stop or firm title when its type is
     * non-zero, or when it is off the overview map "0" while a hall is shown. Among those, type-3
     * elements in FAVOURITES on a non-rotatable map get the count of firms matched under their
     * halls.
     */
    private void applyElementStates(Iterable<MapElement> elements) {
        for(MapElement e : elements) {
            PolygonArea polygon = e.getPolygon();
            if(polygon == null) {
                continue;
            }
            int type = e.getType();
            boolean isOverview = e.getMapId().equals("0");
            String position = null;
            if((!isOverview && currentBooth.isHall()) || type != 0) {
                if(type == 3 && mapMode == MapMode.FAVOURITES && !currentBooth.isRotatable()) {
                    KartenQuery query = new KartenQuery(null, e.getId());
                    List<String> halls = QueryResults.toIds(QueryExecutor.execute(query, ContentKind.LIST));
                    FirmFilter firmFilter = new FirmFilter(halls);
                    polygon.setTitle(Integer.toString(QueryResults.matching(QueryExecutor.execute(firmFilter, ContentKind.LIST)).size()));
                }
                continue;
            }
            // An element with a stop title is titled by that title's hint, if any, and never by
            // firms. Otherwise the firms at the element are joined one per line, so firms A and B
            // give "A\nB".
            String title = MapManager.getInstance().getStopTitle(e);
            if(!TextUtils.isEmpty(title))
            {
                if(standToMapHints != null) {
                    position = standToMapHints.get(title);
                }
                if(!TextUtils.isEmpty(position))
                {
                    polygon.setTitle(position);
                }
                continue;
            }
            List firms = new FirmsByStandQuery(e.getId()).execute(ContentKind.LIST);
            if(!firms.isEmpty()) {
                StringBuilder sb = new StringBuilder();
                for(Iterator iterator = firms.iterator(); iterator.hasNext();) {
                    Firm firm = (Firm) iterator.next();
                    sb.append(firm.getDisplayName());
                    if(iterator.hasNext()) {
                        sb.append("\n");
                    }
                }
                String companyTitle = sb.toString();
                polygon.setTitle(companyTitle);
            }
        }
    }

    /**
     * The hint shows at most once: the preference is cleared before fading in. It is not shown on
     * tablets, while the activity shows a highlight, or when the app setting is off.
     */
    private void showRotationHint(View contentView) {
        final boolean hallPlanVisible = (getActivity() instanceof EgcfFragmentActivity) &&
                ((EgcfFragmentActivity)getActivity()).isHighlightShowing();
        if(AppSettings.isRotationMapEnabled() && EyeGuideCFApp.getInstance().getBooleanPrefOrDefault("showRotationHint", true) &&
                !DisplayUtils.isTablet() && !hallPlanVisible) {
            EyeGuideCFApp.getInstance().putBooleanPref("showRotationHint", false);
            View view = contentView.findViewById(R.id.rotation_hint);
            view.setAlpha(0.0f);
            view.setVisibility(View.VISIBLE);
            fadeIn(view);
        }
    }

    /**
     * Returns the first non-empty parameter, in the order stand_id, stand_list, theme_id,
     * toiletType, highFavs. For toiletType it returns the value rather than the name. A uri with
     * theme_id=7 and highFavs=1 gives "theme_id"; one with none of these gives null.
     */
    public static String getActiveParameter(Uri uri) {
        String parameter = null;
        if(!TextUtils.isEmpty(uri.getQueryParameter("stand_id"))) {
            parameter = "stand_id";
        } else if(!TextUtils.isEmpty(uri.getQueryParameter("stand_list"))) {
            parameter = "stand_list";
        } else if(!TextUtils.isEmpty(uri.getQueryParameter("theme_id"))) {
            parameter = "theme_id";
        } else if(!TextUtils.isEmpty(uri.getQueryParameter("toiletType"))) {
            parameter = uri.getQueryParameter("toiletType");
        } else if(!TextUtils.isEmpty(uri.getQueryParameter("highFavs"))) {
            parameter = "highFavs";
        }
        return parameter;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putAll(mapView.getDrawableStateBundle());
        savePoiState(outState);
    }


    /**
     * Shorthand for plain markers that carry no POI marker settings.
     */
    List<PolygonArea> toMarkers(Iterable<MapElement> tiled, Bitmap icon, boolean pulse) {
        return toMarkers(tiled, icon, pulse, null);
    }

    /**
     * Elements on overview map "0", and all elements of a non-hall map, use their plain polygon;
     * hall maps project the rest into the hall. Null areas are dropped. Type-3 overview elements
     * are hidden on a rotatable hall.
     */
    List<PolygonArea> toMarkers(Iterable<MapElement> tiled, Bitmap icon, boolean pulse, MapMarker mapMarker) {
        ArrayList<PolygonArea> markers = new ArrayList<>();
        for(MapElement t : tiled) {
            PolygonArea area;

            if(t.getMapId().equals("0") || !currentBooth.isHall()) {
                area = t.toPlainPolygon();
            } else {
                area = t.toProjectedPolygon(currentBooth);
            }
            if(area == null) {
                continue;
            }
            if(t.getMapId().equals("0") && t.getType() == 3
                    && currentBooth.isHall() && currentBooth.isRotatable()) {
                area.setVisible(false);
            }
            // POI markers are half size on a hall and full size otherwise, are not tappable, and
            // are centred. An unpinned marker's element on this map switches to the map_poi_marker
            // bitmap, anchored at the bottom with a bounce and no blink.
            if(mapMarker != null) {
                if(currentBooth.isHall()) {
                    area.setScale(0.5f);
                    area.setPulseFactor(0.5f);
                } else {
                    area.setScale(1.0f);
                    area.setPulseFactor(1.0f);
                }
                area.setTappable(false);
                area.setRenderMode(PinPivot.CENTER);
                if(!mapMarker.isPinned() && t.getMapId().equals(currentBooth.getId())) {
                    icon = BitmapFactory.decodeResource(getResources(), R.drawable.map_poi_marker);
                    pulse = false;
                    area.setRenderMode(PinPivot.BOTTOM);
                    area.setAnimationType(PolygonArea.AnimationType.ANIMATION_TYPE_BOUNCE);
                }
            }
            if(pulse) {
                area.setAnimationType(PolygonArea.AnimationType.ANIMATION_TYPE_BLINK);
            }
            area.setIcon(icon);
            markers.add(area);
        }
        return markers;
    }

    /**
     * A tapped area labelled "3" goes straight to chooseHall with its key, and the other areas are
     * ignored. Labels that parse to a toilet type keep onlyToilets true; any other label,
     * including a non-numeric one, clears it. With no stands found, a toast appears unless only
     * toilets were tapped, in which case the map is restored.
     */
    public void handleTappedMarkers(List<PolygonArea> tappedAreas) {
        List<String> elementIds = new ArrayList<>();
        boolean onlyToilets = true;
        for(PolygonArea tappedArea : tappedAreas) {
            elementIds.add(tappedArea.getKey());
            if(Integer.toString(3).equals(tappedArea.getLabel())) {
                chooseHall(tappedArea.getKey());
                return;
            } else {
                try {
                    if(MapElement.isToiletType(Integer.parseInt(tappedArea.getLabel()))) {
                        continue;
                    }
                } catch (Exception e) {
                }
                onlyToilets = false;
            }
        }
        List lsq = new StaendeByElementsQuery(elementIds).execute(ContentKind.LIST);
        if(lsq.isEmpty()) {
            if(!onlyToilets) {
                Toast.makeText(getActivity(), R.string.no_info_text, Toast.LENGTH_SHORT).show();
            } else {
                mapListener.onMapRestored();
            }
        }
        else {
            String[] standIds = new String[lsq.size()];
            for(int i = 0; i < lsq.size(); i++) {
                standIds[i] = ((Stand) lsq.get(i)).getId();
            }

            List talks =
                    new ItemLoader(standIds, null).execute(ContentKind.LIST);
            List firms =
                    new EntityFetcher(null, standIds, null).execute(ContentKind.LIST);

            // Both talks and firms give a dialog to choose between them. Neither gives the stands
            // themselves, and exactly one gives that list.
            if(!talks.isEmpty() && !firms.isEmpty()) {
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
                builder.setItems(new String[] { getString(R.string.companies_text),
                        getString(R.string.talks_text) }, new ListChoiceListener(this, lsq,
                        firms, talks));
                builder.setCancelable(true);
                builder.create().show();
            } else if(talks.isEmpty() && firms.isEmpty()) {
                showItemChoice(lsq, lsq);
            } else {
                showItemChoice(lsq, firms.isEmpty() ? talks : firms);
            }
        }
    }

    /**
     * False until preload has finished, and for hosts other than the hall host. An "id" must equal
     * this map's id. Otherwise any stand whose map is this map is enough.
     */
    public boolean matchesUri(Uri matchingUri) {
        boolean matches = false;
        if(routeReady && currentBooth != null && EyeGuideCFApp.getInstance().hallHost.equals(matchingUri.getHost())) {
            String id = matchingUri.getQueryParameter("id");
            List<String> standIds = getStandIds(matchingUri);

            if(!TextUtils.isEmpty(id)) {
                matches = currentBooth.getId().equals(id);
            } else if(standIds != null) {
                ArrayList<Item> booths = new KarteRequest(standIds).execute(ContentKind.LIST);
                for(Item item : booths) {
                    Karte booth = (Karte) item;
                    if(currentBooth.getId().equals(booth.getId())) {
                        matches = true;
                        break;
                    }
                }
            }
        }
        return matches;
    }

    /**
     * Talks and firms open their own uris, and a Stand with info opens that info as a uri; all
     * three return true. A Stand with a non-empty flag entry returns false and, when routing
     * applies, starts navigation: dual pane asks first, single pane requests a reload, sets the
     * destination and opens the location dialog.
     */
    boolean openItem(Item item) {
        boolean showChoice = true;
        if(item instanceof Talk) {
            listener.openUri(UriFactory.atStandUri(item.getId()));
        } else if(item instanceof Firm) {
            listener.openUri(UriFactory.itemIdUri(item.getId()));
        } else if(item instanceof Stand) {
            Stand stand = (Stand) item;
            if(!TextUtils.isEmpty(stand.getInfo())) {
                listener.openUri(Uri.parse(stand.getInfo()));
            } else {
                if(!TextUtils.isEmpty(FeatureFlags.INSTANCE.findById(stand.getId()).getId())) {
                    if(AppSettings.isMapRoutingEnabled() && !stand.hasFlag(1)) {
                        if(listener.isDualPane()) {
                            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
                            builder.setTitle(stand.getName());
                            builder.setPositiveButton(R.string.start_navigation_text, new ConfirmClearListener(this, stand));
                            builder.setNegativeButton(R.string.cancel_text, new NoOpClickListener(this));
                            builder.create().show();
                        } else {
                            MapManager.getInstance().requestReload();
                            MapManager.getInstance().setDestination(stand.getId(), null);
                            showLocationDialog();
                        }
                    }
                    showChoice = false;
                } else {
                    Toast.makeText(getActivity(), R.string.no_stands_text, Toast.LENGTH_LONG).show();
                }
            }
        }
        return showChoice;
    }

    /**
     * ilq must not be empty. A single item opens directly in dual pane and as a detail slide
     * otherwise. Several items open a list titled by the stand's name when there is one stand, and
     * by a generic label otherwise. Several Stand items match neither branch and open nothing.
     */
    void showItemChoice(List<Stand> lsq, List<Item> ilq) {
        String[] standIds = new String[lsq.size()];
        for(int i = 0; i < lsq.size(); i++) {
            standIds[i] = lsq.get(i).getId();
        }

        Item first = ilq.get(0);
        if(ilq.size() == 1) {
            if(listener.isDualPane()) {
                openItem(first);
            } else {
                showItemDetail(first, standIds[0]);
            }
        } else {
            String itemTitle = null;
            if(standIds.length == 1) {
                itemTitle = lsq.get(0).getName();
            }
            if(first instanceof Talk) {
                if(itemTitle == null) {
                    itemTitle = getString(R.string.talks_text);
                }
                listener.openUri(UriFactory.atStandTitleUri(standIds, itemTitle));
            } else if(first instanceof Firm) {
                if(itemTitle == null) {
                    itemTitle = getString(R.string.companies_text);
                }
                listener.openUri(UriFactory.atStandsUri(standIds, itemTitle));
            }
        }
    }

    /**
     * Firms get routing icons with click listeners on the logo and navigation image only when
     * routing is enabled and the stand lacks flag 1. An unknown item type closes the slide
     * instead. The row is tagged with its item, fades in over 300 ms and fades the floor list out,
     * which hideSlide restores.
     */
    private void showItemDetail(Item item, String standId) {
        BaseItemView holder = null;

        if(item instanceof Talk) {
            holder = new TalkHolder(talkItemView, R.drawable.arrow_right);
        } else if(item instanceof Firm) {
            Stand stand = DetailLoaders.loadTheme(standId);
            if(AppSettings.isMapRoutingEnabled() && !stand.hasFlag(1)) {
                CompanyHolder companyHolder = new CompanyHolder(companyItemView, R.drawable.routing_destination,
                        R.drawable.routing_start);
                companyHolder.getLogoView().setOnClickListener(new SelectItemClickListener(this, standId, item));
                companyHolder.getNavImage().setOnClickListener(new DetailClickListener(this, standId));
                holder = companyHolder;
            } else {
                holder = new CompanyHolder(companyItemView, R.drawable.arrow_right);
            }
        } else if(item instanceof Stand) {
            holder = new ThemeItemHolder(themeItemView);
        } else {
            hideSlide();
        }
        if(holder != null) {
            slideContainer.removeAllViews();
            holder.getView().setTag(item);
            FontUtils.applyFont(holder.getView());
            slideContainer.addView(holder.getView());
            holder.bind(item);

            holder.getView().setOnClickListener(new TagClickListener(this));
            slideContainer.setVisibility(View.VISIBLE);
            holder.getView().setAlpha(0.0f);
            holder.getView().animate().setDuration(300).alpha(1.0f);
            if(layerList != null) {
                layerList.animate().setDuration(300).alpha(0.0f);
            }
        }
    }

    /**
     * Redraws only when the changed mode is the one this fragment shows.
     */
    @Override
    public void onModeChanged(MapMode mode) {
        if(mode == mapMode) {
            refreshMap();
        }
    }

    /**
     * A target on this map, or with no station, moves the location here. A target on another map
     * opens that map's uri without the mode or types parameters. The navigation text is updated in
     * both cases.
     */
    @Override
    public void onTargetChanged(MapTarget target) {
        Karte station = target.getStation();
        if(station == null || currentBooth.getId().equals(station.getId())) {
            updateLocation();
            try {
                AppLogger.logInfo("onCurrentLocationChanged: " + target.getPlace().getId());
            } catch (Exception e) {
            }
            mapView.setLocationManually(target.getLocation());
            mapView.invalidate();
        } else {
            Uri uri = UriFactory.standUri(station.getId(), station.getTitle());
            listener.openUri(uri);
        }

        updateNavigation(target, station);
    }

    public void updateNavigation(MapTarget target, Karte booth) {
        // Passes the route points at the target index and the next two as prev, next and after,
        // which updateNavigationText handles when null.
        updateNavigationText(target.getIndex(), MapManager.getInstance().getRoutePoint(target.getIndex()), MapManager.getInstance().getRoutePoint(target.getIndex() + 1), MapManager.getInstance().getRoutePoint(target.getIndex() + 2), booth);
    }

    /**
     * Nodes on the root station use their position; nodes on other maps use their
     * origin-or-position values. Both are converted with the given map's origin and orientation.
     */
    private Location pathStepLocation(PathStep next, Karte booth) {
        double[] latLong = new double[] { 0, 0};
        if(booth.getId().equals(MapManager.getInstance().getRootStation().getId())) {
            CoordinateConverter.toGeo(next.getNode().getPosX().floatValue(),
                    next.getNode().getPosY().floatValue(), latLong, booth.getOriginLatitude().floatValue(), booth.getOriginLongitude().floatValue(), booth.getMapOrientation());
        } else {
            CoordinateConverter.toGeo(next.getNode().getOriginOrPosX().floatValue(),
                    next.getNode().getOriginOrPosY().floatValue(), latLong, booth.getOriginLatitude().floatValue(), booth.getOriginLongitude().floatValue(), booth.getMapOrientation());
        }
        Location nextLocation = new Location("EGCFMapManager");
        nextLocation.setLatitude(latLong[0]);
        nextLocation.setLongitude(latLong[1]);

        return nextLocation;
    }

    /**
     * Falls back to level 0 for a map missing from boothById.
     */
    private int getPathStepLevel(PathStep next) {
        Karte booth = boothById.get(next.getNode().getMapId());
        if(booth != null)
            return booth.getLevel();
        return 0;
    }

    /**
     * Writes nothing when prev is null. The title names the next stop when there is one and the
     * destination otherwise. Distance and bearing run from prev to next; the rounded distance
     * fills the plural "in x meter", and the arrow is the bearing plus the map's north offset.
     */
    public void updateNavigationText(int index, PathStep prev, PathStep next, PathStep after,
            Karte booth) {
        if(prev != null) {
            int segments = MapManager.getInstance().countSegments();
            int totalSegments = MapManager.getInstance().countRoutes();

            Location pos = pathStepLocation(prev, booth);

            String nextTitle = MapManager.getInstance().getNextStopName();
            String titleText;

            Resources res = getResources();

            if (!TextUtils.isEmpty(nextTitle)) {
                titleText = res.getString(R.string.goal_next, nextTitle);
            } else {
                titleText = res.getString(R.string.goal, MapManager.getInstance().getDestination().getTitle());
            }
            if (next != null) {
                Karte nextBooth = (Karte) new KartenQuery().execute(ContentKind.LIST, next.getNode().getMapId());
                Location nextLocation = pathStepLocation(next, nextBooth);
                double[] values = new double[] { 0, 0 };
                CoordinateConverter.computeDistanceAndBearing(new double[] {
                        pos.getLatitude(), pos.getLongitude() }, new double[] {
                        nextLocation.getLatitude(), nextLocation.getLongitude() }, values);
                int distance = MapManager.roundDistance(values[0]);
                String distanceStr = res.getQuantityString(R.plurals.in_x_meter, distance, distance);
                mapView.setLocationBitmap(R.drawable.ic_navigation_red_500_48dp);
                float arrowDirection = (float) (values[1] + booth.getNorthOffset());
                mapView.setArrowDirection(arrowDirection);
                if(after != null) {
                    Karte afterBooth = (Karte) new KartenQuery().execute(ContentKind.LIST, after.getNode().getMapId());
                    Location afterLocation = pathStepLocation(after, afterBooth);
                    double[] values2 = new double[] { 0, 0 };
                    CoordinateConverter.computeDistanceAndBearing(new double[] {
                            nextLocation.getLatitude(), nextLocation.getLongitude() }, new double[] {
                            afterLocation.getLatitude(), afterLocation.getLongitude() }, values2);
                    if(index == 0) {
                        int totalDistance = MapManager.roundDistance(MapManager.getInstance().getStartOffset());
                        // On the first step, the total is the start offset rounded. Minutes are
                        // that distance divided by 60 and rounded up, so 130 m gives 3 minutes.
                        int totalTime = (int) Math.ceil(totalDistance / 60.0f);
                        titleText = res.getString(R.string.start_point, MapManager.getInstance().getLastTarget().getTitle()) +
                                "\n" +
                                 res.getString(R.string.total_distance,
                                         "~" + res.getQuantityString(R.plurals.meter, totalDistance, totalDistance)) + "\n" +
                                         res.getQuantityString(R.plurals.minute, totalTime, totalTime);
                    } else {
                        // A leg counts as stairs only when both of its ends are stair steps; stair
                        // legs get level text instead of a turn.
                        boolean nextStairs = prev.isStairs() && next.isStairs();
                        boolean afterStairs = next.isStairs() && after.isStairs();
                        if(!nextStairs && !afterStairs) {
                            // The turn is the change from the bearing prev to next to the bearing
                            // next to after, wrapped into -180 to 180. Bearings of 10 and 350 give
                            // 340, which wraps to -20: keep left.
                            double strAngle = values2[1] - values[1];
                            while (strAngle > 180)
                                strAngle -= 360;
                            while (strAngle < -180)
                                strAngle += 360;
                            String directionText;
                            // A door on the same map as prev means leaving through it. A door on
                            // another map, or an elevator followed by a door at the same position
                            // on another map, means entering a building.
                            if(next.isDoor() && prev.getNode().getMapId().equals(next.getNode().getMapId())) {
                                directionText = getString(R.string.use_exit, next.getNode().getTitle());
                            } else if(
                                (next.isDoor() && !prev.getNode().getMapId().equals(next.getNode().getMapId())) ||
                                (next.isElevator() && after.isDoor() &&
                                !next.getNode().getMapId().equals(after.getNode().getMapId()) &&
                                next.getNode().getPosX().equals(after.getNode().getPosX()) &&
                                next.getNode().getPosY().equals(after.getNode().getPosY()))) {
                                directionText = getString(R.string.enter_building, distanceStr);
                            } else {
                                // Above 45 is turn right and 15 to 45 keep right; below -45 is
                                // turn left and -45 to -15 keep left. Everything between, 15 and
                                // -15 included, is straight ahead.
                                if (strAngle > 15) {
                                    if (strAngle > 45) {
                                        directionText = res.getString(R.string.turn_right,
                                                distanceStr);
                                    } else {
                                        directionText = res.getString(R.string.keep_right,
                                                distanceStr);
                                    }
                                } else if (strAngle < -15) {
                                    if (strAngle < -45) {
                                        directionText = res.getString(R.string.turn_left,
                                                distanceStr);
                                    } else {
                                        directionText = res.getString(R.string.keep_left,
                                                distanceStr);
                                    }
                                } else {
                                    directionText = res.getString(R.string.go_straight, distanceStr);
                                }
                            }
                            // The step counter is one-based: 2 segments done of 7 gives "3/7: ".
                            titleText = titleText + "\n" + (segments + 1) + "/" + totalSegments + ": " + directionText;
                        } else {
                            // Levels come from prev and next when the current leg is stairs, and
                            // from next and after when the coming one is. The distance is omitted
                            // while already on the stairs.
                            int prevLevel;
                            int nextLevel;
                            if(nextStairs) {
                                prevLevel = getPathStepLevel(prev);
                                nextLevel = getPathStepLevel(next);
                            } else {
                                prevLevel = getPathStepLevel(next);
                                nextLevel = getPathStepLevel(after);
                            }

                            // Node type 97 reads as stairs; every other type reads as escalator.
                            String type = res.getString(next.getNode().getType() == 97 ? R.string.stairs_text : R.string.escalator_text);

                            String directionText;
                            String distance2 = nextStairs ? "" : distanceStr;
                            if(nextLevel > prevLevel) {
                                directionText = res.getString(R.string.stairs_up, type, distance2);
                            } else {
                                if(nextLevel < prevLevel) {
                                    directionText = res.getString(R.string.stairs_down, type, distance2);
                                } else {
                                    directionText = res.getString(R.string.use_stairs, type, distance2);
                                }
                            }
                            titleText = titleText + "\n" + (segments + 1) + "/" + totalSegments + ": " + directionText;
                        }
                    }
                } else {
                    // With no step after next, next is the goal and its distance is shown.
                    titleText = titleText + "\n" + (segments + 1) + "/" + totalSegments + ": " + res
                                        .getString(R.string.goal_reached, distanceStr);
                }
            }
            navigationTitle.setText(titleText);
        }
    }

    /**
     * The chosen floor opens in the current favourites view or as a plain map.
     */
    @Override
    public void onLayerSelected(Karte floor) {
        if(floor != null && listener != null) {
            if(MapMode.FAVOURITES == mapMode) {
                listener.openUri(UriFactory.favoritesTitleUri(floor.getId(), floor.getTitle()));
            } else {
                listener.openUri(UriFactory.standUri(floor.getId(), floor.getTitle()));
            }
        }
    }

    /**
     * Acts only on a visible view. With checkType it fades alpha to 0 over 200 ms and lets the
     * listener finish; if animating throws, or without checkType, the view is set to GONE at once.
     */
    protected void hideView(View view, boolean checkType) {
        if(view != null && view.getVisibility() == View.VISIBLE) {
            if(checkType) {
                try {
                    view.animate().alpha(0).setDuration(200).setListener(new HideOnAnimationEndCompat(this, view));
                } catch (Exception e) {
                    view.setVisibility(View.GONE);
                }
            } else {
                view.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getContentId()
    {
        return R.menu.menu_map_fragment;
    }

    /**
     * Reverses the order SortKeyComparator gives for map sort names. setupLayerList and chooseHall
     * sort with it, and the floor index depends on it.
     */
    public class WeightComparator implements Comparator<Karte> {

        SortKeyComparator keyComparator = new SortKeyComparator();

        @Override
        public int compare(Karte lhs, Karte rhs) {
            return -keyComparator.compare(lhs.getSortName(), rhs.getSortName());
        }

    }

    @Override
    protected boolean needsPreload()
    {
        return true;
    }

    @Override
    protected boolean isLoadingRequired()
    {
        return true;
    }

}
