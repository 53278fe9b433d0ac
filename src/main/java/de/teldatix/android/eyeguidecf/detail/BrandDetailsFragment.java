/*
 * Builds the detail page for one brand. createContentView inflates the layout, binds the view
 * fields of the base fragment, looks the brand up from the id in the fragment URI, records the
 * view for analytics and posts detailRunnable. preload then fills the logo, favourite button,
 * gallery, description HTML, contact buttons and parent company row. preload reads brand, so it
 * depends on createContentView having run first. onClick tells the buttons apart by comparing the
 * clicked view with the button references preload stored.
 */
package de.teldatix.android.eyeguidecf.detail;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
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
import android.widget.TextView;

import de.teldatix.android.eyeguidecf.AppLogger;
import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.StorageManager;
import de.teldatix.android.eyeguidecf.catalog.FeatureFlags;
import de.teldatix.android.eyeguidecf.brands.Brand;
import de.teldatix.android.eyeguidecf.core.data.model.firm.Firm;
import de.teldatix.android.eyeguidecf.ewes.R;
import de.teldatix.android.eyeguidecf.util.AdDisplayHelper;
import de.teldatix.android.eyeguidecf.util.AnalyticsTracker;
import de.teldatix.android.eyeguidecf.util.DateUtils;
import de.teldatix.android.eyeguidecf.util.FragmentRouter;
import de.teldatix.android.eyeguidecf.util.UriFactory;
import de.teldatix.android.eyeguidecf.views.EyeGuideCFGallery;
import de.teldatix.android.eyeguidecf.views.gallery.ImageOpenListener;

import java.io.File;

public class BrandDetailsFragment extends BaseDetailFragment implements View.OnClickListener {
    Brand brand;
    private ImageView logoView;
    private Button webButton;
    private Button emailButton;
    private Button addressButton;
    private Button saveButton;
    private Button faxButton;
    private Button mobileButton;
    private Button phoneButton;


    /**
     * A logo named placeholder.png is never looked up; for any other name the file is resolved in
     * the brand directory and handed to showImageOrHide only when that lookup returns a file.
     */
    private void loadLogo() {
        if ("placeholder.png".equals(brand.getLogo())) {
            return;
        }

        File logoFile = StorageManager.INSTANCE.getBrandDir(brand.getLogo());
        if (logoFile != null) {
            super.showImageOrHide(logoView, logoFile);
        }
    }

    @Override
    protected String getSplashId() {
        String splashId = super.getSplashId();
        // The brand name is used only when the base class yields an empty or null splash id and
        // the brand has been loaded; otherwise the base value passes through unchanged, possibly
        // null.
        if (brand != null) {
            if (TextUtils.isEmpty(splashId))
                splashId = brand.getName();
        }

        return splashId;
    }

    @Override
    protected void preload() {
        loadLogo();
        setupFavoriteButton(brand.getTitle(), brand, this);

        gallery.setLongClickable(true);
        gallery.setOnItemClickListener(new ImageOpenListener());
        
        // EmptyViewUpdater toggles the picture notes container whenever the gallery's data
        // changes.
        gallery.setOnDataChangedListener(new EmptyViewUpdater(this));

        loadCompanyThumbnail(brand);
        loadCompanyDetails(brand);
        loadHtmlContent(brand.getDescription(), R.id.brand_details_info_container);
        
        // Each setupButton result is kept in a field because onClick identifies the tapped button
        // by comparing the view against these references.
        webButton = setupButton(brand.getWebUrl(), R.id.brand_details_webbt, this);
        emailButton = setupButton(brand.getEmail(), R.id.brand_details_emailbt, this);
        addressButton = setupButton(brand.getAddress(), R.id.brand_details_addressbt, this);

        // A brand that is not savable passes a null label for the export button.
        String saveLabel = brand.isSavable() ? getString(R.string.save_details_text) : null;
        
        saveButton = setupButton(saveLabel, R.id.brand_details_export, this);
        
        phoneButton = setupButton(brand.getPhone(), R.id.brand_details_phonebt, this);
        mobileButton = setupButton(brand.getMobile(), R.id.brand_details_mobilebt, this);
        faxButton = setupButton(brand.getFax(), R.id.brand_details_faxbt, this);

        // The company row is filled only for a brand with a non-empty firm id; its logo appears
        // only when both the logo file and a cached bitmap for it are found, otherwise the logo
        // view keeps its layout state.
        if (!TextUtils.isEmpty(brand.getFirmaId())) {
            LinearLayout companyContainer = (LinearLayout) rootView.findViewById(R.id.brand_details_companies_container);
            companyContainer.setVisibility(View.VISIBLE);

            Firm company = FeatureFlags.INSTANCE.getCompany(brand.getFirmaId());

            TextView title = (TextView) rootView.findViewById(R.id.brand_details_company_title);
            title.setText(company.getTitle());

            File file = StorageManager.INSTANCE.getLogosDir(company.getLogoFileName());

            if (file != null) {
                Bitmap bitmap = EyeGuideCFApp.getInstance().getImageCache().getBitmap(file);

                if (bitmap != null) {
                    BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
                    ImageView imageView = (ImageView) rootView.findViewById(R.id.brand_details_company_logo);
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setImageDrawable(drawable);
                }
            }

            companyContainer.setOnClickListener(new CompanyClickListener(this));
        }
    }

