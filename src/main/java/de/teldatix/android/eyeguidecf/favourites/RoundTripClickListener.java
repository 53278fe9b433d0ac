/*
 * Click handler for the round trip button. If the map manager already holds a route list, a dialog
 * offers to calculate a new trip, show the existing one or cancel. Each answer is handled by a
 * listener that links back here to reach the fragment. With no route list, setup starts directly.
 */
package de.teldatix.android.eyeguidecf.favourites;

import android.app.AlertDialog;
import android.view.View;

import de.teldatix.android.eyeguidecf.ewes.R;
import de.teldatix.android.eyeguidecf.db.MapManager;

class RoundTripClickListener implements View.OnClickListener {

  final FavouritesListFragment fragment;

  RoundTripClickListener( FavouritesListFragment fragment ) {

    this.fragment = fragment;
  }

  @Override
  public void onClick( View v ) {

    if( MapManager.getInstance().getRouteList() != null ) {

      AlertDialog.Builder builder = new AlertDialog.Builder( fragment.getActivity() );
      builder
          .setTitle( fragment.getString( R.string.round_trip ) )
          .setPositiveButton( R.string.round_trip_calculate,
              new RoundTripCalculateListener( this ) ).setNegativeButton(
              R.string.round_trip_show, new RoundTripShowListener( this ) )
          .setNeutralButton( android.R.string.cancel,
              new RoundTripDismissListener( this ) );
      builder.create().show();
    }
    else {
      FavouritesListFragment.initializeRoundTrip( fragment.getActivity(), fragment );
    }
  }
}
