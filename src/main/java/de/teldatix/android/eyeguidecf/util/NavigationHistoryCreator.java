/*
 * Parcelable creator that rebuilds a NavigationHistory through its Parcel constructor and
 * allocates typed arrays of the requested size.
 */
package de.teldatix.android.eyeguidecf.util;

import android.os.Parcel;
import android.os.Parcelable;

final class NavigationHistoryCreator implements Parcelable.Creator<NavigationHistory> {
    @Override
    public NavigationHistory createFromParcel(Parcel source) {
        return new NavigationHistory(source);
    }

    @Override
    public NavigationHistory[] newArray(int size) {
        return new NavigationHistory[size];
    }
}
