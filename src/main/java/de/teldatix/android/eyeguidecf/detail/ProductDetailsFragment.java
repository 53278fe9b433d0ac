/*
 * Shows the details of one product or vehicle, chosen by the host of the fragment's URI.
 * createContentView resolves the item from the URI id, binds the layout's views to fields of the
 * base panel and posts detailRunnable to the current thread's message queue. doPreload fetches
 * categories, merchandise groups and extra resources, and preload fills the picture, website and
 * company buttons, info HTML, captions, thumbnails and lists from them, so doPreload must run
 * first for the lists to appear. Most methods branch on whether the item is a Vehicle to pick
 * image storage, image URLs and loaders.
 */
package de.teldatix.android.eyeguidecf.detail;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import de.teldatix.android.eyeguidecf.AppLogger;
import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.StorageManager;
import de.teldatix.android.eyeguidecf.data.loader.DetailLoaders;
import de.teldatix.android.eyeguidecf.catalog.FeatureFlags;
import de.teldatix.android.eyeguidecf.core.data.model.content.ContentNode;
import de.teldatix.android.eyeguidecf.core.data.model.firm.Firm;
import de.teldatix.android.eyeguidecf.model.db.entity.product.Product;
import de.teldatix.android.eyeguidecf.g.d.b.vehicle.Vehicle;
import de.teldatix.android.eyeguidecf.ewes.R;
import de.teldatix.android.eyeguidecf.util.AnalyticsTracker;
import de.teldatix.android.eyeguidecf.util.DateUtils;
import de.teldatix.android.eyeguidecf.util.FragmentRouter;
import de.teldatix.android.eyeguidecf.util.UriFactory;
import de.teldatix.android.eyeguidecf.views.EyeGuideCFGallery;
import de.teldatix.android.eyeguidecf.views.gallery.ImageOpenListener;

import java.io.File;
import java.util.List;

public class ProductDetailsFragment extends AbstractImageCaptionPanel implements View.OnClickListener {

    /**
     * Starts as an empty string so that a missing URI id fails the emptiness check in
     * createContentView.
     */
    private String exhibitorId;
    /**
     * Null means not fetched yet; doPreload only fetches while the field is still null.
     */
    private List<ContentNode> merchandiseGroups;
    private List<ContentNode> categories;
    /**
     * Assigned in createContentView; every later method dereferences it without a null check.
     */
    Product exhibitor = null;

    private Button webButton = null;
    private Button companyButton = null;

    ImageView productPicture = null;

    public ProductDetailsFragment() {
        exhibitorId = "";
    }

    /**
     * Vehicles and products use separate local storage folders; a null folder leaves the picture
     * view untouched.
     */
    final void showLocalPicture() {
        final File dir;
        if (exhibitor instanceof Vehicle) {
            dir = StorageManager.INSTANCE.getVehicleDir(exhibitor.getPictureName());
        } else {
            dir = StorageManager.INSTANCE.getProductDir(exhibitor.getPictureName());
        }
        if (dir != null) {
            super.showFileImage(productPicture, dir);
        }
    }

    /**
     * Nothing is loaded without a picture name; a non-empty remote base URL triggers a download,
     * otherwise the local copy is shown.
     */
    private void loadPicture() {
        if (!TextUtils.isEmpty(exhibitor.getPictureName())) {
            String picDir = getCacheFolder();
            if (picDir != null && !picDir.isEmpty()) {
                downloadPicture(picDir);
            } else {
                showLocalPicture();
            }
        }
    }

    private void downloadPicture(final String picDir) {
        // The base URL and picture name are joined with no separator added, so the base must
        // already end with one.
        Glide.with(getContext()).asBitmap()
                .load(picDir+exhibitor.getPictureName())
                .into(new ImageBitmapTarget(this));
    }

