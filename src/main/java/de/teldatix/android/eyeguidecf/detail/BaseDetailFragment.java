/*
 * Base fragment for detail screens that show one entry, either a BaseItem in companyEntry or a
 * BaseEntity2 in lectureEntry. It fills the screen with HTML in a WebView, resource download rows,
 * stand links, social buttons, sessions, categories, theme sections and speakers, and it handles
 * sharing, picture notes, paging through the host list and saving screen state. Downloads run in a
 * fixed order: requestDownload stores pendingResource, the storage permission grant reaches
 * onPermissionGranted, and that starts ResourceDownloadTask. Picture notes work the same way
 * through lastFilePath, which links openTempFile to onActivityResult. Scroll position, expanded
 * theme groups and the themes flag are written in onSaveInstanceState and read back in
 * onCreateView.
 */
package de.teldatix.android.eyeguidecf.detail;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import de.teldatix.android.eyeguidecf.AppLogger;
import de.teldatix.android.eyeguidecf.AppSettings;
import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.Localizations.MapLocalization;
import de.teldatix.android.eyeguidecf.StorageManager;
import de.teldatix.android.eyeguidecf.activities.tasks.ItemTextLoadTask;
import de.teldatix.android.eyeguidecf.activities.tasks.TextLoadTask;
import de.teldatix.android.eyeguidecf.catalog.FeatureFlags;
import de.teldatix.android.eyeguidecf.brands.Brand;
import de.teldatix.android.eyeguidecf.core.data.model.content.ContentNode;
import de.teldatix.android.eyeguidecf.core.data.model.base.BaseItem;
import de.teldatix.android.eyeguidecf.core.data.model.firm.Firm;
import de.teldatix.android.eyeguidecf.data.db.model.press.PressInfosEntity;
import de.teldatix.android.eyeguidecf.g.d.b.query.Stand;
import de.teldatix.android.eyeguidecf.model.db.entity.product.Product;
import de.teldatix.android.eyeguidecf.catalog.model.SocialLink;
import de.teldatix.android.eyeguidecf.appointments.Appointment;
import de.teldatix.android.eyeguidecf.core.data.model.base.BaseEntity2;
import de.teldatix.android.eyeguidecf.core.data.model.base.Item;
import de.teldatix.android.eyeguidecf.jobs.Job;
import de.teldatix.android.eyeguidecf.data.loader.entity.person.Person;
import de.teldatix.android.eyeguidecf.resource.Resource;
import de.teldatix.android.eyeguidecf.data.db.content.talks.Talk;
import de.teldatix.android.eyeguidecf.db.DownloadStore;
import de.teldatix.android.eyeguidecf.data.store.NoteStore;
import de.teldatix.android.eyeguidecf.ewes.R;
import de.teldatix.android.eyeguidecf.fragments.BaseFragment2;
import de.teldatix.android.eyeguidecf.fragments.PictureNoteHost;
import de.teldatix.android.eyeguidecf.util.AdDisplayHelper;
import de.teldatix.android.eyeguidecf.util.AnalyticsTracker;
import de.teldatix.android.eyeguidecf.util.DateUtils;
import de.teldatix.android.eyeguidecf.util.DetailItemView;
import de.teldatix.android.eyeguidecf.util.DisplayUtils;
import de.teldatix.android.eyeguidecf.util.FontUtils;
import de.teldatix.android.eyeguidecf.util.HttpClient;
import de.teldatix.android.eyeguidecf.util.PermissionUtils;
import de.teldatix.android.eyeguidecf.util.Preferences;
import de.teldatix.android.eyeguidecf.util.UriFactory;
import de.teldatix.android.eyeguidecf.views.AutoCollapseLinearLayout;
import de.teldatix.android.eyeguidecf.views.EyeGuideCFGallery;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseDetailFragment extends BaseFragment2 implements PictureNoteHost {

	/**
	 * Builds a file URL for the web directory with a trailing slash. loadHtmlContent passes it as
	 * the base URL, so relative references inside loaded HTML resolve against that directory.
	 */
	public static String getBaseUrl() {
		return "file://" + StorageManager.INSTANCE.resolveWebDir(true).getAbsolutePath() + "/";
	}

	protected TextView titleView;

	
	/**
	 * Set by subclasses; onPause and onResume forward to it only when it is non-null, while
	 * loadHtmlContent and shareLectureWithNote use it without a null check.
	 */
	protected WebView webView;
	/**
	 * Becomes true once loadHtmlContent hands non-empty content to the WebView.
	 */
	protected boolean htmlLoaded;
	/**
	 * When non-empty, highlightSearchTerm marks this term in the loaded page.
	 */
	protected String searchTerm;
	
	/**
	 * When lectureEntry is null, onActivityResult and ResourceDownloadTask.onPostExecute fall back
	 * to this entry, so one of the two must be set before either runs.
	 */
	protected BaseItem companyEntry;
	protected BaseEntity2 lectureEntry;
	
	/**
	 * Listed by populateThumbnails, one row per resource.
	 */
	protected List<Resource> resources;
	
	/**
	 * Set by requestDownload while the storage permission request is pending, then consumed and
	 * cleared in onPermissionGranted.
	 */
	private Resource pendingResource;
	
	/**
	 * Each child carries its Resource as its tag, and findDetailButton relies on that tag to
	 * locate a row.
	 */
	protected ViewGroup thumbnailContainer;

	/**
	 * Saved under themesKey and applied through setState to the category sections built by
	 * populateCategories and populateCategoriesWithToggle.
	 */
	boolean themesExpanded;
	
	protected TextView titleText;
	protected LinearLayout contentContainer;
	
	protected EyeGuideCFGallery gallery;
	protected LinearLayout buttonContainer;

	/**
	 * Absolute path of the file handed to the camera capture. It is kept across recreation so that
	 * onActivityResult can still find the picture after the fragment is rebuilt.
	 */
	protected String lastFilePath;


	/**
	 * A negated attribute id in a state set matches only views where that state is absent,
	 * following the Android state list convention.
	 */
	static final int[] STATE_DISABLED               =   { -android.R.attr.state_enabled };
	static final int[] STATE_FOCUSED                =   { android.R.attr.state_focused };
	static final int[] STATE_ACTIVATED              =   { android.R.attr.state_activated };
	static final int[] STATE_PRESSED                =   { android.R.attr.state_pressed };
	static final int[] STATE_CHECKED                =   { android.R.attr.state_checked };
	static final int[] STATE_SELECTED               =   { android.R.attr.state_selected };
	
	/**
	 * Matches views that are neither pressed nor focused.
	 */
	static final int[] STATE_NOT_PRESSED_NOT_FOCUSED = {
		  -android.R.attr.state_pressed,
		  -android.R.attr.state_focused,
	};
	

	/**
	 * Set once onCreateView has attached the scroll visibility listener to the NestedScrollView
	 * root.
	 */
	protected boolean scrollListenerSet;

	/**
	 * Assigned in onCreateView from the superclass view. getTopOffset and getBottomOffset stop
	 * their walk up the hierarchy when they reach it.
	 */
	protected View rootView;
	protected LayoutInflater layoutInflater;
	/**
	 * These four keys name the Bundle entries written in onSaveInstanceState and read in
	 * onCreateView.
	 */
	protected final String merchgroupKey ="merchgroupExpanded"; 
	protected final String themesKey ="themesExpanded"; 
	protected final String lastFileKey = "lastFile";
	protected final String scrollKey ="scrollY";
	
	/**
	 * A value of -1 means no position is pending; scrollToSavedPosition acts only on values above
	 * zero, so a saved scroll of 0 is never restored.
	 */
	protected int scrollTarget = -1;
	/**
	 * Its clickable flag doubles as the favorable marker: setupFavoriteButton clears it for
	 * non-favorable entities, and setFavoriteState checks it.
	 */
	protected Button actionButton;


	ViewTreeObserver.OnGlobalLayoutListener layoutListener = null; 
	/**
	 * Maps a catalog group id to its expanded flag. addThemeSection treats a missing id as
	 * collapsed, and onCreateView replaces the whole map with the restored one.
	 */
	HashMap<String, Boolean> expandedGroups = new HashMap<String, Boolean>();
	
	protected final Runnable detailRunnable = new DetailRunnable(this);
	
	
	/**
	 * Downloads one resource into its local path on a background thread, shows progress first,
	 * then refreshes the resource row, records the download against the shown entry and opens the
	 * file by type.
	 */
	protected class ResourceDownloadTask extends AsyncTask<Resource, Void, Integer> {

        private Resource resource;
        private File targetFile;
        

        /**
         * Only the first parameter is used. The returned status stays -1 when no request is made
         * or when an exception occurs before a status is read.
         */
        @Override
		protected Integer doInBackground(Resource... params) {
        	
			resource = params[0];
			
			String filePath = resource.getLocalPath();
			int statusCode = -1;
			
			if ( filePath != null ) {
				
				// A file that already exists skips the network entirely, and statusCode stays -1.
				// onPostExecute still treats this as success because the file exists.
				this.targetFile = new File(filePath);
				
				// don't download if the file already exists
				if ( !this.targetFile.exists() ) {
				
					// Missing parent directories are created first so that FileOutputStream can
					// open the target file.
					if ( !this.targetFile.getParentFile().exists() )
						this.targetFile.getParentFile().mkdirs();
					
					FileOutputStream os = null;
					try {
						os = new FileOutputStream(this.targetFile);
						
						// The response body is streamed straight into the file, and only the
						// status code is kept from the result.
						statusCode = HttpClient.downloadTo(resource.getUrl(), os).getStatusCode();
						
						os.flush();
						os.close();

						// A non-200 status deletes the partly written file, so that the exists
						// check in a later attempt does not skip the download.
						if ( statusCode == 200 ) {
							AppLogger.logInfo("resource download successful");
						} else {
							AppLogger.logInfo("resource download failed: code " + statusCode);
							targetFile.delete();
						}
					} catch ( Exception e ) {
						// On any exception the stream is closed and the file removed, so no
						// partial file is left to be mistaken for a finished download.
						AppLogger.logErrorFor(ResourceDownloadTask.class, e);
						if ( os != null )
							try { os.close(); } catch ( IOException ignored ) { }
						targetFile.delete();
					}
				}
			} else {
				AppLogger.logInfo("Error downloading resource: empty filename");
			}

			return statusCode;
		}

		@Override
		protected void onPreExecute() {
			BaseDetailFragment.this.showProgress();
		}

		@Override
		protected void onPostExecute(Integer statusCode) {
			// Passing null makes setDetailButtonText look the row up by tag, so its text switches
			// to the downloaded form.
			BaseDetailFragment.this.setDetailButtonText(this.resource, null);

			BaseDetailFragment.this.dismissSplash();

			// Failure is reported only when the file is absent and the status is not 200. Example:
			// an existing file gives -1 plus an existing file and takes the success branch, while
			// a 404 deletes the file and shows the toast.
			if ( (this.targetFile == null || !this.targetFile.exists()) && statusCode.intValue() != 200 ) {
				Toast.makeText(BaseDetailFragment.this.getContext(),
						BaseDetailFragment.this.getString(R.string.download_failed),
						Toast.LENGTH_SHORT).show();
			} else {
				// The download record is tied to the lecture when one is shown, otherwise to the
				// company entry.
				if ( lectureEntry != null) {
					DownloadStore.getInstance().saveDownload(this.resource.getId(), lectureEntry);
				} else {
					DownloadStore.getInstance().saveLegacy(this.resource.getId(), companyEntry);
				}
					
				// Only .pdf, .mp4 and files that isOfficeDocument accepts are opened; any other
				// type is recorded but not opened.
				if ( this.targetFile.getPath().endsWith(".pdf") ) {
					AdDisplayHelper.openPdf(BaseDetailFragment.this, targetFile);
				} else if ( this.targetFile.getPath().endsWith(".mp4") ) {
					AdDisplayHelper.openVideo(BaseDetailFragment.this, targetFile);
				} else
					if ( BaseFragment2.isOfficeDocument(targetFile) ) {
						AdDisplayHelper.openDocument(BaseDetailFragment.this, targetFile);
					}
			}
		}
	}

    /**
     * Creates or reuses the capture file named by getFileName, remembers its path for
     * onActivityResult and starts the camera. An IOException is only logged, and no capture
     * starts.
     */
    private void openTempFile() {
        try {
			File f = StorageManager.INSTANCE.getOrCreateFile(getFileName(), false, true);

			this.lastFilePath = f.getAbsolutePath();

			AdDisplayHelper.startImageCapture(this, f);
        
        } catch(IOException ex) {
        	AppLogger.logException(ex);
		}
		
	}
    
    /**
     * Supplies the name of the file used for picture-note captures.
     */
    protected abstract String getFileName();
   
    
	/**
	 * Shows the first child of the root that onCreateView hid when needsPreload was true, then
	 * applies any pending scroll restore.
	 */
	@Override
	protected void onViewReady() {
		super.onViewReady();
		
		ViewGroup v = (ViewGroup) rootView;
		
		View contentView = v.getChildAt(0);
		contentView.setVisibility(View.VISIBLE);
		
		scrollToSavedPosition();
	}

	/**
	 * Acts only when scrollTarget is positive. The restore is posted to the Handler instead of run
	 * at once. The cast is consistent because onCreateView sets scrollTarget only when the root is
	 * a NestedScrollView.
	 */
	protected void scrollToSavedPosition() {
    	
    	if ( scrollTarget > 0) {
    		final NestedScrollView scrollView = (NestedScrollView) getView();
    		
			if ( scrollView != null ) {
	    		new Handler().post( new  ScrollRestoreRunnable(this, scrollView) ); 
			}
    	}
    }
    
	/**
	 * Forwards the pause to the WebView so its page activity is paused along with the fragment.
	 */
	@Override
	public void onPause() {
		super.onPause();
		
		if ( webView != null )
			webView.onPause();
	}
	
	/**
	 * Resumes the WebView. The scroll restore runs here only when no loading is required;
	 * onViewReady also calls scrollToSavedPosition.
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		if ( webView != null )
			webView.onResume();
		
		if ( !isLoadingRequired() ) {
			scrollToSavedPosition();
	
		}
	}
	
    /**
     * Returns the bottom of v measured from rootView: its own bottom plus the top offsets of all
     * ancestors below rootView. Example: bottom 40 inside a parent at top 100 directly under
     * rootView gives 140. A null view gives 0.
     */
    private int getBottomOffset(View v) {
    	if ( v == null )
    		return 0;
    	
    	if ( v.getParent() == rootView )
    		return v.getBottom();
    	
    	return v.getBottom() + getTopOffset((View)v.getParent());
    }

    /**
     * Recursively adds each view's top to its parent's offset until the parent is rootView.
     * Example: top 20 in a child at top 100 under rootView gives 120.
     */
    int getTopOffset(View v) {
    	if ( v == null )
    		return 0;
    	
    	if ( v.getParent() == rootView )
    		return v.getTop();
    	
    	return v.getTop() + getTopOffset((View)v.getParent());
    }

	/**
	 * Rebuilds the lecture content through DetailsViewProvider. onActivityResult uses it to
	 * refresh the screen after a picture note is added.
	 */
	protected void loadLectureDetails(BaseEntity2 lecture) {
		new DetailsViewProvider(this).execute(lecture);
	}
		
	/**
	 * Hides share, picture note and add note while a kiosk timeout is set. The picture note also
	 * needs photos enabled and a camera. On tablets the three items are shown as actions when
	 * there is room.
	 */
	@Override
	public void populateMenu(Menu menu) {
		updatePagingMenu(menu);
		
		menu.findItem(R.id.default_menu_share)
			.setVisible(!AppSettings.isKioskTimeoutSet()); 
		
		menu.findItem(R.id.default_menu_picture_note)
			.setVisible(EyeGuideCFApp.getInstance().isPhotoEnabled() && AdDisplayHelper.isCameraAvailable(EyeGuideCFApp.getInstance())
					&& !AppSettings.isKioskTimeoutSet()); 
		
		menu.findItem(R.id.default_menu_add_note)
			.setVisible(!AppSettings.isKioskTimeoutSet()); 
		
		if(DisplayUtils.isTablet()) {
			menu.findItem(R.id.default_menu_share).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
			menu.findItem(R.id.default_menu_picture_note).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
			menu.findItem(R.id.default_menu_add_note).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		}
	}
	

	/**
	 * Enables the up and down items from the selectable rows before and after the current list
	 * position. min stays true when none precede it and max when none follow. Example: at index 2
	 * of 5 with rows 0–1 unselectable and row 3 selectable, both items show, with up passed false
	 * and down true.
	 */
	protected void updatePagingMenu(Menu menu) {
		
		ListAdapter adapter = listener.getListAdapter();
		
		MenuItem item0 = menu.findItem(R.id.default_menu_paging_up);
		MenuItem item1 = menu.findItem(R.id.default_menu_paging_down);
		
		// The else belongs to the adapter check, so on non-tablets neither branch runs and both
		// items keep their menu-resource visibility.
		if(DisplayUtils.isTablet())
		if ( adapter != null ) {
			int index = listener.getListPosition();
			int count = adapter.getCount();
			
			boolean min = true;
			boolean max = true;
			
			for ( int i = 0; i < index; i++ )
				if ( ((Item)adapter.getItem(i)).isSelectable() )
					min = false;
			
			for ( int i = index + 1; i < count; i++ )
				if ( ((Item)adapter.getItem(i)).isSelectable() )
					max = false;
			
			if ( min && max ) {
				item0.setVisible(false);
				item1.setVisible(false);
			} else {
				item0.setVisible(true);
				item1.setVisible(true);
				
				DateUtils.setMenuItemState(getContext(), !min, item0, R.drawable.navbarup);
				DateUtils.setMenuItemState(getContext(), !max, item1, R.drawable.navbardown);
			}
			
		} else {
			item0.setVisible(false);
			item1.setVisible(false);
		}
	}

	/**
	 * Wraps the address in a mailto URI for an ACTION_VIEW intent.
	 */
	protected Intent createMailIntent(String eMail) {
		return new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:" + eMail));
	}

	/**
	 * Removes every literal "(0)" before dialing. Example: "+49 (0)89 123" becomes "+49 89 123".
	 */
	protected Intent createDialIntent(String num) {
		return new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + num.replaceAll("\\(0\\)", "")));
	}

	/**
	 * Builds a fax URI with the same "(0)" removal as createDialIntent.
	 */
	protected Intent createFaxIntent(String num) {
		return new Intent(Intent.ACTION_VIEW, Uri.parse("fax:" + num.replaceAll("\\(0\\)", "")));
	}

	/**
	 * Does nothing when maps are disabled. Otherwise it asks for confirmation, and
	 * MapsIntentListener handles the yes answer with the given company.
	 */
	protected void confirmOpenMaps(final String company) {
		if ( AdDisplayHelper.isMapsDisabled() )
			return;
		
		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
		alert.setMessage(getString(R.string.open_google_maps))
		        .setPositiveButton(getString(R.string.yes_text), new MapsIntentListener(this, company, alert))
		        .setNegativeButton(getString(R.string.no_text), new DismissDialogListener(this)); 
		
		
		alert.create().show();
	}

	
	/**
	 * When the internal browser is enabled, the URI is normalized by UriFactory.httpUri and opened
	 * through the listener. Otherwise the raw string is passed under key "uri" to request 13.
	 */
	protected void openUrl(String uri) {
		
		
			if ( EyeGuideCFApp.getInstance().isInternalBrowserEnabled() ) {
				
				Uri url = Uri.parse(UriFactory.httpUri(uri)); 
				
				listener.openUri(url);
			} else {
				Bundle bundle = new Bundle();
				bundle.putString("uri",  uri);
				
				showRequest(13, bundle);
			}
	}

	/**
	 * Scans the thumbnail rows for the one whose tag equals the resource and returns its button.
	 * This relies on every child carrying a tag, as populateThumbnails sets. Returns null when
	 * there is no container or no match.
	 */
	private TextView findDetailButton(Resource resource) {
		if ( this.thumbnailContainer != null) {
			for(int i=0;i < this.thumbnailContainer.getChildCount(); i++) {			
	    		View v = this.thumbnailContainer.getChildAt(i);
	    		
	    		if ( v.getTag().equals(resource )) {

	    			return (TextView) v
	    					.findViewById(R.id.component_detail_btn);
	    			
	    		}
			}
	    }
		return null;
	}

	
	/**
	 * Rebuilds the company content through ViewProvider; onActivityResult calls it after a company
	 * picture note.
	 */
	@Deprecated
	protected void loadCompanyDetails(BaseItem company) {
		new ViewProvider(this)
			.execute(company);
	}
	

	/**
	 * Text is the title, then the formatted size in parentheses, with the downloaded label added
	 * inside the parentheses once isDownloaded is true. With a null button the row is found by
	 * tag; with no row nothing changes.
	 */
	private void setDetailButtonText(Resource resource, TextView button) {
    	boolean downloaded = resource.isDownloaded();
    	
    	String detailText = resource.getTitle() + " (" + DateUtils.formatFileSize(Integer.toString(resource.getSize()));

    	if ( downloaded )
    		detailText += " - " + getString(R.string.downloaded);
    	
    	detailText += ")";
    	
    	if ( button == null)
    		button = findDetailButton(resource);

    	if ( button != null )
    		button.setText(detailText);
		
	}

	/**
	 * Walks up from the parent's group, leaving that group itself out. It prepends ancestor titles
	 * joined by " ≫ " and stops at the root or at exclude. Example: for root A above B, C and D,
	 * parent D with exclude B gives "C", while an unrelated exclude gives "B ≫ C". An empty result
	 * returns null.
	 */
	private String buildBreadcrumb(String parent, String exclude) {
		StringBuilder breadcrumb = new StringBuilder();
		
		ContentNode grp = FeatureFlags.INSTANCE.getCatalogGroup(parent);
		
		while ( grp.hasParent() ) {
			grp = FeatureFlags.INSTANCE.getCatalogGroup(grp.getParentId());
			
			if ( grp.isRoot() )
				break;
			
			if ( grp.getId().equals(exclude) )
				break;
			
			if ( breadcrumb.length() > 0 )
				breadcrumb.insert(0, " \u226b ");
			
			breadcrumb.insert(0, grp.getTitle());
			
		}
		
		return breadcrumb.length() > 0 ? breadcrumb.toString() : null;
	}
	
	/**
	 * Shortcut for createTextView in gray, used for breadcrumb headers in theme sections.
	 */
	protected TextView createGrayTextView(Context context, String text) {
		return createTextView(context, text, Color.GRAY);
	}

	/**
	 * Runs only with a non-empty resource list and a container. It clears the container, then adds
	 * one row per resource with text, icon, thumbnail, click listener and the resource as tag. An
	 * empty list leaves the container untouched.
	 */
	void populateThumbnails(LayoutInflater inflater) {
		if (resources != null && !resources.isEmpty() &&
				thumbnailContainer != null) {
			
			thumbnailContainer.removeAllViews();
			
			for(Resource resource : resources) {
				
				View detailView = inflater.inflate(R.layout.component_detail_button_thumbnail, null);
				TextView detailButton = (TextView) detailView.findViewById(R.id.component_detail_btn);				
				ImageView imageView = (ImageView) detailView.findViewById(R.id.component_detail_thumbnail);
				
				Drawable drawable = getResources().getDrawable(R.drawable.icon_resource);
				
				setDetailButtonText(resource, detailButton);
				
				// Thumbnail
				File thumbnail = StorageManager.INSTANCE.getThumbnailFile(resource.getThumbnail());
		        
				Bitmap bitmap = null;
			    BitmapFactory.Options options = new BitmapFactory.Options();
			    
			    options.inInputShareable=true;
			    options.inPurgeable=true;
			    options.inDither = false;
			    		    
			    // With inScaled on, decoding scales by inTargetDensity / inDensity. For example,
			    // at 480 dpi a 100 px thumbnail becomes 300 px, as if the file were medium
			    // density.
			    options.inTargetDensity = DisplayUtils.getDpi();
			    options.inScaled = true;
		        options.inDensity = 160;
			    
		        String thumbNailFilePath = thumbnail.getAbsolutePath();
		        
				bitmap = BitmapFactory.decodeFile(thumbNailFilePath, options);
		        
				// A missing or undecodable thumbnail clears the image instead of keeping an
				// earlier one.
				imageView.setImageDrawable(bitmap != null ? new BitmapDrawable(getResources(), bitmap) : null);										
						
				detailButton.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
				
				detailView.setOnClickListener(new ResourceClickListener(this, resource));
				
				detailButton.setVisibility(View.VISIBLE);
				// findDetailButton matches rows by this tag.
				detailView.setTag(resource);
				
				thumbnailContainer.addView(detailView);
			}
			
			thumbnailContainer.setVisibility(View.VISIBLE);
		}
	}


	/**
	 * Paging up steps back to the nearest selectable row. Paging down steps forward. The picture
	 * note item requests camera permission, and the grant arrives in onPermissionGranted.
	 */
	@Override
	public boolean onMenuItemSelected(MenuItem item) {

		if ( item.getItemId() == R.id.default_menu_paging_up ) {
			// The loop stops at index 0 without testing row 0, so row 0 is opened when nothing
			// selectable lies between. Example: from position 3 with row 2 unselectable and row 1
			// selectable, row 1 opens.
			int index = listener
					.getListPosition();
			
			// find previous row
			while (--index > 0) { 
				Item item2 = ((Item)listener
						.getListAdapter().getItem(index));

				if ( item2.isSelectable() )
					break;
			}
			
			openListItem(listener.getListAdapter(), index);
			
			return true;
		}

		if ( item.getItemId() == R.id.default_menu_paging_down ) {
			// Advances past unselectable rows and stops at the first selectable one, or at the
			// adapter count when no later row is selectable. updatePagingMenu applies the same
			// selectability rule.
			int index = listener
					.getListPosition();
			
			// find next row
			do {
				index++; 
			} while ( index < listener.getListAdapter().getCount() 
					&& !((Item)listener
					.getListAdapter().getItem(index)).isSelectable() );
	
			openListItem(listener.getListAdapter(), index);
			
			return true;
		}
		
		if ( item.getItemId() == R.id.default_menu_picture_note ) {
			PermissionUtils.requestCameraPermission(this, -1);
			
			return true;
		}
		
		return ( super.onMenuItemSelected(item) );
	}

	@Deprecated
	protected void loadCompanyThumbnail(BaseItem company) {
		// Loads the company's title and content into titleText and contentContainer through
		// TextLoadTask.
		new TextLoadTask(titleText, contentContainer).execute(company);
	}

	protected void loadLectureThumbnail(BaseEntity2 lecture) {
		// Loads the lecture's title and content into titleText and contentContainer through
		// ItemTextLoadTask.
		new ItemTextLoadTask(titleText, contentContainer).execute(lecture);
	}

	/**
	 * Decodes at native size first. Only when the image is narrower than 200 and shorter than 300
	 * is it decoded again, with inDensity 240 and the device dpi, to enlarge small images.
	 * Example: 150×150 at 480 dpi becomes 300×300. An IOException returns null.
	 */
	protected Bitmap decodeScaledBitmap(File image) {
    	Bitmap bitmap = null;
        BitmapFactory.Options o2 = new BitmapFactory.Options();
        o2.inInputShareable=true;
        o2.inPurgeable=true;
        o2.inDither = false;

        try {
	        InputStream in = image.toURI().toURL().openStream();
	        try { bitmap = BitmapFactory.decodeStream(in, null, o2); } finally { in.close(); }
	        
	        if ( bitmap != null )
	        	if ( bitmap.getWidth() < 200 && bitmap.getHeight() < 300 ) {
				    o2.inTargetDensity = DisplayUtils.getDpi();
				    o2.inScaled = true;
				    o2.inDensity = 240;
				    
					in = image.toURI().toURL().openStream();
					try { bitmap = BitmapFactory.decodeStream(in, null, o2); } finally { in.close(); }
	        	}
        } catch ( IOException ex ) {
        	AppLogger.logThrowable(getClass().getName(), ex);
        	bitmap = null;
        }
		return bitmap;
	}

	
	/**
	 * Type 3 opens the capture file. Type 5 starts the pending download and clears it, so a later
	 * grant does not repeat the download. Type 5 with nothing pending, and any other type, goes to
	 * the superclass.
	 */
	@Override
	public void onPermissionGranted(int type) {
		if ( type == 3 ) {
    		openTempFile();
		} else if ( type == 5 && pendingResource != null ) {
			new ResourceDownloadTask()
			.execute(this.pendingResource);

			this.pendingResource = null;
		} else {
			super.onPermissionGranted(type);
		}
	}

	/**
	 * Builds only dialog 27, which needs args holding the Resource under "download". Any other id,
	 * or null args, returns null.
	 */
	@Override
	public Dialog createDialog(int id, Bundle args) {
		Dialog 		dialog = null;
		Resource 	resource = null;

		switch (id) {

		case 27:
			if ( args == null )
				break;
			resource = ((Resource) args.getSerializable("download"));

			View view = getActivity().getLayoutInflater().inflate(
					R.layout.dialog_save_settings, null);
			CheckBox checkBox = (CheckBox) view
					.findViewById(R.id.save_settings_checkbox);
			checkBox.setChecked(false);

			TextView message = (TextView) view
					.findViewById(R.id.save_settings_message);

            // Shows the URL decoded as UTF-8 and falls back to the raw URL when decoding throws.
            String text = resource.getUrl();
            try {
                text = URLDecoder.decode(resource.getUrl(), "UTF8");
            } catch (UnsupportedEncodingException ex) {
                AppLogger.logException(ex);
            }
			
			message.setText(getString(R.string.confirm_download_file,
					text));

			// The checkbox starts unchecked and is handed to DownloadConfirmListener, which reads
			// it when yes is pressed; cancelling goes to ProgressCancelListener.
			AlertDialog.Builder alert = new AlertDialog.Builder(getActivity())
					.setView(view).setPositiveButton(R.string.yes_text,
							new DownloadConfirmListener(this, checkBox, resource))
					.setNegativeButton(R.string.no_text,
							new CancelDialogClickListener(this))
					.setOnCancelListener(new ProgressCancelListener(this));

			dialog = alert.create();

			break;

		}

		return dialog;
	}


	/**
	 * Talks open through openTalkRecord. Other rows are resolved to a URI. When this fragment's
	 * own URI carries a "q" parameter, the search is tracked and "q" is copied onto the target, so
	 * the next screen keeps the search term.
	 */
	private void openListItem(ListAdapter listAdapter, int index) {
		Item item = (Item)listAdapter.getItem(index);
		
		if ( item instanceof Talk ) {
			AdDisplayHelper.openTalkRecord(this, (Talk)item);
			
		} else {
			Uri uri = resolveUri(item);
			if(uri != null) {
				String link = this.uri.getQueryParameter("q");

				if(link != null) {
					AnalyticsTracker.getInstance().trackAppSearchWithLabel(link, item.getTitle());

					uri = uri.buildUpon()
							.appendQueryParameter("q", link)
							.build();
				}
				listener.openUriWithList(uri, listAdapter, index);
			}

		}
	}
	
	/**
	 * Restores saved state before any view work uses it. The scroll target is read only when the
	 * root is a NestedScrollView, and the group map only when it deserializes as a HashMap.
	 * lastFilePath becomes null when no path was saved.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = super.onCreateView(inflater, container, savedInstanceState);
		
		if ( savedInstanceState != null ) {
			if ( savedInstanceState.containsKey(scrollKey) && rootView instanceof NestedScrollView )
					scrollTarget = savedInstanceState.getInt(scrollKey);
				
			if ( savedInstanceState.containsKey(merchgroupKey) ) {
				Serializable mapSer = savedInstanceState.getSerializable(merchgroupKey);
				
				if ( mapSer != null && mapSer instanceof HashMap )
					expandedGroups = (HashMap<String, Boolean>) mapSer;
			}
			
			if ( savedInstanceState.containsKey(themesKey) )
				themesExpanded = savedInstanceState.getBoolean(themesKey);
			
			lastFilePath = savedInstanceState.getString(lastFileKey);
		}
		
		// The first child stays hidden until onViewReady makes it visible again.
		if ( needsPreload() ) {
			ViewGroup vp = (ViewGroup) rootView;
			View contentView = vp.getChildAt(0);

			contentView.setVisibility(View.GONE);
			
		} 

		// The scroll listener is attached only when a titleView exists and no title is set, and
		// only on a NestedScrollView root.
		if ( (titleView != null) && (title == null) )
			if ( rootView instanceof NestedScrollView ) {
				final NestedScrollView sv = (NestedScrollView) rootView;
				
				this.scrollListenerSet = true;
				sv.setOnScrollChangeListener(new ScrollVisibilityListener(this));
			}

		return rootView;
	}

	/**
	 * Returns the tag as plain text; populateStandLinks shows the result on the stand button.
	 */
	protected Spanned formatDescription(Stand stand, String cha) {
		return new SpannedString(cha);
	}

	/**
	 * Sorts the stand list from getStands in place with a locale Collator and adds one row per
	 * stand. The label replaces the stand's text only when there is exactly one stand and the
	 * label is non-empty. An empty or null list hides the table and returns false.
	 */
	protected boolean populateStandLinks(TableLayout table, BaseItem sUi, LayoutInflater inflater, 
				String label) {
		
		List<Stand> lst = sUi.getStands();

		boolean hasResults = false;
						
		if ( lst != null && lst.size() > 0 ) {
			 
			 Collator nameCollator = Collator.getInstance();
			 
			 Collections.sort(lst, new NameComparator(this, nameCollator));
			 
			 MapLocalization home = EyeGuideCFApp.getInstance().getMapLocalization();
			 
			for ( Stand spi : lst ) {
				hasResults = true;
				
				Stand stand = FeatureFlags.INSTANCE.getStandLocation(spi.getId()); 
				final boolean useGPS = AppSettings.isMapRoutingEnabled();

				
				LinearLayout stLayout = (LinearLayout)inflater
						.inflate(R.layout.row_detail_view_stand_link, 
								null);
				
				
				Button standBtn = (Button) stLayout.findViewById(R.id.details_stand_location_bt);
				Button routeBtn = (Button) stLayout.findViewById(R.id.details_set_location_bt);
				
				standBtn.setVisibility(View.VISIBLE);

				String tag = lst.size() == 1 ? (TextUtils.isEmpty(label) ? spi.toString() : label) : spi.toString();
				
				
				String[] localeNames = tag.split("\u00a0");
				
				if ( localeNames != null && (localeNames.length % 2 == 0) ) {
					int half = localeNames.length / 2;
					
					StringBuilder sb = new StringBuilder();
					
					for ( int i = 0; i < localeNames.length; i++) {
						sb.append(localeNames[i]);
						
						if ( i + 1 == half )
							sb.append(" ");
						else if ( i < localeNames.length ) 
							sb.append("\u00a0");
					}
					
					tag = sb.toString();
				}
				
				Spanned cha = formatDescription(spi, tag);

				standBtn.setText(cha);
				standBtn.setTag(spi);
				
				standBtn.setOnClickListener(new StandClickListener(this, stand));
				
				Button button = routeBtn;

				if ( (home == MapLocalization.BOOTH)
						|| home == MapLocalization.NONE
						|| spi.hasFlag(1))
				{
					LinearLayout.LayoutParams params = 
							new LinearLayout.LayoutParams
								(LayoutParams.MATCH_PARENT, 
								 LayoutParams.WRAP_CONTENT, 
										1.0f);	
					standBtn.setLayoutParams(params);
					
					params = 
							new LinearLayout.LayoutParams
								(LayoutParams.MATCH_PARENT, 
								 LayoutParams.WRAP_CONTENT, 
										0.0f);
					button.setLayoutParams(params);
					button.setVisibility(View.GONE);
				} else {
					
					button.setText(useGPS 
									? R.string.start_navigation_text
									: R.string.i_am_here_text);
					
					int icon = useGPS ? R.drawable.icon_routing 
									  : R.drawable.icon_youarehere; 
					
					DateUtils.setButtonDrawables(button, icon, 0, 0, 0);
					button.setVisibility(View.VISIBLE);
				}
				
				// Tag and listener are set even when the route button is hidden.
				button.setTag(spi);
				button.setOnClickListener(new StandClickListener2(this, stand, useGPS, sUi));
				
				table.addView(stLayout);
			}
			
		} else { 
			table.setVisibility(View.GONE);
		}
		
		return hasResults;
	}

	/**
	 * Legacy variant without a label; it passes null, so each stand shows its own text.
	 */
	@Deprecated
	protected boolean populateStandLinksLegacy(TableLayout table, BaseItem sUi, LayoutInflater inflater) {
		return populateStandLinksLegacy(table, sUi, inflater, null);
	}

	/**
	 * Legacy counterpart of populateStandLinks. It uses getStandTags, BrandComparator, getStandId
	 * for the location and different click listeners. The stand text is set directly without
	 * formatDescription.
	 */
	@Deprecated
	protected boolean populateStandLinksLegacy(TableLayout table, BaseItem sUi, LayoutInflater inflater, 
			String label) {
		
		List<Stand> lst = sUi.getStandTags();

		boolean hasResults = false;
						
		if ( lst != null && lst.size() > 0 ) {
			 
			Collator nameCollator = Collator.getInstance();
			 
			 Collections.sort(lst, new BrandComparator(this, nameCollator));			 
			 
			 MapLocalization home = EyeGuideCFApp.getInstance().getMapLocalization();
			 
			for ( Stand spi : lst ) {
				hasResults = true;
				
				Stand stand = FeatureFlags.INSTANCE.getStandLocation(spi.getStandId()); 
				final boolean useGPS = AppSettings.isMapRoutingEnabled();

				
				LinearLayout stLayout = (LinearLayout)inflater
						.inflate(R.layout.row_detail_view_stand_link, 
								null);
				
				
				Button standBtn = (Button) stLayout.findViewById(R.id.details_stand_location_bt);
				Button routeBtn = (Button) stLayout.findViewById(R.id.details_set_location_bt);
				
				standBtn.setVisibility(View.VISIBLE);

				String tag = lst.size() == 1 ? (TextUtils.isEmpty(label) ? spi.toString() : label) 
						: spi.toString();
				
				String[] localeNames = tag.split("\u00a0");
				
				if ( localeNames.length % 2 == 0 ) {
					int half = localeNames.length / 2;
					
					StringBuilder sb = new StringBuilder();
					
					for ( int i = 0; i < localeNames.length; i++) {
						sb.append(localeNames[i]);
						
						if ( i + 1 == half )
							sb.append(" ");
						else if ( i < localeNames.length ) 
							sb.append("\u00a0");
					}
					
					tag = sb.toString();
				}
				
				standBtn.setText(tag);
				standBtn.setTag(spi);
				
				standBtn.setOnClickListener(new StandClickListener3(this, stand));
				
				Button button = routeBtn;

				if ( (home == MapLocalization.BOOTH)
						|| (home == MapLocalization.NONE
						|| spi.hasFlag(1)) )
				{
					LinearLayout.LayoutParams params = 
							new LinearLayout.LayoutParams
								(LayoutParams.MATCH_PARENT, 
								 LayoutParams.WRAP_CONTENT, 
										1.0f);	
					standBtn.setLayoutParams(params);
					
					params = 
							new LinearLayout.LayoutParams
								(LayoutParams.MATCH_PARENT, 
								 LayoutParams.WRAP_CONTENT, 
										0.0f);
					button.setLayoutParams(params);
					button.setVisibility(View.GONE);
				} else {
					
					button.setText(useGPS 
									? R.string.start_navigation_text
									: R.string.i_am_here_text);
					
					int icon = useGPS ? R.drawable.icon_routing 
									  : R.drawable.icon_youarehere; 
					
					DateUtils.setButtonDrawables(button, icon, 0, 0, 0);
					button.setVisibility(View.VISIBLE);
				}
				
				button.setTag(spi);
				button.setOnClickListener(new StandActionListener(this, stand, useGPS, sUi));
				
				table.addView(stLayout);
			}
			
		} else { 
			table.setVisibility(View.GONE);
		}
		
		return hasResults;
	}

	/**
	 * Adds one image button per social link into the child res when res is positive, otherwise
	 * into flow itself. INVALID links are skipped. flow is hidden only when there are no links at
	 * all; if every link is INVALID it still becomes visible.
	 */
	protected void addSocialButtons(ViewGroup flow, int res, Firm prf, LayoutInflater inflater) {

		if ( prf.getLinks() != null && !prf.getLinks().isEmpty() ) {
		
			ViewGroup target = (res > 0 ? (ViewGroup)flow.findViewById(res) : flow);
			
			for ( SocialLink ln : prf.getLinks() ) {
				if ( ln.getNetwork() == SocialLink.Network.INVALID )
					continue;
				
				ImageButton button = (ImageButton) inflater.inflate(R.layout.button_detail_social_entry, null);
				button.setVisibility(View.VISIBLE);
				button.setTag(ln);
				
				// Stays -1 for any network without a case below.
				int resId = -1; 
				
				switch ( ln.getNetwork() ) {
				case FACEBOOK:
					resId = R.drawable.asocial_icon_f;
					break;
				case GOOGLEPLUS:
					resId = R.drawable.asocial_icon_g;
					break;
				case LINKEDIN:
					resId = R.drawable.asocial_icon_l;
					break;
				case XING:
					resId = R.drawable.asocial_icon_x;
					break;
				case BLOG:
					resId = R.drawable.asocial_icon_b;
					break;
				case YOUTUBE:
					resId = R.drawable.asocial_icon_y;
					break;
				case TWITTER:
					resId = R.drawable.asocial_icon_t;
					break;
				case INSTAGRAM:
					resId = R.drawable.asocial_icon_i;
					break;
				case PINTEREST:
					resId = R.drawable.asocial_icon_p;
					break;
				case KUNUNU:
					resId = R.drawable.asocial_icon_k;
					break;
				case VIMEO:
					resId = R.drawable.asocial_icon_v;
					break;
				default:
					break;
				}

				button.setImageResource(resId);
				
				button.setOnClickListener(new LinkClickListener(this));

				target.addView(button);
			}
			
			flow.setVisibility(View.VISIBLE);
		} else {
			flow.setVisibility(View.GONE);
		}
	}

	/**
	 * Rows are added only while the table holds exactly one child, its banner, so a repeated call
	 * does not duplicate them. A null or empty list hides the table.
	 */
	protected void populateSessions(LinearLayout table, List<Talk> sessions) {
		if (sessions != null && !sessions.isEmpty()) {
			LayoutInflater inflater = LayoutInflater.from(getContext());

			ArrayList<View> rows = new ArrayList<View>();

			if (table.getChildCount() == 1) {

				// With a single session, the banner switches from plural to singular, but only
				// when its text equals one of the two plural strings.
				if (sessions.size() == 1) {

					TextView bannerText = (TextView) table.getChildAt(0);

					if (getString(R.string.talk_lectures_text).equals(
							bannerText.getText()))
						bannerText.setText(R.string.talk_lecture_text);
					else if (getString(R.string.talks_text).equals(
							bannerText.getText()))
						bannerText.setText(R.string.talk_text);
				}

				for (int i = 0; i < sessions.size(); i++) {
					Talk talk = sessions.get(i);
					View sessionView = inflater.inflate(
							R.layout.person_details_session_item, table, false);
					final ImageView fav = (ImageView) sessionView
							.findViewById(R.id.session_item_fav);

					fav.setTag(talk);
					fav.setImageResource(DateUtils.getFavoriteIcon(talk, talk.getFavoriteState()));
					fav.setOnClickListener(new SessionFavoriteListener(this, talk));

					Button title = (Button) sessionView
							.findViewById(R.id.session_item_title);

					// Talks with flag 16 get the premium list color as the title background.
					if ( talk.hasFlag(16) ) 
						title.setBackgroundColor(AppSettings.getPremiumListColor());
					
					Button time = (Button) sessionView
							.findViewById(R.id.session_item_time);

					title.setText(talk.getTitle());
					
					String text = DateUtils.formatDateRange(talk.getStartDate(), talk.getEndDate());
					
					// A cancelled talk shows the cancelled label; a changed time wraps the date
					// range in the time-changed string; otherwise the plain range is shown.
					if ( talk.isCancelled() ) {
						time.setText(Html.fromHtml(getString(R.string.cancelled)));
					} else
					if ( talk.isTimeChanged() ) {
						time.setText(Html.fromHtml(getString(R.string.time_changed, text)));
					} else
						time.setText(text);
					
					title.setOnClickListener(new SessionTitleListener(this, talk));
					time.setOnClickListener(new SessionTitleListener(this, talk));

					rows.add(sessionView);
					table.addView(rows.get(i));

					// Every row except the last shows its divider. Example: three sessions show
					// dividers on rows 0 and 1.
					if (i != sessions.size() - 1) {
						sessionView.findViewById(
								R.id.session_item_divider).setVisibility(
								View.VISIBLE);
					}
				}
			}

			table.setVisibility(View.VISIBLE);
		} else {
			table.setVisibility(View.GONE);
		}
	}

	/**
	 * Fills the collapsible section with one row per category. Rows are only
	 * added while the container is not yet visible.
	 *
	 * @param resource    view id of the category container
	 * @param sectionView view id of the collapsible section
	 * @param tags        the categories to list
	 */
	protected void populateCategoriesWithToggle(int resource, final int sectionView, List<ContentNode> tags) {
		// Rows are added only while the container is not yet visible, and it becomes visible
		// afterwards, so a second call only reapplies themesExpanded. tags must be non-null.
		// Toggles go to ThemeCollapseListener.
		LinearLayout table = rootView.findViewById(resource);
		AutoCollapseLinearLayout section = rootView.findViewById(sectionView);

		section.setToggleListener(new ThemeCollapseListener(this));

		LayoutInflater inflater = LayoutInflater.from(getContext());
		ArrayList<View> rows = new ArrayList<View>();

		if (table.getVisibility() != View.VISIBLE) {
			for (int i = 0; i < tags.size(); i++) {
				ContentNode category = tags.get(i);
				final View row = inflater.inflate(R.layout.category_list_item, table, false);
				final TextView text = (TextView) row.findViewById(R.id.text_view_text);

				text.setText(category.getTitle());
				text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

				rows.add(row);

				section.addChildToContainer(rows.get(i));
			}
			table.setVisibility(View.VISIBLE);
		}
		section.setState(themesExpanded);
	}

	/**
	 * Fills the collapsible {@code R.id.categories} section inside the given
	 * container with one row per category. For a separate section view use
	 * {@link BaseDetailFragment#populateCategoriesWithToggle(int, int, List)}.
	 *
	 * @param layout view id of the category container
	 * @param tags   the categories to list
	 */
	protected void populateCategories(int layout, List<ContentNode> tags) {

		// Same as populateCategoriesWithToggle, except the collapsible section is found inside the
		// container under R.id.categories.
		LinearLayout table = (LinearLayout) rootView.findViewById(layout);
		LayoutInflater inflater = LayoutInflater.from(getContext());
		ArrayList<View> rows = new ArrayList<View>();
		AutoCollapseLinearLayout section = (AutoCollapseLinearLayout) table.findViewById(R.id.categories);

		section.setToggleListener(new ThemeCollapseListener(this));

		if (table.getVisibility() != View.VISIBLE) {
			for (int i = 0; i < tags.size(); i++) {
				ContentNode category = tags.get(i);
				final View row = inflater.inflate(R.layout.category_list_item, table, false);
				final TextView text = (TextView) row.findViewById(R.id.text_view_text);

				text.setText(category.getTitle());
				text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

				rows.add(row);

				section.addChildToContainer(rows.get(i));
			}
			table.setVisibility(View.VISIBLE);
		}
		section.setState(themesExpanded);

	}

	/**
	 * Builds a TextView padded 16 dp left and right, converted with the display density. Example:
	 * density 2.0 gives 32 px.
	 */
	protected TextView createTextView(Context ctx, String text, int color) {
		DisplayMetrics metrics = EyeGuideCFApp.getInstance().getDisplayMetrics();

		int dp10 = (int) (16 * metrics.density);

		TextView textView = new TextView(ctx);
		textView.setText(text);
		textView.setTextColor(color);
		textView.setPadding(dp10, 0, dp10, 0);
		return textView;
	}


	/**
	 * Inflates a collapsible theme section for the given group and inserts it
	 * into the table.
	 *
	 * @param categories
	 *            the categories shown in the section
	 * @param resource
	 *            layout resource of the section
	 * @param table
	 *            the layout the section is added to
	 * @param index
	 *            position in the table where the section is inserted
	 * @param group
	 *            the {@link CatalogGroup} which generated this section
	 * @param item
	 *            the owner of the categories
	 * @param sh
	 *            whether the categories of a company link to their entries
	 */
	protected void addThemeSection(final List<ContentNode> categories,
								   final int resource, LinearLayout table, int index, final ContentNode group,
								   BaseItem item, boolean sh) {

		// Does nothing for an empty list. Consecutive categories with the same breadcrumb share
		// one gray header, and the earlier row's separator is hidden. A category row is clickable
		// when it has flag 128, or when sh is true and item is a Firm. The expanded state comes
		// from expandedGroups and defaults to collapsed.
		String title = group.getTitle();
		if (!categories.isEmpty()) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			final LinearLayout expandable = (LinearLayout) inflater.inflate(resource, table, false);
			final AutoCollapseLinearLayout section = (AutoCollapseLinearLayout) expandable.findViewById(R.id.detail_view_theme_item_auto_collapse_linear_layout);
			section.setToggleListener(new ThemeSectionToggleListener(this, group));

			expandable.setVisibility(View.VISIBLE);

			((TextView) expandable.getChildAt(0)).setText(title, TextView.BufferType.NORMAL);

			String previousBreadcrumb = null;
			View previous = null;

			int count = 0;
			for (ContentNode cg : categories) {
				String breadcrumb = null;
				
				// The breadcrumb stops below the section's own group, so the group title is not
				// repeated inside its section.
				breadcrumb = buildBreadcrumb(cg.getId(), group.getId());
				
				if (breadcrumb != null) {
					if ( breadcrumb.equals(previousBreadcrumb) ) {
						if ( previous != null ) 
							previous.findViewById(R.id.detail_view_item_separator).setVisibility(View.GONE);
					} else {
						section.addExcludedView
									(createGrayTextView(section.getContext(), 
											breadcrumb));
					}
				}

				// The last flag is true for every row except the last. Example: three categories
				// give true, true, false.
				DetailItemView category = new DetailItemView
								(inflater, section, getResources(), ++count < categories.size());

	 			category.setSubtitles(new String[] {cg.getTitle()});

				File file = StorageManager.INSTANCE.getThemesDir(cg.getIconName());

				category.setLeftImageFile(file);
					
				boolean ov = cg.hasFlag(128);
				
				boolean enabled = (ov || (sh && (item instanceof Firm)));
					
				// The right-side image is cleared when there is no owning item or the row is not
				// clickable.
				if (item == null || !enabled)
					category.setRightImage(null);
					
				previous = category.getView();
				
				if( enabled	)
					previous.setOnClickListener
						(new ThemeItemClickListener(this, cg, item, sh));
			
				section.addChildToContainer(previous);

			// A null breadcrumb also resets this value, so the next category with a breadcrumb
			// gets its own header.
			previousBreadcrumb = breadcrumb;
			}

			Boolean hasValueExpanded = expandedGroups.get(group.getId());
			boolean expanded = false;
			if ( hasValueExpanded != null )
				expanded = hasValueExpanded.booleanValue();

			section.setState(expanded);
			// Inserted at the given index of table, pushing later children down.
			table.addView(expandable, index);
		}
	}

	/**
	 * Groups the categories by their group key and inserts one theme section
	 * per group after the given container.
	 *
	 * @param groups      the categories to show
	 * @param container   view id of the placeholder the sections follow
	 * @param item        the owner of the categories
	 * @param companyMap  groups whose categories link to their entries, may be null
	 */
	protected void populateThemes(final List<ContentNode> groups, int container,
								 BaseItem item, Map<String, Firm> companyMap) {

		// Groups categories by group key, skipping null keys, and fetches the matching catalog
		// groups in the order getCatalogGroupsByIds returns. Sections are inserted starting at the
		// placeholder's own index with index++, so they end up before the placeholder, in that
		// order. sh is true when companyMap has an entry for the section id.
		if (!groups.isEmpty()) {
			
			Map<String, List<ContentNode>> segments = new HashMap<String, List<ContentNode>>();
			
			for (ContentNode group:groups) {
				
				String classification = group.getGroupKey();
				
				if ( classification == null )
					continue;
				
				List<ContentNode> list = segments.get(classification);
				
				if ( list == null ) {
					list = new ArrayList<ContentNode>();
					segments.put(classification, list);
				}
				
				list.add(group);
							
			}
			
			LinearLayout place = ((LinearLayout) rootView.findViewById(container));
			final LinearLayout table = (LinearLayout) place.getParent();
			int index = table.indexOfChild(place);
			
			FeatureFlags flags = FeatureFlags.INSTANCE;
			
			List<ContentNode> themeSections = flags.getCatalogGroupsByIds(new ArrayList<String>(segments.keySet()));
			
			for(ContentNode section:themeSections) {
				List<ContentNode> themes = segments.get(section.getId());
				addThemeSection(themes, R.layout.detail_view_theme_item, table, index++, section, item, companyMap != null && companyMap.get(section.getId()) != null);
				
			}
		}
	}
	
	/**
	 * The download itself starts only when onPermissionGranted receives type 5 with this resource
	 * still pending.
	 */
	void requestDownload(Resource resource) {
		this.pendingResource = resource;
		
		PermissionUtils.requestStorageWritePermission(this, R.string.permission_desc_download);
	}
	
	/**
	 * Shares without page text, so a Job is first read from the web view when the platform
	 * supports evaluateJavascript.
	 */
	protected void shareLecture(BaseEntity2 lecture) {
		shareLectureWithNote(lecture, (String)null);
	}
	
	/**
	 * Does nothing for a null lecture. Talks fill the lecture template's TITLE, LOCATION, DATE,
	 * TIME and NOTE placeholders. Jobs join title, company text, page text, URL and note with
	 * blank lines. Other types produce empty text and share nothing.
	 */
	protected void shareLectureWithNote(BaseEntity2 lecture, String html) {
		if ( lecture != null ) {
			EyeGuideCFApp prefs = EyeGuideCFApp.getInstance();
			
			String text = ""; 
			String tpl = prefs.getStringPrefOrDefault("defaultLectureTemplate", getString(R.string.default_lecture_template));
			String tpl2 = EyeGuideCFApp.getInstance().getStringPrefOrDefault("defaultCompanyTemplate", "");
			
			String note = null;
			
			// A talk of the fair is an Appointment of no child (AppointmentLoader); it has notes.
			if ( lecture instanceof Appointment && ((Appointment) lecture).getDetail() != null )
				note = "";
			else
				note = NoteStore.getInstance().getNote(lecture.getEntityId(), lecture.getClass());

			
			if ( lecture instanceof Talk ) {
				
				Talk l = (Talk)lecture;
				
				text = tpl.replace("$(TITLE)", l.getTitle());
				
				String room;
				
				// An empty room falls back to the location name.
				room = l.getRoom();
				
				if ( TextUtils.isEmpty(room) )
					room = l.getLocationName();
				
				text = text.replace("$(LOCATION)", room);

				// If date formatting throws, DATE and TIME are left as they stand in the shared
				// text.
				try {
					Date startTime = l.getStartDate();
					text = text.replace("$(DATE)", DateUtils.formatDate(startTime));
					text = text.replace("$(TIME)", DateUtils.formatTime(startTime));
				} catch (Exception e) { }
				
				if ( !TextUtils.isEmpty(note) )
					text = text.replace("$(NOTE)", note);
				else
					text = text.replace("$(NOTE)", "");
				
				
			} else { if ( lecture instanceof Job ) {

				Job l = (Job)lecture;
				
				text = l.getTitle();
				
				Firm firm = l.getCompany();
				
				if ( firm != null)
					text += "\n\n" + firm.getDisplayText();
					
				// read the page text from the web view, the callback shares it
				if ( html == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ) {
					// The callback receives the body text and is expected to call back here with
					// it as html. The early return stops a second share with incomplete text.
					webView.getSettings().setJavaScriptEnabled(true);
					webView.evaluateJavascript("(function() { return (document.getElementsByTagName('BODY')[0].innerText); })();", new BodyTextCallback(this, l));
					
					return;
				}
				
				if ( !TextUtils.isEmpty(html) )
					text += "\n\n" + html;

				if ( !TextUtils.isEmpty(l.getUrl()) )
					text += "\n\n" + l.getUrl();
				
				if ( !TextUtils.isEmpty(note) )
					text += "\n\n" + note;
				
			}}
			
			// Shares through the system chooser only when some text was built.
			if ( !TextUtils.isEmpty(text) ) {
				Intent shareIntent = new Intent();
				
				shareIntent.setAction(Intent.ACTION_SEND);
				
				shareIntent.putExtra(Intent.EXTRA_TEXT, text);
				shareIntent.setType("text/plain");
				
				getActivity().startActivity(Intent.createChooser(shareIntent, "Teilen..."));
			}
		}
	}
	
	/**
	 * Firms fill the company template with NOTE first, then TITLE, LOCATION (stand label, a space
	 * and hall name) and WEB, which is empty when there is no website. Products and brands share
	 * their title, press entries share their title and text, and other types share nothing.
	 */
	protected void shareCompany(BaseItem tq) {
		if ( tq != null ) {
			EyeGuideCFApp prefs = EyeGuideCFApp.getInstance();
			
			String text = ""; 
			String tpl2 = prefs.getStringPrefOrDefault("defaultCompanyTemplate", getString(R.string.default_company_template));
			
			String note = NoteStore.getInstance().getNote(tq.getEntryId(), tq.getSource().getEntityClass());
			
			if ( tq instanceof Firm ) {
				
				Firm c = (Firm)tq;
				
				if ( !TextUtils.isEmpty(note) )
					text = tpl2.replace("$(NOTE)", note);
				else
					text = tpl2.replace("$(NOTE)", "");
	
				String website = "";
				
				if ( c.getWebsite() != null )
					website = c.getWebsite();
				
				text = text.replace("$(TITLE)", c.getTitle());
				
				text = text.replace("$(LOCATION)", c.getStandLabel() + " " + c.getHallName());
				
				text = text.replace("$(WEB)", website);
				
			} else { 
				
				if ( tq instanceof Product ) {

					text = ((Product)tq).getTitle();
					
				} else 
					
					if ( tq instanceof Brand ) {
	
						text = ((Brand)tq).getTitle();
						
						
					} else {
						
						if ( tq instanceof PressInfosEntity ) {
							
							PressInfosEntity l = (PressInfosEntity)tq;
							
							text = l.getTitle() + "\n" + l.getText();
						
						}
					}
			}
			
			if ( !TextUtils.isEmpty(text) ) {
				Intent shareIntent = new Intent();
				
				shareIntent.setAction(Intent.ACTION_SEND);
				
				shareIntent.putExtra(Intent.EXTRA_TEXT, text);
				shareIntent.setType("text/plain");
				
				getActivity().startActivity(Intent.createChooser(shareIntent, "Teilen..."));
			}
		}
	}
	
	
	/**
	 * Sets label and event listener of a button and makes it visible if a
	 * non-empty label is passed. Otherwise the button is left unchanged.
	 *
	 * @param label
	 *            the button label to set
	 * @param buttonResource
	 *            the resID for the button
	 * @param onClickListener
	 *            the event listener to set
	 * @return the button, or null if it is not found
	 */
	protected Button setupButton(String label, int buttonResource, OnClickListener onClickListener) {
		// getView must be non-null here. An empty label leaves text, listener and visibility as
		// they were.
		View view = getView();
		
		Button button = (Button) view.findViewById(buttonResource);
		
		if ( button == null )
			return null;
		
		if ( !TextUtils.isEmpty(label) ) {
			button.setText(label);
			button.setOnClickListener(onClickListener);
			
			button.setVisibility(View.VISIBLE);
		}
		
		return button;
	}

	/** Stores a captured picture as a note of the shown entry. */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Acts only on request 99 with RESULT_OK and an existing file at lastFilePath. The path is
		// cleared after storing, so a later result cannot store the same picture again. If the
		// entry is favorable and its state has neither bit 4 nor bit 8, a note entry is added as
		// well. The details are then reloaded to show the note.
		AppLogger.logInfo(this.getClass().getSimpleName() + " onActivityResult");

		switch (requestCode) {

		case 99:

			getActivity();

			if (resultCode == Activity.RESULT_OK) {
				
				if (!TextUtils.isEmpty(lastFilePath)
						&& new File(lastFilePath).exists()) {
					
					if ( lectureEntry != null) {
						NoteStore notes = NoteStore.getInstance();
						
						notes.addPictureNote(lectureEntry.getEntityId(), lectureEntry.getEntityType(), 
								lectureEntry.getTitle(), lastFilePath);
				
						lastFilePath = null;
						
						if ( lectureEntry.isFavorable() ) {
							int state = lectureEntry.getFavoriteState();
							
							if ( (state & 4) == 0 
									&& (state & 8) == 0 ) {
								NoteStore.getInstance().addNoteEntry(lectureEntry.getEntityId(), 
										lectureEntry.getEntityType(), 
										lectureEntry.getTitle());
							}
						}
						
						loadLectureDetails(lectureEntry);
						
					} else {

						NoteStore notes = NoteStore.getInstance();
						
						// This branch needs companyEntry set, since it is used whenever
						// lectureEntry is null.
						notes.addPictureNote(companyEntry.getEntryId(), companyEntry.getSource().getEntityClass(), 
							companyEntry.getTitle(), lastFilePath);
						
						lastFilePath = null;
						
						if ( companyEntry.isFavorable() ) {
							
							int dnaFlags = companyEntry.getFavoriteState();
							
							if ( (dnaFlags & 4) == 0 
									&& (dnaFlags & 8) == 0 ) {
								
								NoteStore.getInstance().addNoteEntry(companyEntry.getEntryId(), 
										companyEntry.getSource().getEntityClass(), 
										companyEntry.getTitle());
							}
						}
						
						loadCompanyDetails(companyEntry);
					}
				}
			}

			break;
		}
	}
	
	/**
	 * The image view is made visible even when picture is null. A non-empty schedule base URL
	 * loads the file remotely through Glide; otherwise the local file is decoded. By default
	 * getScheduleBaseUrl returns null, so the local path is used.
	 */
	protected void loadThumbnail(View source, ImageView ic, File picture, String timestamp) {
		ic.setVisibility(View.VISIBLE);

		if (picture != null) {
			String baseUrl = getScheduleBaseUrl();
			
			if( baseUrl != null && baseUrl.length() > 0 )
				loadRemoteImage(source, ic, baseUrl, picture, timestamp);
			else
				showFileImage(ic, picture);
		}
	}

	/**
	 * Fetches the picture's file name from baseUrl as a file and hands it to LogoFileTarget along
	 * with the view and local file.
	 */
	protected void loadRemoteImage(View source, ImageView ic, String baseUrl,
			File picture, String timestamp) {
		
			RequestBuilder<File> request = Glide.with(this).asFile();
			request.load(buildImageUrl(picture.getName(), baseUrl, timestamp));
			request.into(new LogoFileTarget(this, ic, source, picture));
	}

	/**
	 * Adds a missing slash and appends the timestamp as a "ts" query parameter. Example:
	 * "logo.png", "/img", "123" gives "/img/logo.png?ts=123"; an empty timestamp adds nothing.
	 */
	protected String buildImageUrl(String filename, String baseUrl, String timestamp) {
		if ( !baseUrl.endsWith("/") )
			baseUrl += "/";
		
		return baseUrl + filename
				+  (!TextUtils.isEmpty(timestamp) ? "?ts=" + timestamp : "");
	}

	/**
	 * Writes scroll only for a NestedScrollView root and lastFilePath only when non-empty. The
	 * group map and themes flag are always written, which onCreateView reads back.
	 */
	@Override
	public void onSaveInstanceState(Bundle bundle) {
		
		super.onSaveInstanceState(bundle);
		
		if ( this.getView() instanceof NestedScrollView) {
			int sv= ((NestedScrollView)this.getView()).getScrollY();
			
			bundle.putInt(scrollKey, sv);
		}
		
		if ( !TextUtils.isEmpty(lastFilePath))
			bundle.putString(lastFileKey, lastFilePath);
				
		bundle.putSerializable(merchgroupKey, expandedGroups);
		
		bundle.putBoolean(themesKey, themesExpanded);
	}

	/**
	 * Decodes with the small-image upscaling of decodeScaledBitmap; a failed decode still applies
	 * the layout.
	 */
	void showFileImage(ImageView image, File picture) {
		Bitmap bitmap = decodeScaledBitmap(picture);
		
		showBitmap(image, bitmap);
	}
	
	/**
	 * A null bitmap keeps the current image, but the layout params are replaced either way. The 15
	 * px side margins are raw pixels, not dp.
	 */
	void showBitmap(ImageView image, Bitmap bitmap) {
		if ( bitmap != null )
			image.setImageBitmap(bitmap); 
		   
		  LinearLayout.LayoutParams params = 
				  new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

			params.setMargins(15, 0, 15, 0);

		image.setLayoutParams(params);
		
		
		
	}

	/**
	 * Shows the view in every case; a null picture leaves whatever image it already had.
	 */
	protected void showImageOrHide(ImageView ic, File picture) {
		
		 ic.setVisibility(View.VISIBLE);
		   
		if ( picture != null ) {
			
			showFileImage(ic, picture);
			
		}
	}
	
	/**
	 * A favorable entity gets its favorite icon and the listener. Otherwise icons and listener are
	 * removed and clickable is cleared explicitly, because removing the listener alone does not
	 * clear it. setFavoriteState reads that flag.
	 */
	protected void setupFavoriteButton(String label, BaseEntity2 entity, OnClickListener onClickListener) {
		actionButton.setText(label);

		if ( entity.isFavorable() ) {
			DateUtils.setButtonDrawables(actionButton, DateUtils.getFavoriteIcon(entity, entity.getFavoriteState()), 0, 0, 0);
			
			actionButton.setOnClickListener(onClickListener);
		} else {
			actionButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			
			// remove click handler
			actionButton.setOnClickListener(null);
			actionButton.setClickable(false);
			
		}
	}

	/**
	 * Legacy twin of setupFavoriteButton for BaseItem, using the legacy favorite icon lookup.
	 */
	@Deprecated
	protected void setupFavoriteButtonLegacy(final String label, final BaseItem entity, 
			OnClickListener onClickListener) {
		
		actionButton.setText(label);

		if ( entity.isFavorable() ) {
			DateUtils.setButtonDrawables(actionButton, DateUtils.getLegacyFavoriteIcon(entity, entity.getFavoriteState()), 0, 0, 0);
			
			actionButton.setOnClickListener(onClickListener);
		} else {
			actionButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			
			// remove click handler
			actionButton.setOnClickListener(null);
			actionButton.setClickable(false);
		}
	}


	/**
	 * Updates the icon only while the button is clickable, that is, for favorable entities;
	 * otherwise it just logs a warning.
	 */
	protected void setFavoriteState(BaseEntity2 entity, Integer fav) {
		if ( this.actionButton.isClickable() )
			DateUtils.setButtonDrawables(this.actionButton, DateUtils.getFavoriteIcon(entity, fav),
					0, 0, 0);
		else
			AppLogger.logWarning("setting fav status on non-favorable entity");
	}
	
	/**
	 * Legacy twin of setFavoriteState using the legacy favorite icon.
	 */
	@Deprecated
	protected void setFavoriteStateLegacy(BaseItem entity, Integer fav) {
		if ( this.actionButton.isClickable() )
			DateUtils.setButtonDrawables(this.actionButton, DateUtils.getLegacyFavoriteIcon(entity, fav),
					0, 0, 0);
		else
			AppLogger.logWarning("setting fav status on non-favorable entity");
	}
	
	/**
	 * Empty content leaves the view untouched. Content without "<body" is wrapped in a margin-free
	 * body with the font style. The WebView client is created after loading with the current
	 * scroll of the NestedScrollView root, which getView must be.
	 */
	protected void loadHtmlContent(String content, int webViewId) {
		if ( !TextUtils.isEmpty(content) ) { 
			
			getView().findViewById(webViewId)
				.setVisibility(View.VISIBLE);

			String fmt = "<body style=\"margin: 0; padding: 0;\">"
					+ FontUtils.getFontStyle()
					;

			
			// For embedded players, padding-bottom 56.25% of the width gives a 16:9 box, so a
			// width of 320 gives 180, and the ratio4x3 class uses 75%. JavaScript is enabled, and
			// below API 19 hardware acceleration, plugins and a chrome client are turned on.
			if ( content.contains("\"ytplayer\"") ) {
			
				fmt += 	"<style>" +
						".embed-container { position: relative; padding-bottom: 56.25%; height: 0; overflow: hidden; width: 100%; height: auto; } " +
						".embed-container iframe { position: absolute; top: 0; left: 0; width: 100%; height: 100%;} " +
						".embed-container.ratio4x3 { padding-bottom: 75%; }" +
						"</style>";
				
				if ( android.os.Build.VERSION.SDK_INT < 19 ) {
					Window window = getActivity().getWindow();
					window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
				}
				
				webView.getSettings().setJavaScriptEnabled(true); 
				
				if ( android.os.Build.VERSION.SDK_INT < 19 ) {
					webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
					webView.getSettings().setPluginState(WebSettings.PluginState.ON);
					webView.setWebChromeClient(new WebChromeClient() );
				}
			}
			
			if ( !content.contains("<body") )
				content = fmt + content
					+ "</body>";
			
			
			htmlLoaded = true;

				
			webView.loadDataWithBaseURL(getBaseUrl(), 
					content, "text/html", "UTF-8", null);
			
			highlightSearchTerm(webView);
			
			final NestedScrollView containingView = 
					(NestedScrollView) getView();
			
			final int currentScroll = containingView.getScrollY();
			
			WebViewClient client = new InfoWebViewClient(this, currentScroll, containingView);
			

			webView.setWebViewClient(client);
		}
	}
	

	/**
	 * Escapes backslashes first, so the backslashes added for quotes and line breaks are not
	 * doubled again. Example: it's becomes it\'s. The highlight script resource is then followed
	 * by a call to searchhi.process, run with JavaScript enabled.
	 */
	protected void highlightSearchTerm(WebView view) {
		
		if ( !TextUtils.isEmpty(searchTerm) ) {
		
			// escape the term for use inside a single-quoted script string
			String escaped = searchTerm.replace("\\", "\\\\").replace("'", "\\'")
					.replace("\n", "\\n").replace("\r", "\\r");
			
			String cha = 
					getString(R.string.search_hightlight_script) +
					" searchhi.process('" + escaped + "');"; 
					
			String js = "javascript: " + cha;
			
			view.getSettings().setJavaScriptEnabled(true);

			view.loadUrl(js);
		}
	}

	/**
	 * Does nothing for a null or empty list. Otherwise it clears the container and adds a header
	 * at the first occurrence of each section key, even if keys are not grouped. Each speaker then
	 * gets a row with name, position, company and picture.
	 */
	protected void populateSpeakerList(LayoutInflater inflater, View v, int container, 
			List<Person> speakers) {
		
		if (speakers != null && !speakers.isEmpty()) {

			LinearLayout layout = (LinearLayout) v.findViewById(container);
			
			layout.removeAllViews();
			
			layout.setVisibility(View.VISIBLE);
					
			final ArrayList<String> sections = new ArrayList<String>();
			
			for (int i = 0; i < speakers.size(); i++) {
				Person speaker = speakers.get(i);
				
				if ( sections.isEmpty() || !sections.contains(speaker.getSectionKey())) {
					sections.add(speaker.getSectionKey());

					final int dp2 = Math.round(TypedValue.applyDimension
							(TypedValue.COMPLEX_UNIT_DIP, 2, EyeGuideCFApp.getInstance().getDisplayMetrics()));

					View sectionTop = new View(v.getContext());
					View sectionBottom = new View(v.getContext());
					TextView sectionTextView = new TextView(v.getContext());
					
					LinearLayout.LayoutParams txtv 
						= new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 
																LayoutParams.WRAP_CONTENT);
					
					int dp16 = (int) (16 * getResources().getDisplayMetrics().density);
					
					txtv.setMargins(dp16, 0, 0, 0);
					sectionTextView.setLayoutParams(txtv);
					
					LinearLayout.LayoutParams vw = 
							new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dp2);

					sectionTop.setLayoutParams(vw);
					sectionBottom.setLayoutParams(vw);
					sectionTop.setBackgroundColor(getResources().getColor(R.color.primary_color));
					sectionBottom.setBackgroundColor(getResources().getColor(R.color.primary_color));
					sectionTextView.setTextColor(getResources().getColor(R.color.primary_color));
					sectionTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
					
					sectionTextView.setTypeface(null, Typeface.BOLD);
					
					// The header shows the section title when the next speaker shares the key,
					// otherwise the key itself. Example: keys A, A, B give the title for A and the
					// plain key for B.
					if ( speakers.size() > i + 1 && speakers.get(i + 1).getSectionKey().equals(speaker.getSectionKey()) )
						sectionTextView.setText(speaker.getSectionTitle());	
					else
						sectionTextView.setText(speaker.getSectionKey());
					
					layout.addView(sectionTextView);
				}
				
				DetailItemView view = new DetailItemView(inflater, layout, getResources());
				view.setSubtitles
					(speaker.getFullName(), speaker.getPosition(), speaker.getCompanyName());
				
				String file = speaker.getImageName();

				File peopleImage = StorageManager.INSTANCE
						.getPersonDir(file);

				// Falls back to the default person drawable when no image file is resolved.
				if ( peopleImage != null)
					view.setLeftImageFile(peopleImage);
				else
					view.setLeftImageResource(R.drawable.person);
				
				
				View section = view.getView();
				
				section.setOnClickListener(new WebLinkClickListener(this, speaker));
				
				layout.addView(section);
			}
		}
	}

	/**
	 * Default of null makes loadThumbnail decode local files.
	 */
	protected String getScheduleBaseUrl() {
		return null;
	}

	/**
	 * Menu resource whose items populateMenu and updatePagingMenu adjust.
	 */
	@Override
	public int getContentId() {
		return R.menu.menu_detail_fragment;
	}

	/**
	 * Detail screens never request the splash.
	 */
	@Override
	public boolean allowsSplash() {
		return false;
	}
	
	/**
	 * Default map hint is null.
	 */
	protected String getMapHint() {
		return null;
	}
	
	
}
