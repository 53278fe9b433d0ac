/*
 * Lets the user share the exported favourites as plain text or as a zip file built in a background
 * task. Preload reads the export text and the export file list from the app context and sums the
 * file sizes. When the view is ready, an export over one million bytes reveals radio buttons for
 * downscaling, each labelled with an estimated size. The selected button picks the factor the zip
 * task reads when it builds the file, and the result goes to shareFile. Creating the view first
 * deletes any zip left at the app context's export location.
 */
package de.teldatix.android.eyeguidecf.favourites;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.ewes.R;
import de.teldatix.android.eyeguidecf.fragments.BaseFragment2;
import de.teldatix.android.eyeguidecf.db.AppContext;
import de.teldatix.android.eyeguidecf.db.StatusListener;
import de.teldatix.android.eyeguidecf.util.AdDisplayHelper;
import de.teldatix.android.eyeguidecf.util.DateUtils;

import java.io.File;
import java.util.List;

public class FavouritesExportFragment extends BaseFragment2 implements
    View.OnClickListener {

  /**
   * Total bytes of all export files, summed in doPreload. It decides whether the downscale options
   * appear and feeds their size labels.
   */
  private long totalSize;
  private String shareText;
  /**
   * Number of export files, counted in doPreload and handed to each zip task.
   */
  private int fileCount;
  /**
   * Checked by shareZip to decide whether a new build is needed; resetZipFile leaves it null.
   */
  private File zipFile;
  /**
   * Radio button id that was checked when the last build started, compared in shareZip to detect a
   * changed scaling.
   */
  private int checkedScalingId;

  private View downscaleContainer;
  private RadioGroup downscaleGroup;

  /**
   * Deletes any zip file at the app context's export location, then clears the field so the next
   * zip share starts a build.
   */
  private void resetZipFile() {

    zipFile = AppContext.getInstance().getExportZipFile();

    if( zipFile.exists() ) {
      zipFile.delete();
    }

    zipFile = null;
  }

  /**
   * Background zip build for this screen. The finished file goes to shareFile, which turns a null
   * file into a no-data toast.
   */
  private final class ZipExportTask extends ZipBuildTask {

    ZipExportTask( Context context ) {

      super( context );
    }

    @Override
    void onZipReady( File zipFile ) {

      shareFile( zipFile );
    }

    @Override
    File buildZipFile( StatusListener statusListener ) {

      // The factor is read when the task calls this method, so it reflects the radio selection at
      // that moment.
      return AppContext.getInstance().createExportZip( getDownscaleFactor(), statusListener );
    }
  }

  private void shareZip() {

    // start zip export if there is no file yet or if the selected scaling has
    // changed
    if( zipFile == null
        || !zipFile.exists()
        || ( downscaleGroup.getVisibility() == View.VISIBLE
            && checkedScalingId != downscaleGroup.getCheckedRadioButtonId() ) ) {

      // abort unless the export may start now
      if( !DateUtils.isActionAllowed() ) {
        return;
      }

      // The current selection is stored before the task starts so the next shareZip call can
      // compare against it.
      checkedScalingId = downscaleGroup.getCheckedRadioButtonId();

      final ZipExportTask zipTask = new ZipExportTask( getContext() );

      zipTask.setFileCount( fileCount );

      zipTask.setMessage( getString( R.string.share_zip_scaling ) );

      zipTask.execute();
    }
    else {
      // The field names an existing file and the scaling is unchanged or hidden, so the file is
      // shared without a rebuild.
      shareFile( zipFile );
    }
  }

  /**
   * Builds an ACTION_SEND intent with the export text as body. The subject is made by inserting
   * the app name into the subject format string, the same way shareFile does.
   */
  private Intent createShareTextIntent() {

    Intent intent = new Intent();

    intent.setAction( Intent.ACTION_SEND );
    intent.putExtra( Intent.EXTRA_TEXT, shareText );
    intent.setType( "text/plain" );

    final String subject = String.format( EyeGuideCFApp.getInstance()
        .getString( R.string.favourites_export_subject ),
        EyeGuideCFApp.getInstance().getString( R.string.app_name ) );
    intent.putExtra( Intent.EXTRA_SUBJECT, subject );

    return intent;
  }

  /**
   * Maps the selection to a factor: medium gives 2, small gives 4, and large, no selection or a
   * hidden group give 0. The labels in onViewReady show totalSize divided by 4 and 16 for medium
   * and small, the squares of these factors.
   */
  private int getDownscaleFactor() {

    int retVal = 0;

    // only use the downscaling if the scaling options are shown
    if( downscaleGroup.getVisibility() == View.VISIBLE ) {
      // for these cases we have to scale down the images in the zip
      if( downscaleGroup.getCheckedRadioButtonId() == R.id.fragment_favourites_export_downscale_medium ) {
        retVal = 2;
      }
      else if( downscaleGroup.getCheckedRadioButtonId() == R.id.fragment_favourites_export_downscale_small ) {
        retVal = 4;
      }
    }

    return retVal;
  }

  /**
   * Shares the zip through the ad display helper, along with the export text and the same subject
   * used for text sharing.
   */
  private void shareFile( File zipFile ) {

    if( zipFile == null ) {
      Toast.makeText( getActivity(),
                      getString( R.string.favourites_export_zip_no_data ),
                      Toast.LENGTH_SHORT ).show();
      return;
    }

    final String subject = String.format( EyeGuideCFApp.getInstance()
        .getString( R.string.favourites_export_subject ),
        EyeGuideCFApp.getInstance().getString( R.string.app_name ) );

    AdDisplayHelper.shareFile( this, zipFile, shareText, subject );
  }

  @Override
  public void populateMenu( Menu menu ) {

  }

  /**
   * Example: with totalSize 3,200,000 the labels show the formatted sizes of 3,200,000, 800,000
   * and 200,000 bytes. At exactly 1,000,000 the options stay hidden, and getDownscaleFactor then
   * returns 0.
   */
  @Override
  protected void onViewReady() {

    // offer the downscaling only for large exports
    if( totalSize > 1000000 ) {

      ( (RadioButton) downscaleGroup
          .findViewById( R.id.fragment_favourites_export_downscale_large ) )
          .setText( formatSize( R.string.downscale_large_text, totalSize ) );

      ( (RadioButton) downscaleGroup
          .findViewById( R.id.fragment_favourites_export_downscale_medium ) )
          .setText( formatSize( R.string.downscale_medium_text, totalSize / 4 ) );

      ( (RadioButton) downscaleGroup
          .findViewById( R.id.fragment_favourites_export_downscale_small ) )
          .setText( formatSize( R.string.downscale_small_text, totalSize / 16 ) );

      downscaleContainer.setVisibility( View.VISIBLE );

      // Alpha is set to 0 before the 500 ms animation so the container fades in rather than
      // appearing at once.
      downscaleContainer.setAlpha( 0 );

      downscaleContainer.animate().setDuration( 500 ).alpha( 1 );
    }
  }

  /**
   * Lengths are summed as longs. An empty file list gives totalSize 0 and fileCount 0, which keeps
   * the downscale options hidden.
   */
  @Override
  protected void doPreload() {

    shareText = AppContext.getInstance().getExportText();

    List<File> photoFiles = AppContext.getInstance().getExportFiles();

    totalSize = 0;
    for( File photoFile : photoFiles ) {
      totalSize += photoFile.length();
    }

    fileCount = photoFiles.size();
  }

  /**
   * Inserts the byte count, formatted by DateUtils.formatByteSize, into the given format string
   * resource.
   */
  private String formatSize( int resId, long totalSize ) {

    return String.format( EyeGuideCFApp.getInstance().getString( resId ),
        DateUtils.formatByteSize( totalSize ) );
  }

  @Override
  protected View createContentView( LayoutInflater inflater,
      ViewGroup container, Bundle savedInstanceState ) {

    // delete an old zip file and reset selected scaling id
    resetZipFile();
    // -1 is the id RadioGroup reports when no button is checked.
    checkedScalingId = -1;

    View rootView = inflater.inflate( R.layout.fragment_favourites_export,
        container, false );

    // With photos disabled, the hint and the zip button switch to their no-pictures texts.
    if( !EyeGuideCFApp.getInstance().isPhotoEnabled() ) {
      ( (TextView) rootView
          .findViewById( R.id.fragment_favourites_export_hint_text ) )
          .setText( getString( R.string.favourites_export_hint_text_no_pics ) );

      ( (Button) rootView
          .findViewById( R.id.fragment_favourites_export_share_zip_button ) )
          .setText( getString( R.string.share_zip_text_no_pics ) );
    }

    downscaleContainer = rootView
        .findViewById( R.id.fragment_favourites_export_downscale_container );

    downscaleGroup = (RadioGroup) rootView
        .findViewById( R.id.fragment_favourites_export_downscale_group );

    // A non-empty "text" query parameter on the fragment's uri replaces the hint, overriding the
    // no-pictures hint set above.
    final String text = uri.getQueryParameter( "text" );
    if( !TextUtils.isEmpty( text ) ) {
      ( (TextView) rootView
          .findViewById( R.id.fragment_favourites_export_hint_text ) )
          .setText( text );
    }

    // Both share buttons are routed to onClick below.
    rootView.findViewById( R.id.fragment_favourites_export_share_text_button )
        .setOnClickListener( this );
    rootView.findViewById( R.id.fragment_favourites_export_share_zip_button )
        .setOnClickListener( this );

    return rootView;
  }

  @Override
  public void onDestroy() {

    super.onDestroy();
  }

  @Override
  public void onPause() {

    super.onPause();
  }

  @Override
  public void onClick( View v ) {

    // Both share actions need export text. When it is null or empty, a toast is shown and nothing
    // is shared, even for the zip button.
    if( ( v.getId() == R.id.fragment_favourites_export_share_text_button || v
        .getId() == R.id.fragment_favourites_export_share_zip_button )
        && TextUtils.isEmpty( shareText ) ) {
      Toast.makeText( getActivity(), getString( R.string.favourites_export_no_data ),
          Toast.LENGTH_SHORT ).show();
      return;
    }

    if( v.getId() == R.id.fragment_favourites_export_share_text_button ) {
      // Opens the system chooser, titled with the share-export menu string, for the plain-text
      // intent.
      getActivity().startActivity(
          Intent.createChooser( createShareTextIntent(),
              EyeGuideCFApp.getInstance().getString( R.string.menu_share_export ) ) );
    }
    else if( v.getId() == R.id.fragment_favourites_export_share_zip_button ) {

      shareZip();
    }
  }

  @Override
  public boolean allowsSplash() {

    return false;
  }

  @Override
  protected boolean needsPreload() {

    return true;
  }

  @Override
  protected boolean isLoadingRequired() {

    return true;
  }

  @Override
  public int getContentId() {

    return 0;
  }

}
