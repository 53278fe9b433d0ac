/*
 * Makes Google Play services location work in Robolectric tests without a device connection. When
 * it is installed as the shadow of GoogleApiClient.Builder, the builder's chain methods collect
 * connection callbacks and build() returns an in-memory Client that holds those callbacks and a
 * connected flag. Calling connect() on that client sets the flag and runs each callback's
 * onConnected on the main looper. The nested FusedApi shadow answers last-location queries from
 * the application's LocationManager and keeps no update listeners.
 */
package apptest.lists;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for Google Play services' fused location provider, which the test host lacks (named in
 * robolectric.properties): a GoogleApiClient built by GoogleApiClient.Builder connects at once, and
 * LocationServices.FusedLocationApi reports the device's last known GPS position, which a test
 * sets through Robolectric's ShadowLocationManager. Location updates are not sent.
 */
@Implements(GoogleApiClient.Builder.class)
public class FusedLocationStandIn {

  /**
   * Robolectric injects the real builder here, and each shadowed method returns it so that a chain
   * of builder calls keeps working.
   */
  @RealObject
  private GoogleApiClient.Builder builder;
  /**
   * Holds the callbacks in the order they were added, with duplicates kept, until build() copies
   * them into a client.
   */
  private final List<GoogleApiClient.ConnectionCallbacks> callbacks = new ArrayList<>();

  @Implementation
  protected GoogleApiClient.Builder addConnectionCallbacks(GoogleApiClient.ConnectionCallbacks c) {
    // A callback added twice is stored twice, so it is called twice on connect.
    callbacks.add(c);
    return builder;
  }

  @Implementation
  protected GoogleApiClient.Builder addOnConnectionFailedListener(GoogleApiClient.OnConnectionFailedListener l) {
    // The listener is not kept, because the client this builder makes never reports a failure.
    return builder;
  }

  @Implementation
  protected GoogleApiClient.Builder addApi(Api api) {
    // The api is ignored, because the client reports success for any api.
    return builder;
  }

  @Implementation
  protected GoogleApiClient build() {
    // Each build() makes a new client that holds a snapshot of the callbacks added so far.
    return new Client(callbacks);
  }

  /** LocationServices.FusedLocationApi. */
  @Implements(className = "com.google.android.gms.internal.location.zzq")
  public static class FusedApi {

    @Implementation
    protected Location getLastLocation(GoogleApiClient client) {
      // The client argument is ignored, so the answer does not depend on whether the client is
      // connected.
      LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
          .getSystemService(Context.LOCATION_SERVICE);
      // Only the GPS provider is read, so a test controls the result by setting that provider's
      // last known location.
      return manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
    }

    @Implementation
    protected PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request,
        LocationListener listener) {
      // The listener is not stored, so no location update ever reaches it.
      return null;
    }

    @Implementation
    protected PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
      // Nothing is stored by requestLocationUpdates, so there is nothing to remove here.
      return null;
    }
  }

  /**
   * The client's whole state is the connected flag and its own callback list, which
   * registerConnectionCallbacks and unregisterConnectionCallbacks change after build.
   */
  private static final class Client extends GoogleApiClient {
    private final List<ConnectionCallbacks> callbacks;
    private boolean connected;

    Client(List<ConnectionCallbacks> callbacks) {
      // The list is copied, so callbacks added to the builder after build() do not reach this
      // client.
      this.callbacks = new ArrayList<>(callbacks);
    }

    /** Connects as a device does, a moment later on the main thread. */
    @Override
    public void connect() {
      // The flag is set before the post, so isConnected() is already true when connect() returns,
      // even though onConnected has not run yet.
      connected = true;
      // The callbacks run only when the test lets the main looper run, not inside connect().
      new Handler(Looper.getMainLooper()).post(() -> {
        // The loop walks a copy taken when the post runs. That lets a callback unregister itself
        // without a ConcurrentModificationException, and any callback registered before that
        // moment is still called.
        for (ConnectionCallbacks c : new ArrayList<>(callbacks)) {
          c.onConnected((Bundle) null);
        }
      });
    }

    @Override
    public ConnectionResult blockingConnect() {
      // Unlike connect(), this calls no callbacks.
      connected = true;
      return ConnectionResult.RESULT_SUCCESS;
    }

    @Override
    public ConnectionResult blockingConnect(long time, TimeUnit unit) {
      // The timeout is ignored, since the connection succeeds at once.
      return blockingConnect();
    }

    @Override
    public void disconnect() {
      connected = false;
    }

    @Override
    public void reconnect() {
      // The flag is cleared and then set again, and onConnected is posted once more for every
      // callback.
      disconnect();
      connect();
    }

    @Override
    public boolean isConnected() {
      return connected;
    }

    @Override
    public boolean isConnecting() {
      // A connection never waits, so the client is never in a connecting state.
      return false;
    }

    @Override
    public boolean hasConnectedApi(Api<?> api) {
      // Every api counts as connected exactly when the client is connected.
      return connected;
    }

    @Override
    public ConnectionResult getConnectionResult(Api<?> api) {
      // Success is returned for any api, even while the client is disconnected.
      return ConnectionResult.RESULT_SUCCESS;
    }

    @Override
    public PendingResult<Status> clearDefaultAccountAndReconnect() {
      return null;
    }

    @Override
    public void stopAutoManage(FragmentActivity activity) {
    }

    @Override
    public void registerConnectionCallbacks(ConnectionCallbacks c) {
      // Duplicates are allowed, and List.remove in unregisterConnectionCallbacks drops only the
      // first match.
      callbacks.add(c);
    }

    @Override
    public boolean isConnectionCallbacksRegistered(ConnectionCallbacks c) {
      return callbacks.contains(c);
    }

    @Override
    public void unregisterConnectionCallbacks(ConnectionCallbacks c) {
      callbacks.remove(c);
    }

    @Override
    public void registerConnectionFailedListener(OnConnectionFailedListener l) {
    }

    @Override
    public boolean isConnectionFailedListenerRegistered(OnConnectionFailedListener l) {
      // Failure listeners are never stored.
      return false;
    }

    @Override
    public void unregisterConnectionFailedListener(OnConnectionFailedListener l) {
    }

    @Override
    public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
    }
  }
}
