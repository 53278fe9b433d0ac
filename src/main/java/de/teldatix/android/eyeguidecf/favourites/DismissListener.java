/*
 * Stateless dialog button handler whose click only dismisses its own dialog.
 */
package de.teldatix.android.eyeguidecf.favourites;

import android.content.DialogInterface;

final class DismissListener implements DialogInterface.OnClickListener {

  @Override
  public void onClick( DialogInterface dialog, int which ) {

    dialog.dismiss();
  }
}