    @Override
    protected void preload() {
        loadPicture();

        setupFavoriteButtonLegacy(exhibitor.getTitle(), exhibitor,
                new TitleClickListener(this));

        // website button
        final String websiteUrl = exhibitor.getWebsite();

        // setup and visibility of the website button
        if (!TextUtils.isEmpty(websiteUrl)) {
            // Clicks on this button reach onClick, which opens the same website URL.
            webButton.setVisibility(View.VISIBLE);
            webButton.setText(websiteUrl);
            webButton.setOnClickListener(this);
        } else {
            webButton.setVisibility(View.GONE);
        }

        // setup the company button
        final Firm company = FeatureFlags.INSTANCE.getCompany(exhibitor.getCompanyId());

        // A company id that resolves to no company hides the button entirely.
        if (company == null) {
            companyButton.setVisibility(View.GONE);
        } else {
            companyButton.setVisibility(View.VISIBLE);

            if (!TextUtils.isEmpty(company.getTitle())) {
                companyButton.setText(company.getTitle());
            } else {
                // A company without a title still gets a generic label so the button is never
                // blank.
                companyButton.setText(getString(R.string.company_text));
            }

            companyButton.setOnClickListener(new OfferClickListener(this, company));
        }

        // Captions are populated in HTML mode only when the item has info HTML to load into the
        // info container.
        if (!TextUtils.isEmpty(exhibitor.getInfoHtml())) {
            populateCaptions(true);
            loadHtmlContent(exhibitor.getInfoHtml(), R.id.product_details_info_container);
        } else {
            populateCaptions(false);
        }

        populateThumbnails(layoutInflater);

        // set categories
        if (categories != null && !categories.isEmpty()) {
            populateCategories(R.id.product_details_themes_container, categories);
        }

        if (merchandiseGroups != null && !merchandiseGroups.isEmpty()) {
            populateThemes(merchandiseGroups,
                    R.id.product_details_merchandise_groups_container,
                    exhibitor, null);
        }

    }

    @Override
    protected void doPreload() throws Exception {
        super.doPreload();
        // Each list is gated by its own main-config flag, and the null check keeps a repeated
        // preload from fetching it again.
        if (EyeGuideCFApp.getInstance().getMainConfig().getBoolean("categoryListEnabled") && categories == null) {
            categories = FeatureFlags.INSTANCE.getCategories(exhibitor.getId());
        }

        if (EyeGuideCFApp.getInstance().getMainConfig().getBoolean("merchandiseListEnabled") && merchandiseGroups == null) {
            if (exhibitor instanceof Vehicle) {
                merchandiseGroups = FeatureFlags.INSTANCE.getVehicleMerchandiseGroups((Vehicle) exhibitor);
            } else {
                merchandiseGroups = FeatureFlags.INSTANCE.getMerchandiseGroups(exhibitor);
            }
        }

        // Extra resources are fetched only when external resources are available: themes for
        // vehicles, brands for products, both keyed by the URI id.
        if (EyeGuideCFApp.getInstance().isExternalResourcesAvailable()) {
            if (exhibitor instanceof Vehicle) {
                this.resources = DetailLoaders.loadThemes(exhibitorId);
            } else {
                this.resources = DetailLoaders.loadBrands(exhibitorId);
            }
        }
    }

    @Override
    protected String getFileName() {
        // For item number 42 this gives "dbp_42_" followed by the compact current timestamp and
        // ".jpg".
        return "dbp_" + exhibitor.getNumber() + "_" + DateUtils.currentCompactTimestamp() + ".jpg";
    }

    @Override
    String[] openTempFile() {
        // Extra resources are one pipe-separated string: "a|b" yields ["a", "b"], trailing empty
        // entries are dropped by split, and null or empty yields null.
        if (exhibitor.getExtraResources() == null || exhibitor.getExtraResources().length() <= 0) return null;

        return exhibitor.getExtraResources().split("\\|");
    }

    @Override
    String[] getImageUrls() {
        // Image URLs use the same pipe-separated format and null result as the extra resources.
        if (exhibitor.getImages() == null || exhibitor.getImages().length() <= 0) return null;
        return exhibitor.getImages().split("\\|");
    }

    @Override
    protected String getCacheFolder() {
        // Returns the remote image base URL for the item type; an empty value makes loadPicture
        // fall back to local files.
        if (exhibitor instanceof Vehicle)
            return EyeGuideCFApp.getInstance().getVehicleImageUrl();
        return EyeGuideCFApp.getInstance().getProductImageUrl();
    }

    @Override
    String[] getCaptions() {
        // Captions are split on pipes like the image URLs, presumably pairing by position; null or
        // empty gives null.
        return exhibitor.getImageCaptions() != null && exhibitor.getImageCaptions().length() > 0 ? exhibitor.getImageCaptions().split("\\|") : null;
    }

    @Override
    File getImageFile(final String imageUrl) {
        // Maps an image name to a file in the vehicle or product storage folder, matching the item
        // type.
        if (exhibitor instanceof Vehicle)
            return StorageManager.INSTANCE.getVehicleDir(imageUrl);
        return StorageManager.INSTANCE.getProductDir(imageUrl);
    }

    // refresh the product media
    @Override
    public void onStart() {
        // Company thumbnail and details are loaded again on every start, not only when the view is
        // created.
        super.onStart();

        loadCompanyThumbnail(exhibitor);
        loadCompanyDetails(exhibitor);
    }

