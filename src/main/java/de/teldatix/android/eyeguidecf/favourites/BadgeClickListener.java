package de.teldatix.android.eyeguidecf.favourites;

import android.view.View;

import de.teldatix.android.eyeguidecf.util.UriFactory;

class BadgeClickListener implements View.OnClickListener {

  final FavouritesFragment fragment;

  BadgeClickListener( FavouritesFragment fragment ) {

    this.fragment = fragment;
  }

  @Override
  public void onClick( View v ) {

    // Needs the fragment's listener to be set, or the click throws.
    fragment.listener.openUri( UriFactory.modeUri( "badge" ) );
  }
}
