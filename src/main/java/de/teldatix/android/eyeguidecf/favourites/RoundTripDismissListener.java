/*
 * Cancel handler for the round trip question dialog. It only dismisses the dialog and never uses
 * the stored click listener.
 */
package de.teldatix.android.eyeguidecf.favourites;

import android.content.DialogInterface;

class RoundTripDismissListener implements DialogInterface.OnClickListener {

  final RoundTripClickListener fragment;

  RoundTripDismissListener( RoundTripClickListener fragment ) {

    this.fragment = fragment;
  }

  @Override
  public void onClick( DialogInterface dialog, int which ) {

    dialog.dismiss();
  }
}
