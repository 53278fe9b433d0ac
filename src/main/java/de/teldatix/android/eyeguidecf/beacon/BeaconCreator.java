/*
 * Rebuilds EgBeacon instances from a Parcel through EgBeacon's parcel constructor and allocates
 * typed arrays, serving as EgBeacon.CREATOR.
 */
package de.teldatix.android.eyeguidecf.beacon;

import android.os.Parcel;
import android.os.Parcelable;

final class BeaconCreator implements Parcelable.Creator<EgBeacon> {
    @Override
    public EgBeacon createFromParcel(Parcel in) {
        return new EgBeacon(in);
    }

    @Override
    public EgBeacon[] newArray(int size) {
        return new EgBeacon[size];
    }
}
