/*
 * Focus listener attached to the zip code field; its callback does nothing on focus gain or loss.
 */
package de.teldatix.android.eyeguidecf.zipcode;

import android.view.View;

class ZipCodeFocusListener implements View.OnFocusChangeListener {

  final ZipCodeDialogFragment fragment;

  ZipCodeFocusListener( ZipCodeDialogFragment fragment ) {

    this.fragment = fragment;
  }

  @Override
  public void onFocusChange( View v, boolean hasFocus ) {

  }
}
