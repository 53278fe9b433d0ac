/*
 * Stand-in for org.altbeacon.beacon.BeaconConsumer of the AltBeacon android-beacon-library, which
 * no registry serves: what binds to the beacon service and hears when it is ready.
 */
package org.altbeacon.beacon;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

public interface BeaconConsumer {

    void onBeaconServiceConnect();

    Context getApplicationContext();

    void unbindService(ServiceConnection connection);

    boolean bindService(Intent intent, ServiceConnection connection, int mode);
}
