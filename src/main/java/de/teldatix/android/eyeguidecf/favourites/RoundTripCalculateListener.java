/*
 * Calculate button handler: dismisses the dialog, then starts round trip setup for the favourites
 * fragment reached through the click listener that built the dialog.
 */
package de.teldatix.android.eyeguidecf.favourites;

import android.content.DialogInterface;

class RoundTripCalculateListener implements DialogInterface.OnClickListener {

  final RoundTripClickListener fragment;

  RoundTripCalculateListener( RoundTripClickListener fragment ) {

    this.fragment = fragment;
  }

  @Override
  public void onClick( DialogInterface dialog, int which ) {

    dialog.dismiss();
    FavouritesListFragment.initializeRoundTrip( fragment.fragment.getActivity(), fragment.fragment );
  }
}
