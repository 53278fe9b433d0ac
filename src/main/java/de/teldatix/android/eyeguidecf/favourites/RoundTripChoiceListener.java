/*
 * Handles picking a start entry from a list of map nodes. Each click runs a fresh round trip query
 * for the items to visit and builds a solver from them and the picked node. The solver goes into a
 * round trip dialog that reports to the given result listener. If the solver exceeds its limit, a
 * heuristic warning is shown first and its OK button opens the dialog; otherwise the dialog opens
 * at once.
 */
package de.teldatix.android.eyeguidecf.favourites;

import android.app.AlertDialog;
import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import de.teldatix.android.eyeguidecf.ewes.R;
import de.teldatix.android.eyeguidecf.favsync.RoundTripDialog;
import de.teldatix.android.eyeguidecf.core.data.model.base.BaseQuery;
import de.teldatix.android.eyeguidecf.core.data.model.base.ContentKind;
import de.teldatix.android.eyeguidecf.g.d.b.query.MapNode;
import de.teldatix.android.eyeguidecf.modules.data.content.query.RoundTripQuery;
import de.teldatix.android.eyeguidecf.g.d.b.route.RoundTripSolver;

import java.util.ArrayList;
import java.util.List;

final class RoundTripChoiceListener implements DialogInterface.OnClickListener {

  /**
   * Raw list whose elements are cast to MapNode; the click index selects the start node, so its
   * order must match the shown choices.
   */
  final ArrayList aitems;
  final FragmentActivity activity;
  final RoundTripDialog.ResultListener owner;

  RoundTripChoiceListener( ArrayList items, RoundTripDialog.ResultListener owner,
      FragmentActivity activity ) {

    aitems = items;
    this.owner = owner;
    this.activity = activity;
  }

  @Override
  public void onClick( DialogInterface dlg, int which ) {

    dlg.dismiss();

    BaseQuery query = new RoundTripQuery();

    // The items to visit come from this query, not from the choice list.
    List items = (List) query.query( ContentKind.LIST );

    RoundTripSolver s = new RoundTripSolver( items, (MapNode) aitems.get( which ) );

    RoundTripDialog dialog = new RoundTripDialog();
    dialog.setCalculator( s );
    dialog.setResultListener( owner );

    if( s.exceedsLimit() ) {

      AlertDialog.Builder builder = new AlertDialog.Builder( activity );
      builder
          .setTitle( activity.getString( R.string.round_trip ) )
          .setMessage( activity.getString( R.string.round_trip_heuristic ) )
          .setNegativeButton( activity.getString( android.R.string.ok ),
              new ShowFragmentListener( this, dialog ) );
      builder.create().show();
    }
    else {
      // Both paths show the dialog through the activity's fragment manager with the tag "show".
      dialog.show( activity.getFragmentManager(), "show" );
    }
  }

}
