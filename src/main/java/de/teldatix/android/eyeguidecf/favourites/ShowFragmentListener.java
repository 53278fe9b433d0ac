/*
 * OK handler for the heuristic warning: dismisses the alert, then shows the prepared round trip
 * dialog with the tag "show" through the choice listener's activity.
 */
package de.teldatix.android.eyeguidecf.favourites;

import android.content.DialogInterface;

import de.teldatix.android.eyeguidecf.favsync.RoundTripDialog;

class ShowFragmentListener implements DialogInterface.OnClickListener {

  final RoundTripChoiceListener owner;
  final RoundTripDialog dialog;

  ShowFragmentListener( RoundTripChoiceListener owner, RoundTripDialog dialog ) {

    this.owner = owner;
    this.dialog = dialog;
  }

  @Override
  public void onClick( DialogInterface ddialog, int which ) {

    ddialog.dismiss();
    dialog.show( owner.activity.getFragmentManager(), "show" );
  }
}
