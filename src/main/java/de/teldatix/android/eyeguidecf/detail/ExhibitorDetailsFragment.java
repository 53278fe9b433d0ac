/*
 * Shows the full detail screen for one exhibitor, resolved from the fragment's URI, together with
 * its map position, contact buttons, linked exhibitors and collapsible lists of brands, licenses,
 * jobs, products and vehicles. onCreateView restores the saved expand states first.
 * createContentView then inflates the layout and calls initViews, which looks up the exhibitor and
 * binds the views. doPreload fills the data lists and builds product and vehicle sections into
 * pendingSections, and preload then turns those lists into views and attaches the pending
 * sections. The expand flags and the sectionStates map are shared between the collapse listeners,
 * addSection and onSaveInstanceState, and MapView lifecycle calls are forwarded from the fragment
 * callbacks.
 */
package de.teldatix.android.eyeguidecf.detail;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import de.teldatix.android.eyeguidecf.AppLogger;
import de.teldatix.android.eyeguidecf.AppSettings;
import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.StorageManager;
import de.teldatix.android.eyeguidecf.catalog.FeatureFlags;
import de.teldatix.android.eyeguidecf.brands.Brand;
import de.teldatix.android.eyeguidecf.core.data.model.content.ContentNode;
import de.teldatix.android.eyeguidecf.core.data.model.firm.Firm;
import de.teldatix.android.eyeguidecf.data.loader.DetailLoaders;
import de.teldatix.android.eyeguidecf.core.data.model.base.ContentKind;
import de.teldatix.android.eyeguidecf.core.data.model.base.Item;
import de.teldatix.android.eyeguidecf.core.data.model.firm.LinkedExhibitorQuery;
import de.teldatix.android.eyeguidecf.jobs.Job;
import de.teldatix.android.eyeguidecf.core.data.model.license.LicenseEntry;
import de.teldatix.android.eyeguidecf.data.content.loader.license.LicenseQuery;
import de.teldatix.android.eyeguidecf.data.loader.entity.person.Person;
import de.teldatix.android.eyeguidecf.model.db.entity.product.Product;
import de.teldatix.android.eyeguidecf.model.db.entity.product.ProductQuery;
import de.teldatix.android.eyeguidecf.data.db.content.talks.Talk;
import de.teldatix.android.eyeguidecf.g.d.b.vehicle.Vehicle;
import de.teldatix.android.eyeguidecf.g.d.b.vehicle.VehicleSearchQuery;
import de.teldatix.android.eyeguidecf.data.db.DatabaseHelper;
import de.teldatix.android.eyeguidecf.db.ErrorListener;
import de.teldatix.android.eyeguidecf.data.list.sort.SortComparator;
import de.teldatix.android.eyeguidecf.core.list.sort.SortOrder;
import de.teldatix.android.eyeguidecf.ewes.R;
import de.teldatix.android.eyeguidecf.favsync.ExhibitorAppointmentDialog;
import de.teldatix.android.eyeguidecf.guide2015.view.listitem.VehicleHolder;
import de.teldatix.android.eyeguidecf.util.AdDisplayHelper;
import de.teldatix.android.eyeguidecf.util.AnalyticsTracker;
import de.teldatix.android.eyeguidecf.util.DateUtils;
import de.teldatix.android.eyeguidecf.util.DetailItemView;
import de.teldatix.android.eyeguidecf.util.DisplayUtils;
import de.teldatix.android.eyeguidecf.util.FragmentRouter;
import de.teldatix.android.eyeguidecf.util.PermissionUtils;
import de.teldatix.android.eyeguidecf.util.UriFactory;
import de.teldatix.android.eyeguidecf.views.AutoCollapseLinearLayout;
import de.teldatix.android.eyeguidecf.views.EyeGuideCFGallery;
import de.teldatix.android.eyeguidecf.views.gallery.ImageOpenListener;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the click listener for most of its buttons, as the callback target of the appointment
 * dialog (onFinished, onError) and as the map-ready callback for the embedded MapView.
 */
