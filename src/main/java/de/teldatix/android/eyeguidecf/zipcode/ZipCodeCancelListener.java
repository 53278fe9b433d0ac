/*
 * Cancel button handler for the zip code dialog. It hides the keyboard, reports RESULT_CANCELED
 * with the activity's intent to the target fragment under its request code, then dismisses. A
 * target fragment must have been set.
 */
package de.teldatix.android.eyeguidecf.zipcode;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

class ZipCodeCancelListener implements View.OnClickListener {

  final ZipCodeDialogFragment fragment;
  final EditText zipCodeText;

  ZipCodeCancelListener( ZipCodeDialogFragment fragment, EditText zipCodeText ) {

    this.fragment = fragment;
    this.zipCodeText = zipCodeText;
  }

  @Override
  public void onClick( View v ) {

    fragment.hideKeyboard( zipCodeText );

    fragment.getTargetFragment().onActivityResult( fragment.getTargetRequestCode(), Activity.RESULT_CANCELED, fragment.getActivity().getIntent() );

    fragment.dismiss();
  }
}
