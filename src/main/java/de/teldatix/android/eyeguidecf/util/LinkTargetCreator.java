package de.teldatix.android.eyeguidecf.util;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcel factory. createFromParcel relies on LinkTarget reading fields in the order
 * writeToParcel wrote them.
 */
final class LinkTargetCreator implements Parcelable.Creator<LinkTarget> {
	@Override
	public LinkTarget createFromParcel(Parcel source) {
		return new LinkTarget(source);
	}

	@Override
	public LinkTarget[] newArray(int size) {
		return new LinkTarget[size];
	}
}