public class ExhibitorDetailsFragment extends AbstractImageCaptionPanel implements OnClickListener, ErrorListener,
        OnMapReadyCallback {

    /**
     * Bundle keys shared by restoreState and onSaveInstanceState; this one stores the whole
     * sectionStates map as a Serializable rather than a single boolean.
     */
    private static String productsExpandedKey = "productsExpanded";
    private static String brandsExpandedKey = "brandsExpanded";
    private static String themesLicenseExpandedKey = "themesLicenseExpanded";
    private static String jobListExpandedKey = "jobListExpanded";

    /**
     * Assigned in onCreateView after super returns; every lifecycle forward below dereferences it
     * without a null check, so it must exist before onStart and the later callbacks run.
     */
    MapView mapView;
    private Button pressButton;
    private Button matGroupButton;
    private Button parentButton;
    private Button webButton;
    private Button emailButton;
    private Button addressButton;
    private Button exportButton;
    private Button phoneButton;
    private Button mobileButton;
    private Button faxButton;
    private Button appointmentButton;
    // press infos linked to this exhibitor
    private Cursor pressCursor;
    private Button linkedExhibitorsButton;
    private Button mainExhibitorButton;
    private Button cameraButton;
    private ImageView logoImage;

    /**
     * These lists are filled in doPreload and may stay null when the matching feature is
     * unavailable; preload checks brands, licenses and jobs for null, while themes is always
     * assigned in doPreload and is used directly.
     */
    private List<Brand> brands;
    private List<ContentNode> themes;
    private List<Pair<ContentNode, LicenseEntry>> licenses;
    private List<Job> jobs;
    private List<Person> persons;
    /**
     * Receives one row per participating exhibitor in updateExhibitorLinks when the main exhibitor
     * has flag 8.
     */
    private LinearLayout participatingExhibitorsLayout;

    // used to persist the expanded state over multiple instantiations
    boolean brandsExpanded;
    /**
     * Applied to the license list in preload through licenseLayout.setState, and saved under
     * themesLicenseExpandedKey.
     */
    boolean themesLicenseExpanded;
    boolean jobListExpanded;

    /**
     * Null until preload fills it; createDialog case 9 reads it to build the dialog item titles,
     * so that dialog must not be created before preload has run.
     */
    List<ContentNode> merchandiseGroups;

    // product and vehicle sections are built while preloading and
    // attached to the products container in preload()
    private LinearLayout productsContainer;
    /**
     * Used only as the inflation parent for vehicle sections; the finished sections go through
     * pendingSections and end up in productsContainer.
     */
    private LinearLayout vehiclesContainer;
    /**
     * Filled by addSection during doPreload and drained into productsContainer at the end of
     * preload, which then clears it so a later preload does not attach the same views twice.
     */
    private List<LinearLayout> pendingSections = new ArrayList<LinearLayout>();

    /**
     * Maps a section title to its expanded flag; addSection reads it with a default of collapsed,
     * and CollapseStateListener is given the title so the state can be stored under it.
     */
    HashMap<String, Boolean> sectionStates = new HashMap<String, Boolean>();

    private TextView themeNameView;

    /**
     * Set in initViews from the URI id; it stays null when the id is missing or unknown, and only
     * getSplashId and getMapHint check for that, so the other methods rely on a resolved
     * exhibitor.
     */
    Firm exhibitor = null;

    /**
     * Leaves jobs untouched, so possibly null, when the app has jobs disabled; preload skips the
     * section in that case.
     */
    private void loadJobs() {
        if (!EyeGuideCFApp.getInstance().isJobsAvailable()) {
            return;
        }
        jobs = DetailLoaders.loadJobs(exhibitor.getId());
    }

    /**
     * Each pair holds a child node and its parent license entry; preload groups consecutive pairs
     * that share the same entry object under one header.
     */
    private void loadLicenses() {
        if (!EyeGuideCFApp.getInstance().isLicensesAvailable()) {
            return;
        }
        licenses = new LicenseQuery().findByCompany(exhibitor.getId());
    }

    /**
     * Chooses one of three layouts: no link at all hides both buttons, a main exhibitor shows
     * either a co-exhibitor button or an inline list of participants, and a co-exhibitor shows a
     * button naming its main exhibitor. An exhibitor that is neither main nor co keeps the buttons
     * as the layout defines them.
     */
    private void updateExhibitorLinks() {
        // The value "-1" is handled the same way as an empty linked id.
        if (TextUtils.isEmpty(exhibitor.getLinkedExhibitorId()) || "-1".equalsIgnoreCase(exhibitor.getLinkedExhibitorId())) {

            linkedExhibitorsButton.setVisibility(View.GONE);
            mainExhibitorButton.setVisibility(View.GONE);
            return;
        }

        if (exhibitor.isMainExhibitor()) {
            // has possible participating exhibitors
            if (!exhibitor.hasFlag(8)) {
                linkedExhibitorsButton.setText(getString(R.string.company_text_co_exhibitor));
                linkedExhibitorsButton.setOnClickListener(new ShareClickListener(this));
                linkedExhibitorsButton.setVisibility(View.VISIBLE);
            } else {
                // Queries every exhibitor linked to this one and adds one clickable row per
                // result, in sort order, to the participating layout.
                List<Item> exhibitors = new LinkedExhibitorQuery(exhibitor.getNumber(), exhibitor.getLinkedExhibitorId())
                        .execute(ContentKind.LIST);
                // The comparator's boolean follows the global sort setting, so numeric titles come
                // first only under S_ORDER_NUMERICS_FIRST.
                Collections.sort(exhibitors, new SortComparator(AppSettings.sortOrder == SortOrder.S_ORDER_NUMERICS_FIRST));
                for (int i = 0; i < exhibitors.size(); i++) {
                    final Item item = exhibitors.get(i);
                    DetailItemView itemView = new DetailItemView(LayoutInflater.from(getContext()), participatingExhibitorsLayout,
                            getResources(), false);

                    String[] params = { item.getTitle() };
                    itemView.setSubtitles(params);
                    itemView.getView().setOnClickListener(new ItemLinkClickListener(this, item));
                    participatingExhibitorsLayout.addView(itemView.getView());
                }
                participatingExhibitorsLayout.setVisibility(View.VISIBLE);
            }
            mainExhibitorButton.setVisibility(View.GONE);
        } else if (exhibitor.isCoExhibitor()) {
            // The click listener is attached before the lookup; if the main exhibitor cannot be
            // found both buttons are hidden and the listener has no visible effect.
            mainExhibitorButton.setOnClickListener(new OpenLinkClickListener(this));
            Firm entry = FeatureFlags.INSTANCE.findCompany(exhibitor.getLinkedExhibitorId());
            if (entry == null) {
                linkedExhibitorsButton.setVisibility(View.GONE);
                mainExhibitorButton.setVisibility(View.GONE);
                return;
            }
            // The label prefix depends on flag 8 of the main exhibitor's record, not of this
            // exhibitor, and the main exhibitor's title is appended after " : ".
            String mainExTitle = "";
            if (!entry.hasFlag(8)) {
                mainExTitle = getString(R.string.company_text_main_exhibitor) + " : " + entry.getTitle();
            } else {
                mainExTitle = getString(R.string.company_text_joint_exhibitor) + " : " + entry.getTitle();
            }
            mainExhibitorButton.setText(mainExTitle);

            linkedExhibitorsButton.setVisibility(View.GONE);
            mainExhibitorButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Splits the exhibitor's products by flag 1 into an innovations list and a products list and
     * builds a section for each. The call order puts innovations before products in
     * pendingSections and thus on screen, and an empty list yields no section because addSection
     * returns early.
     */
    private void addProducts() {
        if (!EyeGuideCFApp.getInstance().isProductsAvailable()) {
            return;
        }
        // productsContainer becomes visible once preload has attached the pending sections, so
        // this guard stops a repeated doPreload from building duplicate sections.
        if (productsContainer.getVisibility() == View.GONE) {
            List<Product> data = new ProductQuery(exhibitor.getId(), null).execute(ContentKind.LIST);
            if (data != null) {
                List<Product> innovationData = new ArrayList<Product>();
                List<Product> productData = new ArrayList<Product>();
                for (Product curProduct : data) {
                    if (curProduct.isFlagSet(1)) {
                        innovationData.add(curProduct);
                    } else {
                        productData.add(curProduct);
                    }
                }
                addSection(productsContainer, getString(R.string.innovations_text), innovationData);
                addSection(productsContainer, getString(R.string.products_text), productData);
            }

        }
    }

    /**
     * Adds one box per set bit of the exhibitor's segment mask, titled by the matching SEGMENTn
     * group, under a header taken from the SEGMENTE group; a null or zero mask shows nothing.
     */
    private void addSegments() {
        Integer segments = exhibitor.getSegments();
        if (segments != null && segments != 0) {

            // get parent config for segments
            ContentNode segmentGroupConfig = FeatureFlags.INSTANCE.findGroup("SEGMENTE");
            if (segmentGroupConfig != null) {
                LinearLayout root = (LinearLayout) rootView.findViewById(R.id.exhibitor_details_segment_container);
                root.setVisibility(View.VISIBLE);
                // A single child means only the header exists yet, so the boxes are built once
                // even if preload runs again.
                if (root.getChildCount() == 1) {
                    TextView segmentHeader = (TextView) root.getChildAt(0);
                    segmentHeader.setText(segmentGroupConfig.getTitle());
                    int i = 1;
                    int val = segments;
                    // The loop runs once per bit up to the highest set bit, and i is the 1-based
                    // bit position. For example, segments = 5 (binary 101) gives boxes for
                    // SEGMENT1 and SEGMENT3, the set bits whose groups exist.
                    while (val != 0) {

                        ContentNode group = (val & 1) != 0 ? FeatureFlags.INSTANCE.findGroup("SEGMENT" + i) : null;
                        if (group != null) {
                            DetailItemView segmentBox = new DetailItemView(layoutInflater, root, getResources());
                            String[] params = { group.getTitle() };
                            segmentBox.setSubtitles(params);
                            // The box number is the 1-based bit position, so bit 3 shows 3 even
                            // when lower bits are unset.
                            segmentBox.setNumber(0 + i);
                            segmentBox.setRightImage(null);
                            root.addView(segmentBox.getView());
                        }
                        // Shifting right drops the bit just checked; the loop ends once no higher
                        // bit is set, for example after three passes for the mask 5.
                        val = val >> 1;
                        i++;
                    }
                }
            }
        }
    }

    /**
     * Builds one vehicles section through addSection, which treats each vehicle as a Product and
     * picks its image through VehicleHolder.
     */
    private void addVehicles() {
        if (!EyeGuideCFApp.getInstance().isVehiclesAvailable()) {
            return;
        }
        // Checks productsContainer rather than vehiclesContainer because vehicle sections are also
        // attached to productsContainer in preload.
        if (productsContainer.getVisibility() == View.GONE) {
            List data = new VehicleSearchQuery(exhibitor.getId()).execute(ContentKind.LIST);
            if (data != null) {
                addSection(vehiclesContainer, getString(R.string.vehicles_text), data);
            }

        }
    }

    /**
     * Creates a one-hour calendar event starting now for this exhibitor, placed at stand label
     * plus hall name. For example, a start of 1 000 000 ms gives an end of 4 600 000 ms.
     */
    private void addToCalendar() {
        long startMillis = System.currentTimeMillis();
        long endMillis = startMillis + (60 * 60 * 1000);

        long calId = DatabaseHelper.getInstance().getCalendarId();
        // A calendar id of -1 means no calendar can be used, so only a toast is shown and no
        // intent is built.
        if (calId == -1) {
            Toast.makeText(getContext(), R.string.not_supported_feature_text, Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent = AdDisplayHelper.createCalendarIntent(exhibitor.getTitle(), exhibitor.getDescription(),
                exhibitor.getStandLabel() + " " + exhibitor.getHallName(), startMillis, endMillis, calId);
        // The calendar is registered with DatabaseHelper before the intent is launched, so
        // registration happens even if launching then fails.
        DatabaseHelper.getInstance().registerCalendar(calId + "", Talk.class, "title");
        // startActivity throws when no app can handle the intent; the failure is shown as a toast
        // and logged instead of crashing the fragment.
        try {
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(getContext(), R.string.calendar_access_failed, Toast.LENGTH_SHORT).show();
            AppLogger.logThrowable("handled exception: ", e);
        }
    }

    /**
     * Opens the exhibitor's contact URL with the #kontakt anchor, inserting the stored
     * "favsynchpass" value as an extra path segment when one exists. For a contact URL X and a
     * stored value P the opened address is X/P#kontakt. The second argument to trackedUri is the
     * same address without that segment.
     */
    private void openContactPage() {
        String contactUrl = exhibitor.getContactUrl();
        String password = EyeGuideCFApp.getInstance().getStringPref("favsynchpass");
        if (password != null) {
            contactUrl = contactUrl + "/" + password;
        }

        Uri contactUri = UriFactory.trackedUri(contactUrl + "#kontakt", exhibitor.getContactUrl() + "#kontakt", null);
        listener.openUri(contactUri);
    }

    /**
     * The thumbnail is loaded only when StorageManager returns a file for the logo name; the
     * remote logo URL is passed along with it.
     */
    private void loadLogo() {
        File logoFile = StorageManager.INSTANCE.getLogosDir(exhibitor.getLogoName());
        if (logoFile != null) {
            super.loadThumbnail(rootView.findViewById(R.id.exhibitor_details_logo_wrapper), logoImage, logoFile,
                    exhibitor.getLogoUrl());
        }
    }

    /**
     * Called from onCreateView before the views are built, so the expand flags and section map are
     * already restored when preload and addSection read them.
     */
    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }

        if (savedInstanceState.containsKey(productsExpandedKey)) {
            Serializable serializedSectionStates = savedInstanceState.getSerializable(productsExpandedKey);
            // The instanceof check keeps the default empty map when anything other than a HashMap
            // was stored under the key.
            if (serializedSectionStates != null && serializedSectionStates instanceof HashMap) {
                sectionStates = (HashMap) serializedSectionStates;
            }
        }
        if (savedInstanceState.containsKey(brandsExpandedKey)) {
            brandsExpanded = savedInstanceState.getBoolean(brandsExpandedKey);
        }
        if (savedInstanceState.containsKey(themesLicenseExpandedKey)) {
            themesLicenseExpanded = savedInstanceState.getBoolean(themesLicenseExpandedKey);
        }
        if (savedInstanceState.containsKey(jobListExpandedKey)) {
            jobListExpanded = savedInstanceState.getBoolean(jobListExpandedKey);
        }
    }

    @Override
    protected boolean needsPreload() {
        return true;
    }

    /**
     * The image key from the superclass wins; the exhibitor's own splash image is used only when
     * that key is empty and the exhibitor has been resolved.
     */
    @Override
    protected String getSplashId() {
        String imageKey = super.getSplashId();
        if (exhibitor != null && TextUtils.isEmpty(imageKey)) {
            imageKey = exhibitor.getSplashImage();
        }
        return imageKey;
    }

    /**
     * Turns the data loaded in doPreload into views, section by section, then wires the buttons
     * and gallery. Several sections build their rows only while their container is not yet visible
     * and only toggle state on later calls. The pending product and vehicle sections are attached
     * near the end, after the other sections have been populated.
     */
    @Override
    protected void preload() {
        // The map is filled later in onMapReady, which this call registers as its callback.
        mapView.getMapAsync(this);
        if (EyeGuideCFApp.getInstance().isTalksAvailable()) {
            LinearLayout container = (LinearLayout) rootView.findViewById(R.id.exhibitor_details_talks_container);
            populateSessions(container, DetailLoaders.loadTalkList(exhibitor.getId()));
        }

        if (EyeGuideCFApp.getInstance().getMainConfig().getBoolean("categoryListEnabled")) {
            // themes comes from doPreload, so preload must run after it; the categories are shown
            // only when the main config enables them.
            if (!themes.isEmpty()) {
                populateCategoriesWithToggle(R.id.exhibitor_details_themes_container, R.id.details_themes, themes);
            }
        }

        if (brands != null && !brands.isEmpty()) {
            LinearLayout brandsContainer = (LinearLayout) rootView.findViewById(R.id.exhibitor_details_brands_container);

            AutoCollapseLinearLayout brandsLayout = (AutoCollapseLinearLayout) brandsContainer.findViewById(R.id.brands);
            // The toggle listener is set on every call, while the brand rows are added only on the
            // first.
            brandsLayout.setToggleListener(new PrimaryCollapseListener(this));

            // build views if they are not yet visible
            if (brandsContainer.getVisibility() != View.VISIBLE) {
                brandsContainer.setVisibility(View.VISIBLE);
                // images are shown only if at least one brand has a real image
                boolean hasImages = false;
                // Logos equal to "placeholder.png" count as missing, so images are shown only if
                // at least one brand has another logo.
                for (int i = 0; i < brands.size(); i++) {
                    if (!"placeholder.png".equals(brands.get(i).getLogo())) {
                        // Setting i to the list size ends the scan at the first brand with a real
                        // logo.
                        i = brands.size();
                        hasImages = true;
                    }
                }
                for (int i = 0; i < brands.size(); i++) {
                    final Brand brand = brands.get(i);
                    DetailItemView brandView = new DetailItemView(layoutInflater, brandsContainer, getResources());

                    String[] params = { brand.getTitle() };
                    brandView.setSubtitles(params);
                    if (hasImages) {
                        brandView.setLeftImageFile(StorageManager.INSTANCE.getBrandDir(brand.getLogo()));
                    }
                    View view = brandView.getView();
                    view.setOnClickListener(new IdClickListener(this, brand));
                    brandsLayout.addChildToContainer(view);
                }
            }
            // The saved expand flag is applied on each call, including when the rows already
            // existed.
            brandsLayout.setState(brandsExpanded);
        }

        if (licenses != null && !licenses.isEmpty()) {
            LinearLayout licenseContainer = (LinearLayout) rootView.findViewById(R.id.exhibitor_details_licenses_container);

            AutoCollapseLinearLayout licenseLayout = (AutoCollapseLinearLayout) licenseContainer.findViewById(R.id.licenses);
            // Licenses use their own listener type, separate from the brands and jobs listeners.
            licenseLayout.setToggleListener(new SecondaryCollapseListener(this));

            if (licenseContainer.getVisibility() != View.VISIBLE) {
                licenseContainer.setVisibility(View.VISIBLE);

                ContentNode parentItem;
                LicenseEntry currentParentEntry = null, parentEntry;
                DetailItemView licenseView;
                for (int i = 0; i < licenses.size(); ++i) {
                    Pair<ContentNode, LicenseEntry> pair = licenses.get(i);
                    parentItem = pair.first;
                    parentEntry = pair.second;

                    // The last argument is true for every row except the one built for the final
                    // pair.
                    licenseView = new DetailItemView(layoutInflater, licenseContainer, getResources(), i + 1 < licenses.size());

                    // Entries are compared by reference, so only consecutive pairs holding the
                    // same entry object share a header. For entries A, A, B the result is header
                    // A, two bullet lines, a separator, header B and one bullet line.
                    if (parentEntry != currentParentEntry) {
                        if (currentParentEntry != null) {
                            // The separator is added only between groups, never before the first
                            // header.
                            licenseLayout.addChildToContainer(layoutInflater.inflate(R.layout.detail_view_list_separator, licenseContainer, false));
                        }

                        // first item of a new parent
                        String[] params = { parentEntry.getTitle() };
                        licenseView.setSubtitles(params);
                        licenseView.setLeftImageFile(StorageManager.INSTANCE.getLicenseDir(parentEntry.getImageName()));
                        licenseView.setRightImage(null);
                        final View view = licenseView.getView();

                        // Every header after the first is added as an excluded view, like the
                        // bullet lines.
                        if (currentParentEntry != null) {
                            licenseLayout.addExcludedView(view);
                        } else {
                            // the very first parent is added as a regular item
                            licenseLayout.addChildToContainer(view);
                        }
                        // The row's own separator is hidden because group boundaries use the
                        // separator view added above.
                        view.findViewById(R.id.detail_view_item_separator).setVisibility(View.GONE);

                        currentParentEntry = parentEntry;
                    }

                    // add child items to a textview
                    String officeName = parentItem.getTitle();
                    if (!TextUtils.isEmpty(officeName)) {
                        // Each child is a plain black text line prefixed with a bullet character,
                        // and children with an empty title are skipped.
                        licenseLayout.addExcludedView(createTextView(licenseContainer.getContext(), "\u2022 " + officeName, Color.BLACK));
                    }
                }
            }
            licenseLayout.setState(themesLicenseExpanded);
        }

        if (jobs != null && !jobs.isEmpty()) {
            LinearLayout container = (LinearLayout) rootView.findViewById(R.id.exhibitor_details_jobs_container);

            AutoCollapseLinearLayout jobsLayout = (AutoCollapseLinearLayout) container.findViewById(R.id.jobs);
            jobsLayout.setToggleListener(new TertiaryCollapseListener(this));

            // build views if they are not yet visible
            if (container.getVisibility() != View.VISIBLE) {
                container.setVisibility(View.VISIBLE);
                for (int i = 0; i < jobs.size(); i++) {
                    final Job job = jobs.get(i);
                    DetailItemView jobView = new DetailItemView(layoutInflater, container, getResources());

                    String[] params = { job.getTitle() };
                    jobView.setSubtitles(params);
                    jobView.setLeftImageFile(StorageManager.INSTANCE.getJobDir(job.getLogoName()));
                    View v = jobView.getView();
                    v.setOnClickListener(new ItemInfoClickListener(this, job));

                    jobsLayout.addChildToContainer(v);
                }
            }
            jobsLayout.setState(jobListExpanded);
        }

        // A single theme is shown as a subtitle only when the exhibitor's parent id is not "-1".
        // If that theme has the same title as the exhibitor, the title of the theme's parent group
        // is used instead, when such a group exists.
        if (themes.size() == 1 && !exhibitor.getParentId().equals("-1")) {
            String themeName = themes.get(0).getTitle();

            if (themeName != null && themeName.equals(exhibitor.getTitle())) {
                ContentNode group = FeatureFlags.INSTANCE.findGroup(themes.get(0).getParentKey());
                if (group != null) {
                    themeName = group.getTitle();
                }
            }
            themeNameView.setVisibility(View.VISIBLE);
            themeNameView.setText(themeName);
        }

        // label for cross-reference entries
        if (exhibitor.isCrossReference()) {
            // This runs after the theme-name block, so for cross references it replaces any theme
            // name set above.
            themeNameView.setVisibility(View.VISIBLE);
            themeNameView.setText(R.string.exhibitor_details_cross_ref);
        }

        loadLogo();

        setupFavoriteButton(exhibitor.getTitle(), exhibitor, this);

        // The listener is set in every case, but the button is made visible only when the
        // exhibitor has a parent; cross references also get a label naming that parent, or a
        // generic text when the parent is not found.
        parentButton.setOnClickListener(this);
        if (exhibitor.hasParent()) {
            parentButton.setVisibility(View.VISIBLE);
            if (exhibitor.isCrossReference()) {
                Firm parentExhibitor = FeatureFlags.INSTANCE.findCompany(exhibitor.getParentId());
                if (parentExhibitor != null) {
                    parentButton.setText(getString(R.string.cross_ref_see) + " " + parentExhibitor.getTitle());
                } else {
                    parentButton.setText(R.string.exhibitor_details_cross_ref);
                }
            }
        }

        addSegments();

        // When the config value "merchandiseListEnabled" is false, the groups are only counted and
        // a button opens them in dialog 9, using the parent's id when there is one. Otherwise, for
        // an exhibitor without a parent whose groups are not loaded yet, the groups and offer
        // groups are shown inline. In any other case nothing is built.
        if (!Boolean.valueOf(EyeGuideCFApp.getInstance().getMainConfig().getBoolean("merchandiseListEnabled"))) {

            String query = exhibitor.getId();
            if (exhibitor.hasParent()) {
                query = exhibitor.getParentId();
            }
            merchandiseGroups = FeatureFlags.INSTANCE.findGroups(query);
            if (!merchandiseGroups.isEmpty()) {
                matGroupButton.setVisibility(View.VISIBLE);
                matGroupButton.setOnClickListener(this);
            }
        } else if (!exhibitor.hasParent() && merchandiseGroups == null) {
            merchandiseGroups = FeatureFlags.INSTANCE.findGroups(exhibitor.getId());
            if (!merchandiseGroups.isEmpty()) {
                // Every group id points to this exhibitor in the map passed to populateThemes;
                // offer groups appended afterwards get no entry.
                Map<String, Firm> personMap = new HashMap<String, Firm>();
                for (ContentNode group : merchandiseGroups) {
                    personMap.put(group.getGroupId(), exhibitor);
                }

                List<ContentNode> offersMappings = FeatureFlags.INSTANCE.findOfferGroups(exhibitor);
                if (!offersMappings.isEmpty()) {
                    merchandiseGroups.addAll(offersMappings);
                }
                populateThemes(merchandiseGroups, R.id.exhibitor_details_merchandise_groups_container, exhibitor, personMap);
            } else {
                merchandiseGroups = FeatureFlags.INSTANCE.findOfferGroups(exhibitor);
                populateThemes(merchandiseGroups, R.id.exhibitor_details_merchandise_groups_container, exhibitor, null);
            }

        }
        if (EyeGuideCFApp.getInstance().isPressInfosAvailable()) {
            // The cursor stays open for the press button's clicks and is closed in onStop.
            pressCursor = FeatureFlags.INSTANCE.findPressCursor(exhibitor.getId());
            if (pressCursor.getCount() > 0) {
                pressButton.setOnClickListener(this);
                pressButton.setVisibility(View.VISIBLE);
            }
        }

        updateExhibitorLinks();

        if (!TextUtils.isEmpty(exhibitor.getProfile())) {
            Button profile = (Button) rootView.findViewById(R.id.exhibitor_details_profile);
            profile.setVisibility(View.VISIBLE);
            // The listener reads the profile URL at click time, not when it is attached.
            profile.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    openUrl(exhibitor.getProfile());
                }
            });
        }

        populateSpeakerList(layoutInflater, rootView, R.id.exhibitor_details_person_container, persons);

        // After the sections are attached the list is cleared and productsContainer becomes
        // visible, which also makes addProducts and addVehicles skip their work on a later
        // doPreload.
        if (pendingSections != null && !pendingSections.isEmpty()) {
            for (LinearLayout section : pendingSections) {
                productsContainer.addView(section);
            }
            pendingSections.clear();
            productsContainer.setVisibility(View.VISIBLE);
        }

        gallery.setLongClickable(true);
        gallery.setOnItemClickListener(new ImageOpenListener());
        // The gallery reports data changes to a listener that is given this fragment.
        gallery.setOnDataChangedListener(new GalleryEmptyStateListener(this));

        // Captions are enabled only when there is a description, which is then rendered as HTML in
        // the info container.
        if (!TextUtils.isEmpty(exhibitor.getDescription())) {
            populateCaptions(true);
            loadHtmlContent(exhibitor.getDescription(), R.id.exhibitor_details_info_container);
        } else {
            populateCaptions(false);
        }

        webButton = setupButton(exhibitor.getWebsite(), R.id.exhibitor_details_webbt, this);
        webButton.setText(getString(R.string.detail_to_website));
        emailButton = setupButton(exhibitor.getEmail(), R.id.exhibitor_details_emailbt, this);
        addressButton = setupButton(exhibitor.getAddress(), R.id.exhibitor_details_addressbt, this);
        // When the exhibitor cannot be exported, null is passed as the button text instead of the
        // save label.
        exportButton = setupButton(exhibitor.isExportable() ? getString(R.string.save_details_text) : null,
                R.id.exhibitor_details_export, this);
        phoneButton = setupButton(exhibitor.getPhone(), R.id.exhibitor_details_phonebt, this);
        mobileButton = setupButton(exhibitor.getMobile(), R.id.exhibitor_details_mobilebt, this);
        faxButton = setupButton(exhibitor.getFax(), R.id.exhibitor_details_faxbt, this);
        cameraButton = (Button) getView().findViewById(R.id.exhibitor_details_camera);
        // The camera button requires three conditions: photos enabled, the photo button enabled
        // and a camera present on the device.
        if (EyeGuideCFApp.getInstance().isPhotoEnabled() && EyeGuideCFApp.getInstance().isPhotoButtonEnabled()
                && AdDisplayHelper.isCameraAvailable(EyeGuideCFApp.getInstance())) {
            cameraButton.setVisibility(View.VISIBLE);
            cameraButton.setOnClickListener(this);
        } else {
            cameraButton.setVisibility(View.GONE);
        }
        loadCompanyThumbnail(exhibitor);
        loadCompanyDetails(exhibitor);
        populateThumbnails(layoutInflater);
    }

    /**
     * Runs the data lookups that preload needs and must complete first: the superclass work, then
     * themes, brands, persons and external resources, then licenses and jobs. Products and
     * vehicles are not only loaded here but already turned into section views, which wait in
     * pendingSections until preload.
     */
    @Override
    protected void doPreload() throws Exception {
        super.doPreload();
        themes = FeatureFlags.INSTANCE.findThemes(exhibitor.getId());
        if (EyeGuideCFApp.getInstance().isBrandsAvailable()) {
            brands = FeatureFlags.INSTANCE.findBrands(exhibitor.getId());
        }
        if (EyeGuideCFApp.getInstance().isPersonsAvailable()) {
            persons = DetailLoaders.loadPressInfos(exhibitor.getId());
        }
        if (EyeGuideCFApp.getInstance().isExternalResourcesAvailable()) {
            // Fills the inherited resources field, but only when external resources are enabled.
            resources = DetailLoaders.loadVehicles(exhibitor.getId());
        }

        loadLicenses();
        loadJobs();
        addProducts();
        addVehicles();

    }

    @Override
    protected String getMapHint() {
        return exhibitor != null ? exhibitor.getTitle() : null;
    }

    @Override
    protected String getScheduleBaseUrl() {
        return EyeGuideCFApp.getInstance().getExhibitorLogoUrl();
    }

    @Override
    protected String getFileName() {
        // Builds a photo file name from the exhibitor number and the current compact timestamp;
        // exhibitor number 123 gives "dbf_123_" followed by the timestamp and ".jpg".
        return "dbf" + "_" + exhibitor.getNumber() + "_" + DateUtils.currentCompactTimestamp() + ".jpg";
    }

    @Override
    String[] openTempFile() {
        // The image id string is split on "|", so "a|b" becomes two ids; a null or empty string
        // returns null rather than an empty array.
        if (exhibitor.getImageIds() != null && exhibitor.getImageIds().length() > 0) {
            return this.exhibitor.getImageIds().split("\\|");
        }
        return null;
    }

    @Override
    String[] getImageUrls() {
        if (exhibitor.getImageUrls() != null && exhibitor.getImageUrls().length() > 0) {
            // The bar is escaped because split takes a regular expression, in which a bare "|"
            // would match the empty string.
            return this.exhibitor.getImageUrls().split("\\|");
        }
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // MapView needs each fragment lifecycle event forwarded to it, after the superclass has
        // handled it.
        mapView.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
        // The root view is invalidated on resume so it is redrawn.
        this.getView().invalidate();
    }

    @Override
    public void onStart() {
        super.onStart();
        mapView.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        mapView.onStop();

        // Closing the cursor here means a press click after onStop finds it null and does nothing
        // until preload opens it again.
        if (pressCursor != null) {
            pressCursor.close();
            pressCursor = null;

        }
    }

    @Override
    public void onClick(View view) {

        Intent intent = null;
        if (view.equals(actionButton)) {
            // The new favorite state returned by toggleFavorite is shown, and the menu is reloaded
            // so its entries match.
            setFavoriteState(exhibitor, exhibitor.toggleFavorite());
            listener.reloadMenu();
        } else if (view.equals(webButton)) {
            openUrl(exhibitor.getWebsite());
        } else if (view.equals(emailButton)) {
            intent = createMailIntent(exhibitor.getEmail());
        } else if (view.equals(addressButton)) {
            confirmOpenMaps(exhibitor.getAddress());
            return;
        } else if (view.equals(phoneButton)) {
            intent = createDialIntent(exhibitor.getPhone());
        } else if (view.equals(mobileButton)) {
            intent = createDialIntent(exhibitor.getMobile());
        } else if (view.equals(parentButton)) {
            Uri uri = UriFactory.itemIdUri(exhibitor.getParentId());
            listener.openUri(uri);
        } else if (view.equals(matGroupButton)) {
            // The id 9 matches the merchandise-groups case handled in createDialog.
            showScreen(9);
        } else if (view.equals(pressButton)) {
            if (pressCursor != null) {
                // A single press info opens directly by its ID column; with more than one, a
                // search screen filtered by this company id opens instead.
                if (pressCursor.getCount() == 1) {
                    // just one press info linked to exhibitor, open it directly w/o selection
                    // dialog
                    pressCursor.moveToFirst();
                    // The ID column is looked up without regard to case.
                    String pressInfoId = pressCursor.getString(DateUtils.getColumnIndexIgnoreCase(pressCursor, "ID"));
                    if (!TextUtils.isEmpty(pressInfoId)) {
                        Uri uri = UriFactory.dataUri(pressInfoId);
                        listener.openUri(uri);
                    }
                } else {
                    // more than one press, open search for company ID
                    Uri uri = UriFactory.appUriWithParams(EyeGuideCFApp.getInstance().infoHost,
                            new String[] { "title", "companyId" },
                            new String[] { getActivity().getString(R.string.infos_text), exhibitor.getId() });
                    listener.openUri(uri);
                }
            }
        } else if (view.equals(faxButton)) {
            intent = createFaxIntent(exhibitor.getFax());
        } else if (view.equals(appointmentButton)) {

            // In token mode the contact page opens at once if a password is stored; otherwise the
            // dialog asks for one and onFinished opens the page afterwards.
            if (AppSettings.isTokenAppointmentRequestEnabled()) {
                if (EyeGuideCFApp.getInstance().getStringPref("favsynchpass") != null) {
                    openContactPage();
                } else {
                    ExhibitorAppointmentDialog dialog = new ExhibitorAppointmentDialog();
                    dialog.setCallback(this);
                    dialog.show(getActivity().getSupportFragmentManager(), "appreqpassworddialog");
                }
            } else {
                // request code 2 is answered in onPermissionGranted
                PermissionUtils.requestCalendarPermission(this, 2, -1);
            }
        } else if (view.equals(exportButton)) {
            intent = AdDisplayHelper.createExportIntent(exhibitor);
            AnalyticsTracker.getInstance().trackItemExport(exhibitor);
        } else if (view.equals(cameraButton)) {
            // Only the permission request is made here; the camera work depends on the permission
            // result handled by the superclass.
            PermissionUtils.requestCameraPermission(this, -1);
            return;
        }
        startActivitySafely(intent);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // MapView state is written into the same bundle that onCreateView later passes back to
        // mapView.onCreate.
        mapView.onSaveInstanceState(outState);
        // The section map is stored whole, which is why restoreState reads it back with
        // getSerializable.
        outState.putSerializable(productsExpandedKey, sectionStates);
        outState.putBoolean(brandsExpandedKey, brandsExpanded);
        outState.putBoolean(themesLicenseExpandedKey, themesLicenseExpanded);
        outState.putBoolean(jobListExpandedKey, jobListExpanded);
    }

    @Override
    public void onPermissionGranted(int requestCode) {
        // Any other request code, such as the camera request, is passed to the superclass.
        if (requestCode == 2) {
            addToCalendar();
        } else {
            super.onPermissionGranted(requestCode);
        }
    }

    @Override
    File getImageFile(String id) {
        return StorageManager.INSTANCE.getExhibitorDir(id);
    }

    /**
     * Builds one collapsible section with a title and a clickable row per product, then queues it
     * in pendingSections instead of adding it to the container. With three products the rows get
     * true, true, false as their last argument, since ++i < size is false only for the last row.
     * The expand state is looked up by section title and defaults to collapsed, so sections with
     * equal titles share one state.
     */
    protected void addSection(final LinearLayout container, String sectionTitle, List<Product> products) {
        if (!products.isEmpty()) {
            final LayoutInflater inflater = LayoutInflater.from(getContext());
            final LinearLayout section = (LinearLayout) inflater.inflate(R.layout.detail_view_theme_item, container, false);
            AutoCollapseLinearLayout list = (AutoCollapseLinearLayout) section
                    .findViewById(R.id.detail_view_theme_item_auto_collapse_linear_layout);
            final String finSectionTitle = sectionTitle;
            list.setToggleListener(new CollapseStateListener(this, finSectionTitle));

            section.setVisibility(View.VISIBLE);
            TextView nameView = (TextView) section.getChildAt(0);
            nameView.setText(sectionTitle, TextView.BufferType.NORMAL);
            DetailItemView prodView;

            int i = 0;
            for (final Product product : products) {
                prodView = new DetailItemView(inflater, list, getResources(), ++i < products.size());
                String[] params = { product.getTitle() };
                prodView.setSubtitles(params);
                // Vehicles get their image file through VehicleHolder; every other product uses
                // its picture name in the product directory.
                prodView.setLeftImageFile((product instanceof Vehicle) ? VehicleHolder.fileFor((Vehicle) product)
                        : StorageManager.INSTANCE.getProductDir(product.getPictureName()));
                View view = prodView.getView();
                view.setOnClickListener(new UriClickListener2(this, product));
                list.addChildToContainer(view);
            }

            Boolean sectionState = sectionStates.get(sectionTitle);
            list.setState(sectionState != null ? sectionState.booleanValue() : false);
            pendingSections.add(section);
        }
    }

    /**
     * Reads the company id and the search term from the URI and resolves the exhibitor. If the
     * record has a parent and flag 16, the parent is shown instead; for example, id X with parent
     * Y and flag 16 shows Y. All view lookups run only when an exhibitor was found, so later code
     * relies on that.
     */
    private void initViews(LayoutInflater layoutInflater) {
        String companyId = null;
        if (uri != null) {
            companyId = FragmentRouter.getIdParam(uri);
            searchTerm = uri.getQueryParameter("q");
        }
        if (!TextUtils.isEmpty(companyId)) {
            this.exhibitor = FeatureFlags.INSTANCE.findCompany(companyId);
            if (this.exhibitor != null && this.exhibitor.hasParent() && this.exhibitor.hasFlag(16)) {
                this.exhibitor = FeatureFlags.INSTANCE.findCompany(this.exhibitor.getParentId());
            }
        }

        applyTitleFromUri(uri);

        if (this.exhibitor != null) {
            // The resolved exhibitor is also stored in the inherited companyEntry field.
            this.companyEntry = this.exhibitor;

            if (!this.noTracking) {
                // A failure in view tracking is logged and does not stop the screen from being
                // built.
                try {
                    AnalyticsTracker.getInstance().trackItemViewLegacy(this.exhibitor);
                } catch (Exception e) {
                    AppLogger.logException(e);
                }
            }

            logoImage = (ImageView) rootView.findViewById(R.id.details_logo_image);
            TableLayout standContainer = (TableLayout) rootView.findViewById(R.id.exhibitor_details_stand_container);
            populateStandLinksLegacy(standContainer, this.exhibitor, layoutInflater);
            List<String> standLinks = this.exhibitor.getStandLinks();
            if (standLinks != null && !standLinks.isEmpty()) {
                for (String standLink : standLinks) {
                    // Each stand link gets its own row, inflated without a parent and then added
                    // to the stand table; the weights let the link button fill the row while the
                    // second button is hidden.
                    LinearLayout rowLayout = (LinearLayout) layoutInflater.inflate(R.layout.row_detail_view_stand_link, null);
                    Button linkButton = (Button) rowLayout.findViewById(R.id.details_stand_location_bt);
                    linkButton.setVisibility(View.VISIBLE);
                    linkButton.setText(standLink);
                    Button layoutLinkButton = (Button) rowLayout.findViewById(R.id.details_set_location_bt);
                    linkButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
                    layoutLinkButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT, 0.0f));
                    layoutLinkButton.setVisibility(View.GONE);
                    linkButton.setOnClickListener(new NoMapViewClickListener(this));
                    standContainer.addView(rowLayout);
                }
                standContainer.setVisibility(View.VISIBLE);
            }

            addSocialButtons((LinearLayout) rootView.findViewById(R.id.exhibitor_details_social_container),
                    R.id.exhibitor_details_social_container_buttons, this.exhibitor, layoutInflater);
            actionButton = (Button) rootView.findViewById(R.id.exhibitor_details_title);
            titleView = actionButton;
            appointmentButton = (Button) rootView.findViewById(R.id.exhibitor_details_appointment);
            appointmentButton.setOnClickListener(this);
            // In token mode the button asks for an appointment and is shown only when a contact
            // URL exists; otherwise it adds to the calendar and is shown only when talks are
            // available and no kiosk timeout is set.
            if (AppSettings.isTokenAppointmentRequestEnabled()) {
                appointmentButton.setText(R.string.exhibitor_details_appointment_request);
                appointmentButton.setVisibility(this.exhibitor.getContactUrl() != null ? View.VISIBLE : View.GONE);
            } else {
                appointmentButton.setVisibility(EyeGuideCFApp.getInstance().isTalksAvailable()
                        && !AppSettings.isKioskTimeoutSet() ? View.VISIBLE : View.GONE);
            }
            pressButton = (Button) rootView.findViewById(R.id.exhibitor_details_press);
            matGroupButton = (Button) rootView.findViewById(R.id.exhibitor_details_matgroupbt);
            parentButton = (Button) rootView.findViewById(R.id.exhibitor_details_parentbt);
            logoImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            themeNameView = (TextView) rootView.findViewById(R.id.exhibitor_details_theme_name);

            titleText = (TextView) rootView.findViewById(R.id.notes_view);
            contentContainer = (LinearLayout) rootView.findViewById(R.id.notes_container);
            buttonContainer = (LinearLayout) rootView.findViewById(R.id.picture_notes_container);
            gallery = (EyeGuideCFGallery) rootView.findViewById(R.id.picture_notes_gallery);

            linkedExhibitorsButton = (Button) rootView.findViewById(R.id.exhibitor_details_linked_exhibitorsbt);
            participatingExhibitorsLayout = (LinearLayout) rootView.findViewById(R.id.exhibitor_details_participating_exhibitors);
            mainExhibitorButton = (Button) rootView.findViewById(R.id.exhibitor_details_main_exhibitorbt);
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout and binds the containers that doPreload and preload fill later, so
        // these lookups must come before any preload work.
        rootView = inflater.inflate(R.layout.fragment_exhibitor_details, container, false);
        this.layoutInflater = inflater;
        webView = (WebView) rootView.findViewById(R.id.exhibitor_details_companyinfo);
        secondaryLayout = (LinearLayout) rootView.findViewById(R.id.exhibitor_logo_container);
        primaryLayout = (LinearLayout) rootView.findViewById(R.id.exhibitor_logo_container_first);
        productsContainer = (LinearLayout) rootView.findViewById(R.id.exhibitor_details_products_container);
        vehiclesContainer = (LinearLayout) rootView.findViewById(R.id.exhibitor_details_vehicles_container);

        thumbnailContainer = (ViewGroup) rootView.findViewById(R.id.exhibitor_details_extres_container);
        // The runnable is posted to the handler instead of run directly, so it runs after the
        // current call has returned.
        new Handler().post(detailRunnable);
        initViews(inflater);
        return rootView;
    }

    @Override
    String[] getCaptions() {
        // exhibitors have no captions
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The saved flags are restored before super builds the views, and mapView is looked up in
        // the view super returns and given onCreate before any other lifecycle event reaches it.
        restoreState(savedInstanceState);
        View contentView = super.onCreateView(inflater, container, savedInstanceState);
        mapView = (MapView) contentView.findViewById(R.id.mapview);
        mapView.onCreate(savedInstanceState);
        return contentView;
    }

    /**
     * Errors reported to this listener are ignored.
     */
    @Override
    public void onError(Exception exception, int reason) {
    }

    @Override
    public void onFinished() {
        openContactPage();
    }

    @Override
    public Dialog createDialog(int id, Bundle args) {
        Activity activity = getActivity();
        switch (id) {
            case 9: // merchandise groups
                // Lists the titles of merchandiseGroups in list order, so the position chosen in
                // the dialog matches the group at that index.
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(R.string.mat_group_bt);

                int size = merchandiseGroups.size();
                String[] groups = new String[size];
                for (int i = 0; i < size; ++i) {
                    groups[i] = merchandiseGroups.get(i).getTitle();
                }

                builder.setItems(groups, new ChoiceClickListener(this));
                builder.setNegativeButton(android.R.string.cancel, new CancelClickListener(this));
                builder.setOnCancelListener(new CancelListener(this));
                return builder.create();
            default:
                return super.createDialog(id, args);
        }
    }

    @Override
    public void onMapReady(GoogleMap map) {
        // Centres the map on the exhibitor's coordinates at zoom 14 and places a marker titled
        // with the exhibitor's name.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(exhibitor.getLatitude(), exhibitor.getLongitude()), 14.0f));
        map.addMarker(new MarkerOptions().position(new LatLng(exhibitor.getLatitude(), exhibitor.getLongitude()))
                .title(exhibitor.getTitle()));
    }

    @Override
    public boolean onMenuItemSelected(MenuItem item) {
        // Adding a note opens a URI built from the exhibitor id and the companies host; sharing
        // passes the exhibitor to shareCompany; other items go to the superclass.
        if (item.getItemId() == R.id.default_menu_add_note) {
            Uri uri = UriFactory.itemTypeUri(exhibitor.getId(), EyeGuideCFApp.getInstance().companiesHost);
            listener.openUri(uri);
            return true;
        } else if (item.getItemId() == R.id.default_menu_share) {
            shareCompany(exhibitor);
            return true;
        } else {
            return super.onMenuItemSelected(item);
        }
    }

    @Override
    protected boolean isLoadingRequired() {
        return true;
    }
}