    @Override
    protected String getFileName() {
        // Names the exported image file; e.g. brand key 42 gives dbm_42_ followed by the compact
        // timestamp and .jpg.
        String timeStamp = DateUtils.currentCompactTimestamp();

        StringBuilder sb = new StringBuilder();
        sb.append("dbm").append("_").append(brand.getKey()).append("_").append(timeStamp).append(".jpg");
        return sb.toString();
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_brand_details, container, false);

        webView = (WebView) rootView.findViewById(R.id.brand_details_companyinfo);
        logoView = (ImageView) rootView.findViewById(R.id.brand_details_logo_iv);

        actionButton = (Button) rootView.findViewById(R.id.brand_details_title);
        // The title button is also the action button; onClick compares against it to toggle the
        // brand's favourite state.
        titleView = actionButton;

        titleText = (TextView) rootView.findViewById(R.id.notes_view);
        contentContainer = (LinearLayout) rootView.findViewById(R.id.notes_container);
        gallery = (EyeGuideCFGallery) rootView.findViewById(R.id.picture_notes_gallery);
        buttonContainer = (LinearLayout) rootView.findViewById(R.id.picture_notes_container);

        // The brand id comes from the fragment URI and the optional search term from its q query
        // parameter.
        String brandId = FragmentRouter.getIdParam(uri);
        searchTerm = uri.getQueryParameter("q");

        brand = FeatureFlags.INSTANCE.getBrand (brandId);

        applyTitleFromUri(uri);
        // The base class receives the brand through companyEntry.
        companyEntry = brand;

        // Tracking is skipped when noTracking is set, and any exception from it is only logged, so
        // the page still gets built.
        if (!noTracking) {
            try {
            	AnalyticsTracker.getInstance().trackItemViewLegacy(brand);
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }

        logoView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        // detailRunnable is posted to the current thread's looper, so it runs only after this
        // method has returned the root view.
        new Handler().post(detailRunnable);

        return rootView;
    }

    @Override
    public boolean onMenuItemSelected(MenuItem item) {
        // Add note opens an item-type URI built from the brand id and the app's brand host; share
        // hands the brand to shareCompany; any other item goes to the base class.
        if (item.getItemId() == R.id.default_menu_add_note) {
            listener.openUri(UriFactory.itemTypeUri(brand.getId(), EyeGuideCFApp.getInstance().brandHost));
            return true;
        } else if (item.getItemId() == R.id.default_menu_share) {
            shareCompany(brand);
            return true;
        }

        return super.onMenuItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // intent stays null for the favourite toggle and for unmatched views, and
        // startActivitySafely is still reached in those cases; web and address taps return early
        // and never reach it.
        Intent intent = null;

        if (v.equals(actionButton)) {
            // The value returned by toggleFavorite is passed to setFavoriteState, and the listener
            // is then asked to reload the menu.
            setFavoriteState(brand, brand.toggleFavorite());
            listener.reloadMenu();
        } else {
            if (v.equals(webButton)) {
                openUrl(brand.getWebUrl());
                return;
            } else if (v.equals(emailButton)) {
                intent = createMailIntent(brand.getEmail());
            } else if (v.equals(addressButton)) {
                confirmOpenMaps(brand.getAddress());
                return;
            } else if (v.equals(phoneButton)) {
                intent = createDialIntent(brand.getPhone());
            } else if (v.equals(mobileButton)) {
                intent = createDialIntent(brand.getMobile());
            } else if (v.equals(faxButton)) {
                intent = createFaxIntent(brand.getFax());
            } else if (v.equals(saveButton)) {
                intent = AdDisplayHelper.createContactIntent(brand);
            }
        }

        startActivitySafely(intent);
    }

    @Override
    protected boolean needsPreload() {
        return true;
    }

    @Override
    protected boolean isLoadingRequired() {
        return true;
    }

    /**
     * needsPreload and isLoadingRequired both return true, while doPreload stays empty because the
     * brand is already looked up in createContentView.
     */
    @Override
    protected void doPreload() {
    }
}
