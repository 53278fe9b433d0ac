/*
 * Show handler for the round trip question dialog: dismisses it, then passes the map manager's
 * current route list to the favourites fragment for display.
 */
package de.teldatix.android.eyeguidecf.favourites;

import android.content.DialogInterface;

import de.teldatix.android.eyeguidecf.db.MapManager;

class RoundTripShowListener implements DialogInterface.OnClickListener {
  final RoundTripClickListener fragment;

  RoundTripShowListener( RoundTripClickListener fragment ) {

    this.fragment = fragment;
  }

  @Override
  public void onClick( DialogInterface dialog, int which ) {

    dialog.dismiss();
    fragment.fragment.showRoundTrip( MapManager.getInstance().getRouteList() );
  }
}
