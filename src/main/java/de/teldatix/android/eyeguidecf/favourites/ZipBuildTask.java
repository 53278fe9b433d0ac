/*
 * Builds a zip file in the background behind a horizontal progress dialog that cannot be
 * cancelled. setFileCount and setMessage must be called before execute, because onPreExecute reads
 * them for the dialog's maximum and first message. Subclasses build the file in buildZipFile,
 * using the task itself as the status listener. Each listener call is published as a pair of kind
 * and value, and onProgressUpdate applies it to the dialog on the main thread.
 */
package de.teldatix.android.eyeguidecf.favourites;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import de.teldatix.android.eyeguidecf.db.StatusListener;

import java.io.File;

/**
 * Builds a zip file off the main thread behind a progress dialog that counts the files, then
 * hands the file (null when none was built) to onZipReady on the main thread.
 */
abstract class ZipBuildTask extends AsyncTask<Object, Integer, File> implements StatusListener {

  /**
   * Kind tags sent as the first progress value; the second value carries the number.
   */
  private static final int MESSAGE = 0;
  private static final int TOTAL = 1;
  private static final int DONE = 2;

  private final Context context;
  private ProgressDialog progressDialog;
  private int fileCount;
  private String message;

  ZipBuildTask( Context context ) {

    this.context = context;
  }

  void setFileCount( int fileCount ) {

    this.fileCount = fileCount;
  }

  void setMessage( String message ) {

    this.message = message;
  }

  abstract File buildZipFile( StatusListener statusListener );

  abstract void onZipReady( File zipFile );

  @Override
  protected void onPreExecute() {

    progressDialog = new ProgressDialog( context );
    progressDialog.setProgressStyle( ProgressDialog.STYLE_HORIZONTAL );
    progressDialog.setMessage( message );
    progressDialog.setMax( fileCount );
    progressDialog.setCancelable( false );
    progressDialog.show();
  }

  @Override
  protected File doInBackground( Object... params ) {

    return buildZipFile( this );
  }

  @Override
  public void onResume( int messageResId ) {

    // The resource id is published as it is and only turned into text on the main thread.
    publishProgress( MESSAGE, messageResId );
  }

  @Override
  public void onStop( int total ) {

    publishProgress( TOTAL, total );
  }

  @Override
  public void onPause( int done ) {

    publishProgress( DONE, done );
  }

  @Override
  protected void onProgressUpdate( Integer... values ) {

    // For example, onStop(12) publishes (1, 12) and sets the maximum to 12; onPause(5) publishes
    // (2, 5) and moves the bar to 5.
    if( values[0] == MESSAGE ) {
      progressDialog.setMessage( context.getString( values[1] ) );
    }
    else if( values[0] == TOTAL ) {
      progressDialog.setMax( values[1] );
    }
    else {
      progressDialog.setProgress( values[1] );
    }
  }

  @Override
  protected void onPostExecute( File zipFile ) {

    // The dialog is closed before onZipReady receives the file, which may be null.
    if( progressDialog.isShowing() ) {
      progressDialog.dismiss();
    }
    onZipReady( zipFile );
  }
}
