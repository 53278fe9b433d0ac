/*
 * Dialog button handler that only dismisses its dialog. It keeps the favourites list fragment but
 * never uses it in the click.
 */
package de.teldatix.android.eyeguidecf.favourites;

import android.content.DialogInterface;

class CancelDismissListener implements DialogInterface.OnClickListener {

  final FavouritesListFragment fragment;

  CancelDismissListener( FavouritesListFragment fragment ) {

    this.fragment = fragment;
  }

  @Override
  public void onClick( DialogInterface dialog, int which ) {

    dialog.dismiss();
  }
}
