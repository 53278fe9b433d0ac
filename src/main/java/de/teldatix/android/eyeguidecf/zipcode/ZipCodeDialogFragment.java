/*
 * Dialog that asks for a five-digit zip code, optionally prefilled through setZipCode before its
 * view is created. Its helper listeners share this fragment and the text field. A text watcher
 * tracks the input together with the OK button, and the OK and cancel listeners report the outcome
 * to the target fragment. A show listener posts a focus request so the keyboard opens once the
 * dialog is visible.
 */
package de.teldatix.android.eyeguidecf.zipcode;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import de.teldatix.android.eyeguidecf.ewes.R;

public class ZipCodeDialogFragment extends androidx.fragment.app.DialogFragment {

  private String zipCode;

  /**
   * Hides the soft keyboard for the given view's window; the fragment must be attached to an
   * activity.
   */
  void hideKeyboard( final View view ) {

    final InputMethodManager imm = (InputMethodManager) getActivity()
        .getSystemService( Context.INPUT_METHOD_SERVICE );
    imm.hideSoftInputFromWindow( view.getWindowToken(), 0 );
  }

  public void setZipCode( String zipCode ) {

    this.zipCode = zipCode;
  }

  void showKeyboard( final View view ) {

    // activate the softkeyboard
    if( view.requestFocus() ) {
      final InputMethodManager imm = (InputMethodManager) getActivity()
          .getSystemService( Context.INPUT_METHOD_SERVICE );
      imm.showSoftInput( view, 0 );
    }
  }

  @Override
  public View onCreateView( LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState ) {

    // get the view
    View rootView = inflater.inflate( R.layout.dialog_zip_code, container,
        false );

    // get text view, ok button and cancel button
    TextView hintView = (TextView) rootView.findViewById( R.id.around_me_dialog_text_view );

    Button okButton = (Button) rootView.findViewById( R.id.am_btn_ok );
    final EditText zipCodeText = (EditText) rootView.findViewById( R.id.around_me_dialog_zip_code );
    Button cancelButton = (Button) rootView.findViewById( R.id.am_btn_cancel );

    zipCodeText.setOnFocusChangeListener( new ZipCodeFocusListener( this ) );

    // watch the entered text together with the ok button
    zipCodeText.addTextChangedListener( new ZipCodeTextWatcher( this, okButton ) );

    // and populate the edittext if requested
    if( zipCode != null ) {
      zipCodeText.setText( zipCode );
      // The cursor goes to the end of the prefilled text. OK is enabled only for exactly five
      // characters, so "12345" enables it and "1234" does not.
      zipCodeText.setSelection( zipCode.length() );
      okButton.setEnabled( zipCode.length() == 5 );
    }
    else {
      okButton.setEnabled( false );
    }

    // define listeners
    okButton.setOnClickListener( new ZipCodeOkListener( this, zipCodeText, hintView ) );
    cancelButton.setOnClickListener( new ZipCodeCancelListener( this, zipCodeText ) );

    // and post a focus request to open the keyboard
    getDialog().setOnShowListener( new DialogShowListener( this, zipCodeText ) );

    return rootView;
  }
}
