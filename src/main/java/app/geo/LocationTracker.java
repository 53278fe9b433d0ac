package app.geo;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;
import java.util.List;

import app.util.LocationMerger;

/**
 * Tracks the user's location and manages geographic zones using Google Play Services.
 * Provides location updates and zone entry/exit notifications through a callback interface.
 * Handles permission checks, location merging, and zone detection.
 */
public class LocationTracker implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener
{

    /** Interface for receiving location updates and zone entry/exit notifications */
    public interface TrackerListener {
        /**
         * Called when the device location is updated
         * @param location The new location
         */
        void onLocationUpdated(Location location);

        /**
         * Called with the zones that were entered
         * @param zones List of zones entered
         */
        void onZonesEntered(List<GeoZone> zones);

        /**
         * Called with the zones that were exited
         * @param zones List of zones exited
         */
        void onZonesExited(List<GeoZone> zones);
    };

    /** The Google API client used for location services */
    private final GoogleApiClient client;

    /** Configuration for location requests */
    private final LocationRequest request;

    /** The current best location estimate */
    private Location lastLocation;

    /** IDs of zones that are currently occupied by the user */
    private final List<String> activeZoneIds;

    /** The list of all configured geographic zones being monitored */
    private List<GeoZone> zones;

    /** Application context for permission checking */
    private Context context;

    /** Listener for location and zone events */
    private TrackerListener listener;

    /**
     * Creates a new LocationTracker with the given application context.
     * Initializes Google Play Services client and sets up default location request parameters.
     *
     * @param context The application context
     */
    public LocationTracker(Context context) {
        // The context is kept for the permission checks in onConnected.
        this.context = context;

        // Build the Google API client with location service
        this.client = new GoogleApiClient.Builder(context).
                addConnectionCallbacks((GoogleApiClient.ConnectionCallbacks) this).
                addOnConnectionFailedListener((GoogleApiClient.OnConnectionFailedListener) this).
                addApi(LocationServices.API).
                build();

        // Initialize list to track currently active zones
        this.activeZoneIds = new ArrayList<String>();

        // Configure location request parameters (intervals in ms)
        this.request = new LocationRequest();
        this.request.setInterval(2500L);
        this.request.setFastestInterval(1000L);
        this.request.setPriority(100);
    }

    /**
     * Connects to Google Play Services to begin receiving location updates.
     */
    public void connect() {
        this.client.connect();
    }

    /**
     * Stops receiving location updates and disconnects from Google Play Services.
     */
    public void disconnect() {
        if(this.client != null && this.client.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(this.client, this);
            this.client.disconnect();
        }
    }

    /**
     * Called when the connection to Google Play Services is established.
     * Starts location updates if both location permissions are granted.
     *
     * @param bundle Connection hint bundle (may be null)
     */
    @Override
    public void onConnected(Bundle bundle) {
        // Verify that both location permissions are granted
        if(androidx.core.content.ContextCompat.checkSelfPermission(this.context, "android.permission" +
                ".ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED ||
                androidx.core.content.ContextCompat.checkSelfPermission(this.context, "android.permission" +
                        ".ACCESS_COARSE_LOCATION") != PackageManager.PERMISSION_GRANTED)
        {
            // Both fine and coarse permission must be granted. If either is missing, nothing is
            // reported. Updates are only started here, on connection, so a later grant takes
            // effect only after a new connection.
            return; // Exit if permissions are not granted
        }

        // Get the last known location as a starting point
        this.lastLocation = LocationServices.FusedLocationApi.getLastLocation(this.client);
        // The listener must be set before connect(), since it is called without a null check.
        // getLastLocation can return null when no fix is known. That null reaches the listener and
        // updateZones, where it marks every active zone as exited.
        this.listener.onLocationUpdated(this.lastLocation);

        // Update zones based on the last known location
        updateZones(this.lastLocation);

        // Start receiving location updates
        LocationServices.FusedLocationApi.requestLocationUpdates(this.client, this.request, this);
    }

    /**
     * Called when the connection to Google Play Services is suspended. Ignored.
     *
     * @param i The reason for the connection suspension
     */
    @Override
    public void onConnectionSuspended(int i) {}

    /**
     * Called when the connection to Google Play Services fails. Ignored.
     *
     * @param connectionResult The reason for the connection failure
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {}

    /**
     * Called when a new location is received from the location services.
     * Merges the new location with the last known location and notifies the listener
     * if the coordinates differ from the last location.
     *
     * @param location The new location
     */
    @Override
    public void onLocationChanged(Location location) {
        // Merge the new location with the last known location
        location = LocationMerger.merge(location, lastLocation);

        // Only process and notify if this is a new location
        if(!isSameLocation(location, lastLocation)) {
            // Zones are updated and the listener told before lastLocation moves on, and the merged
            // location is what gets stored and reported. Only coordinates are compared, so a
            // repeat with different accuracy or time is dropped, while a null on either side
            // counts as different.
            updateZones(location);
            this.listener.onLocationUpdated(location);
            lastLocation = location;
        }
    }

    /**
     * Updates the list of active zones based on the current location.
     * Detects which zones the user has entered or exited since the last update.
     *
     * @param location The current location
     */
    private void updateZones(Location location) {
        // Lists to track which zones changed their entered/exited status
        List<GeoZone> zonesEntered = new ArrayList<GeoZone>();
        List<GeoZone> zonesExited = new ArrayList<GeoZone>();

        // Without zones the lists stay empty, but both callbacks below still fire on every update.
        if(this.zones != null) {
            for(GeoZone zone : this.zones) {
                // Check if user has entered a new zone
                if(zone.isInside(location) && !this.activeZoneIds.contains(zone.getName())) {
                    // Zones are tracked by name, so names must be unique; zones sharing a name
                    // share one active entry.
                    this.activeZoneIds.add(zone.getName());
                    zonesEntered.add(zone);
                }

                // Check if user has exited a previously entered zone
                if(!zone.isInside(location) && this.activeZoneIds.contains(zone.getName())) {
                    // activeZoneIds outlives setZones. A zone removed from the list while active
                    // is never reported as exited, and a new zone under an old active name is not
                    // reported as entered.
                    this.activeZoneIds.remove(zone.getName());
                    zonesExited.add(zone);
                }
            }
        }

        // Notify listener about entered and exited zones
        this.listener.onZonesEntered(zonesEntered);
        this.listener.onZonesExited(zonesExited);
    }

    /**
     * Sets the listener for location and zone events.
     *
     * @param trackerListener The listener to receive events
     */
    public void setListener(TrackerListener trackerListener) {
        this.listener = trackerListener;
    }

    /**
     * Sets the list of geographic zones to monitor.
     *
     * @param zones The list of zones
     */
    public void setZones(List<GeoZone> zones) {
        // The list is held, not copied; changes the caller makes to it show up on the next update.
        this.zones = zones;
    }

    /**
     * Checks if two locations represent the same geographic position.
     *
     * @param location1 First location
     * @param location2 Second location
     * @return true if the locations have the same coordinates, false otherwise
     */
    private boolean isSameLocation(Location location1, Location location2) {
        // Consider locations the same if both are non-null and have identical coordinates
        return (location1 != null && location2 != null &&
                location1.getLongitude() == location2.getLongitude() &&
                location1.getLatitude() == location2.getLatitude());
    }
}