    @Override
    public void onClick(final View v) {
        // Only the website button is handled; the company button has its own listener.
        if (v.equals(webButton)) {
            openUrl(exhibitor.getWebsite());
        }
    }

    @Override
    protected View createContentView(final LayoutInflater inflater, ViewGroup container, Bundle b) throws Exception {
        // The layout is inflated unattached; the returned view becomes the fragment's root.
        rootView = inflater.inflate(R.layout.fragment_products_details, container,
                false);

        this.layoutInflater = inflater;

        captionsEnabled = true;

        // With no URI the id stays empty and the exception below is thrown, so uri is never null
        // by the time getHost is called.
        if (uri != null) {
            exhibitorId = FragmentRouter.getIdParam(uri);
            searchTerm = uri.getQueryParameter("q");
        }

        if (TextUtils.isEmpty(exhibitorId)) {
            throw new Exception("Missing exhibitor id");
        }

        final String host = uri.getHost();

        // Only the vehicles host selects a vehicle; any other host is looked up as a product.
        if (EyeGuideCFApp.getInstance().vehiclesHost.equals(host)) {
            exhibitor = FeatureFlags.INSTANCE.getVehicle(exhibitorId);
        } else {
            exhibitor = FeatureFlags.INSTANCE.getProduct(exhibitorId);
        }

        // The same item also serves as the company entry used by the base panel's company helpers.
        companyEntry = exhibitor;

        // An analytics failure is logged and does not stop the view from being built.
        try {
            AnalyticsTracker.getInstance().trackItemViewLegacy(exhibitor);
        }
        catch (Exception e){
            AppLogger.logException(e);
        }

        // setup stand link
        final TableLayout standContainer = (TableLayout) rootView.findViewById(R.id.product_details_stand_container);
        populateStandLinksLegacy(standContainer, exhibitor, inflater);

        // web button
        webButton = (Button) rootView.findViewById(R.id.product_details_webbt);
        // Kept hidden until preload knows whether a website exists.
        webButton.setVisibility(View.GONE);
        // company button
        companyButton = (Button) rootView.findViewById(R.id.product_details_companybt);

        webView = (WebView) rootView.findViewById(R.id.product_details_productinfo);

        productPicture = (ImageView) rootView.findViewById(R.id.product_details_productpicture_iv);

        thumbnailContainer = (ViewGroup) rootView.findViewById(R.id.product_details_extres_container);
        secondaryLayout = (LinearLayout) rootView.findViewById(R.id.product_logo_container);
        primaryLayout = (LinearLayout) rootView.findViewById(R.id.product_logo_container_first);

        actionButton = (Button)rootView.findViewById(R.id.product_details_title);
        // The title button doubles as the title view, so both fields refer to one widget.
        titleView = actionButton;

        titleText = (TextView) rootView.findViewById(R.id.notes_view);
        contentContainer = (LinearLayout)rootView.findViewById(R.id.notes_container);

        buttonContainer = (LinearLayout)rootView.findViewById(R.id.picture_notes_container);
        gallery = (EyeGuideCFGallery)rootView.findViewById(R.id.picture_notes_gallery);
        gallery.setLongClickable(true);
        gallery.setOnItemClickListener(new ImageOpenListener());
        gallery.setOnDataChangedListener(new GalleryVisibilityListener2(this));

        loadCompanyThumbnail(exhibitor);

        loadCompanyDetails(exhibitor);

        // A no-argument Handler uses the current thread's looper, so detailRunnable runs only
        // after this method has returned the root view.
        Handler handler = new Handler();
        handler.post(detailRunnable);
        return rootView;
    }

    @Override
    public boolean onMenuItemSelected(final MenuItem item) {
        if(item.getItemId() == R.id.default_menu_add_note) {
            // The add-note item opens an item-type URI built from the id and the host that matches
            // the item's type.
            listener.openUri(UriFactory.itemTypeUri(exhibitor.getId(),
                    exhibitor instanceof Vehicle ?
                    EyeGuideCFApp.getInstance().vehiclesHost
                    : EyeGuideCFApp.getInstance().productsHost));
            return true;
        } else if (item.getItemId() == R.id.default_menu_share){
            shareCompany(exhibitor);
            return true;
        }
        else {
            // Unhandled menu items fall through to the base class.
            return super.onMenuItemSelected(item);
        }
    }

    @Override
    protected boolean needsPreload() {
        // Always true, so this fragment always takes the preload path.
        return true;
    }

    @Override
    protected boolean isLoadingRequired() {
        return true;
    }

}
