/*
 * Enables or disables the dialog's OK button after every edit, judging by the text length alone.
 * The other two callbacks are empty, and the fragment is stored but not read here.
 */
package de.teldatix.android.eyeguidecf.zipcode;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;

/**
 * Enables the dialog's OK button exactly while five characters are entered.
 */
class ZipCodeTextWatcher implements TextWatcher {

  final ZipCodeDialogFragment fragment;
  final Button okButton;

  ZipCodeTextWatcher( ZipCodeDialogFragment fragment, Button okButton ) {

    this.fragment = fragment;
    this.okButton = okButton;
  }

  @Override
  public void beforeTextChanged( CharSequence s, int start, int count, int after ) {
  }

  @Override
  public void onTextChanged( CharSequence s, int start, int before, int count ) {
  }

  @Override
  public void afterTextChanged( Editable s ) {

    okButton.setEnabled( s.length() == 5 );
  }
}
