/*
 * Adds typed accessors to the AltBeacon Beacon: identifier 1 as the UUID string, and identifiers 2
 * and 3 as major and minor ints. Parceling is inherited and routed through BeaconCreator.
 */
package de.teldatix.android.eyeguidecf.beacon;

import android.os.Parcel;
import android.os.Parcelable;

import org.altbeacon.beacon.Beacon;

public final class EgBeacon extends Beacon {

    // creator
    public static final Parcelable.Creator<EgBeacon> CREATOR = new BeaconCreator();

    protected EgBeacon() {

    }


    /**
     * Major and minor feed config lookup keys such as "12_3" and "12".
     */
    public int getMajor() { return getId2().toInt(); }

    public int getMinor() {
        return getId3().toInt();
    }

    public String getUuid() {
        return getId1().toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    // Parcel
    protected EgBeacon(Parcel in) {
        super(in);
    }
}
