/*
 * Stand-in for org.altbeacon.beacon.service.BeaconService of the AltBeacon android-beacon-library,
 * which no registry serves: the service a BeaconConsumer binds to; while any consumer is bound,
 * BeaconManager runs its scan cycles.
 */
package org.altbeacon.beacon.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class BeaconService extends Service {

    private final IBinder binder = new Binder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }
}
