/*
 * Stand-in for org.altbeacon.beacon.Beacon of the AltBeacon android-beacon-library, which no
 * registry serves: a parcelable beacon sighting (identifiers, tx power, rssi, address).
 */
package org.altbeacon.beacon;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class Beacon implements Parcelable {

    protected List<Identifier> mIdentifiers = new ArrayList<Identifier>();
    /**
     * Only carried through the parcel: unlike the library's Beacon, this stub has no getTxPower().
     */
    protected int mTxPower;
    protected int mRssi;
    protected String mBluetoothAddress;

    public static final Parcelable.Creator<Beacon> CREATOR = new Parcelable.Creator<Beacon>() {
        @Override
        public Beacon createFromParcel(Parcel in) {
            return new Beacon(in);
        }

        @Override
        public Beacon[] newArray(int size) {
            return new Beacon[size];
        }
    };

    protected Beacon() {
    }

    protected Beacon(Parcel in) {
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            byte[] bytes = in.createByteArray();
            mIdentifiers.add(Identifier.fromBytes(bytes, 0, bytes.length));
        }
        mTxPower = in.readInt();
        mRssi = in.readInt();
        mBluetoothAddress = in.readString();
    }

    public Identifier getId1() {
        return getIdentifier(0);
    }

    public Identifier getId2() {
        return getIdentifier(1);
    }

    public Identifier getId3() {
        return getIdentifier(2);
    }

    public Identifier getIdentifier(int i) {
        // An out-of-range i gives null in this stub, unlike the AltBeacon library, which reads the
        // list directly and throws.
        return i < mIdentifiers.size() ? mIdentifiers.get(i) : null;
    }

    public int getRssi() {
        return mRssi;
    }

    public String getBluetoothAddress() {
        return mBluetoothAddress;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(mIdentifiers.size());
        for (Identifier identifier : mIdentifiers) {
            out.writeByteArray(identifier.toByteArray());
        }
        out.writeInt(mTxPower);
        out.writeInt(mRssi);
        out.writeString(mBluetoothAddress);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Beacon && mIdentifiers.equals(((Beacon) o).mIdentifiers);
    }

    @Override
    public int hashCode() {
        return mIdentifiers.hashCode();
    }

    @Override
    public String toString() {
        return "Beacon" + mIdentifiers;
    }
}
