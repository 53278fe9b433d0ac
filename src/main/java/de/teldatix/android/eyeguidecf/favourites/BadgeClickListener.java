/*
 * Click handler that makes the favourites list fragment's listener open the mode URI that
 * UriFactory builds from "badge".
 */
package de.teldatix.android.eyeguidecf.favourites;

import android.view.View;

import de.teldatix.android.eyeguidecf.util.UriFactory;

class BadgeClickListener implements View.OnClickListener {

  final FavouritesListFragment fragment;

  BadgeClickListener( FavouritesListFragment fragment ) {

    this.fragment = fragment;
  }

  @Override
  public void onClick( View v ) {

    fragment.listener.openUri( UriFactory.modeUri( "badge" ) );
  }
}
