/*
 * Passes tracker fixes on to the around-me list; geofence zone events are ignored.
 */
package de.teldatix.android.eyeguidecf.childform;

import android.location.Location;

import java.util.List;

import app.geo.GeoZone;
import app.geo.LocationTracker;
import de.teldatix.android.eyeguidecf.AppLogger;
import de.teldatix.android.eyeguidecf.search.AroundMeRoute;

class LocationResultListener implements LocationTracker.TrackerListener {

    final AroundMeFragment fragment;

    LocationResultListener(AroundMeFragment fragment) {

        this.fragment = fragment;
    }

    @Override
    public void onLocationUpdated(Location location) {
        if (fragment.getListController() instanceof AroundMeRoute) {
            // Only the first fix is used. Once the route holds a location, later updates neither
            // replace it nor reload the list, so there is one reload per empty location.
            if (((AroundMeRoute) fragment.getListController()).getLocation() == null) {
                ((AroundMeRoute) fragment.getListController()).setLocation(location);
                fragment.getListController().reloadList();
            }
        } else
            AppLogger.logError("shouldn't have empty categories");
    }

    /**
     * TrackerListener requires the zone callbacks, and both do nothing here.
     */
    @Override
    public void onZonesEntered(List<GeoZone> zones) {

    }

    @Override
    public void onZonesExited(List<GeoZone> zones) {

    }
}
