/*
 * OK handler that checks the entered zip code with a postal code query, accepting only a result of
 * exactly one item. On success the item's id is saved as the "zipCodeId" preference, the keyboard
 * is hidden, and RESULT_OK goes to the target fragment before dismissal. A null result, no match
 * or several matches turn the hint red, show the validity message and keep the dialog open.
 */
package de.teldatix.android.eyeguidecf.zipcode;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.ewes.R;
import de.teldatix.android.eyeguidecf.core.data.model.base.ContentKind;
import de.teldatix.android.eyeguidecf.core.data.model.base.Item;
import de.teldatix.android.eyeguidecf.g.d.b.postcode.PostalCodeQuery;

import java.util.ArrayList;

class ZipCodeOkListener implements View.OnClickListener {

  final ZipCodeDialogFragment fragment;
  final EditText zipCodeText;
  final TextView hintView;

  ZipCodeOkListener( ZipCodeDialogFragment fragment, EditText zipCodeText,
      TextView hintView ) {

    this.fragment = fragment;
    this.zipCodeText = zipCodeText;
    this.hintView = hintView;
  }

  @SuppressWarnings("unchecked")
  @Override
  public void onClick( View v ) {

    PostalCodeQuery pcq = new PostalCodeQuery( zipCodeText.getText()
        .toString() );

    ArrayList<Item> result = pcq
        .query( ContentKind.LIST );

    if( result == null || result.size() != 1 ) {
      hintView.setTextColor( Color.RED );
      hintView
          .setText( fragment.getString( R.string.around_me_dialog_valid_text ) );
    }
    else {
      // The preference is written before the target is notified, so the target's result handler,
      // called next, can already read it.
      EyeGuideCFApp.getInstance().putStringPref(
          "zipCodeId", result.get( 0 ) .getId() );

      fragment.hideKeyboard( zipCodeText );

      fragment.getTargetFragment().onActivityResult( fragment.getTargetRequestCode(), Activity.RESULT_OK, fragment.getActivity().getIntent() );
      fragment.dismiss();
    }
  }
}
