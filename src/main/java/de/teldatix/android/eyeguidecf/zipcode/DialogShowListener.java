/*
 * Runs when the zip code dialog appears and posts a focus task to the text field. The keyboard
 * request thus runs on a later turn of the UI message queue, not inside the show callback.
 */
package de.teldatix.android.eyeguidecf.zipcode;

import android.content.DialogInterface;
import android.widget.EditText;

class DialogShowListener implements DialogInterface.OnShowListener {


  final ZipCodeDialogFragment fragment;
  final EditText zipCodeText;

  DialogShowListener( ZipCodeDialogFragment fragment, EditText zipCodeText ) {

    this.fragment = fragment;
    this.zipCodeText = zipCodeText;
  }

  @Override
  public void onShow( DialogInterface dialog ) {

    zipCodeText.post( new FocusRunnable( this ) );
  }
}
