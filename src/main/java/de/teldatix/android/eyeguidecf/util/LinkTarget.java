/*
 * Carries a navigation target between screens through a Parcel: a Uri, an optional extras Bundle,
 * a saved fragment state and a title. The Uri is fixed at construction after passing through
 * UriFactory.toAppFileUri. Copies get their own extras Bundle but share the saved state.
 * writeToParcel and the Parcel constructor must keep the same field order.
 */
package de.teldatix.android.eyeguidecf.util;

import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;

import de.teldatix.android.eyeguidecf.AppLogger;

public class LinkTarget implements android.os.Parcelable {
	final private Uri uri;
	private Bundle extras;
	private Fragment.SavedState session;
	String title;

	public void initSession(Fragment fragment) {
		// Leaves any existing session untouched when fragment.getActivity() returns null.
		if (fragment.getActivity() != null) {
			session = fragment.getFragmentManager().saveFragmentInstanceState(fragment);
		}
	}
	
	public Bundle getExtras() {
		return extras;
	}

	/**
	 * Works on a copy, so the caller's own extras never gain the two flags; a missing Bundle is
	 * created first.
	 */
	public LinkTarget withoutSplashAndTracking() {

		LinkTarget copy = new LinkTarget(this);
		if (copy.extras == null)
			copy.extras = new Bundle();
		
		copy.extras.putString("noSplash", "true");
		copy.extras.putString("noTracking", "true");
		return copy;
	}

	public Fragment.SavedState getSession() {
		return session;
	}

	public  Uri getUri() {
		return uri;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
		// The order uri, extras, session, title must match LinkTarget(Parcel); reordering either
		// side breaks restoration.
		dest.writeParcelable(uri, flags);
		dest.writeParcelable(extras, flags);
		dest.writeParcelable(session, flags);
		dest.writeString(title);

		AppLogger.logInfo("writeToParcel " + uri + " data size: " + dest.dataSize());
	}

	public static final Parcelable.Creator<LinkTarget> CREATOR =
			new LinkTargetCreator();

	public LinkTarget(Uri uri, Bundle extras) {
		this.uri = UriFactory.toAppFileUri(uri);
		this.extras = extras;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	private LinkTarget(LinkTarget toCopy) {
		this.uri = toCopy.uri;
		//use copy for extras in order to avoid side effects of 
		//changing extras values
		if(toCopy.extras != null)
			this.extras = new Bundle(toCopy.extras);
		else
			this.extras = null;

		if (toCopy.session != null) {
			this.session = toCopy.session;
		}

		this.title = toCopy.title;
	}
	
	LinkTarget(Parcel in) {
		this.uri = in.readParcelable(null);
		this.extras = in.readParcelable(null);
		// The saved state is read with the fragment library's class loader so its class can be
		// found; uri and extras use the default loader.
		this.session = in.readParcelable(Fragment.class.getClassLoader());
		this.title = in.readString();
	}

	public LinkTarget copy() {
		return new LinkTarget(this);
	}
}
