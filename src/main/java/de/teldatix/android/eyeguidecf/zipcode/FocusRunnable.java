/*
 * Posted task that asks the zip code dialog to focus the zip field and open the soft keyboard for
 * it.
 */
package de.teldatix.android.eyeguidecf.zipcode;

class FocusRunnable implements Runnable {

  final DialogShowListener dialogListener;

  FocusRunnable( DialogShowListener dialogListener ) {

    this.dialogListener = dialogListener;
  }

  @Override
  public void run() {

    dialogListener.fragment.showKeyboard( dialogListener.zipCodeText );
  }
}
