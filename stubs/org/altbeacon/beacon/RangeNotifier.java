/*
 * Stand-in for org.altbeacon.beacon.RangeNotifier of the AltBeacon android-beacon-library, which
 * no registry serves: told after each scan cycle which beacons of a ranged region were seen.
 */
package org.altbeacon.beacon;

import java.util.Collection;

public interface RangeNotifier {

    void didRangeBeaconsInRegion(Collection<Beacon> beacons, Region region);
}
