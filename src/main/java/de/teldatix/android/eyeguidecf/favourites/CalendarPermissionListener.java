/*
 * Click handler that asks the shared permission helper to request calendar access for the
 * favourites list fragment. It passes that fragment, the number 2 and the calendar permission
 * description string.
 */
package de.teldatix.android.eyeguidecf.favourites;

import android.view.View;

import de.teldatix.android.eyeguidecf.ewes.R;
import de.teldatix.android.eyeguidecf.util.PermissionUtils;

class CalendarPermissionListener implements View.OnClickListener {

  final FavouritesListFragment fragment;

  CalendarPermissionListener( FavouritesListFragment fragment ) {

    this.fragment = fragment;
  }

  @Override
  public void onClick( View v ) {

    PermissionUtils
        .requestCalendarPermission(
                                   fragment,
                                   2,
                                R.string.permission_desc_calendar );
  }
}
