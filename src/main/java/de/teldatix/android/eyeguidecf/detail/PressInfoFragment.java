/*
 * Shows the detail page for one press entry, with its company, a person and a captioned image
 * strip. doPreload looks up the entry from the URI id, then its company, person and contact
 * person; createContentView inflates and binds the views and posts detailRunnable; preload fills
 * the views from those fields, so doPreload has to run before preload. The image strip gets its
 * file names, URLs and captions from pipe-separated strings on the entry, and onClick handles the
 * favourite toggle and the company row.
 */
package de.teldatix.android.eyeguidecf.detail;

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

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.StorageManager;
import de.teldatix.android.eyeguidecf.data.loader.DetailLoaders;
import de.teldatix.android.eyeguidecf.data.loader.entity.person.Person;
import de.teldatix.android.eyeguidecf.catalog.FeatureFlags;
import de.teldatix.android.eyeguidecf.core.data.model.firm.Firm;
import de.teldatix.android.eyeguidecf.data.db.model.press.PressInfosEntity;
import de.teldatix.android.eyeguidecf.ewes.R;
import de.teldatix.android.eyeguidecf.util.DateUtils;
import de.teldatix.android.eyeguidecf.util.DetailItemView;
import de.teldatix.android.eyeguidecf.util.FragmentRouter;
import de.teldatix.android.eyeguidecf.util.UriFactory;
import de.teldatix.android.eyeguidecf.views.EyeGuideCFGallery;
import de.teldatix.android.eyeguidecf.views.gallery.ImageOpenListener;

import java.io.File;

public class PressInfoFragment extends AbstractImageCaptionPanel implements View.OnClickListener {
    private PressInfosEntity item;
    private Firm company;
    private TextView subtitleView;
    private ImageView logoView;
    private LinearLayout companyLayout;
    private TextView companyTitle;
    private ImageView companyLogo;
    private LinearLayout personContainer;
    Person person;
    private TextView personLabel;
    private Person contactPerson;
    private LinearLayout companyContainer;

    /**
     * Nothing is shown for a null logo name or when the press directory yields no file; otherwise
     * showImageOrHide decides.
     */
    private void loadLogo() {
        String pressLogo = item.getLogoFileName();
        
        if (pressLogo != null) {
            File logoFile = StorageManager.INSTANCE.getPressDir(pressLogo);
            if (logoFile != null) {
                super.showImageOrHide(logoView, logoFile);
            }
        }
    }

    @Override
    protected void preload() {
        loadLogo();
        setupFavoriteButton(item.getTitle(), item, this);

        subtitleView.setText(item.getSubtitle());
        
        // Captions are turned on only when the entry has a non-empty description, which is also
        // the only case that loads the description HTML.
        if (!TextUtils.isEmpty(item.getDescription())) {
            populateCaptions(true);
            loadHtmlContent(item.getDescription(), R.id.press_info_info);
        } else {
            populateCaptions(false);
        }


        // The company block stays in its layout state when doPreload found no company; its logo
        // needs both a resolved file and a cached bitmap.
        if (company != null) {
            companyContainer.setVisibility(View.VISIBLE);

            companyTitle.setText(company.getTitle());

            File file = StorageManager.INSTANCE.getLogosDir(company.getLogoFileName());

            if (file != null) {
                Bitmap bitmap = EyeGuideCFApp.getInstance().getImageCache().getBitmap(file);

                if (bitmap != null) {
                    BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
                    companyLogo.setVisibility(View.VISIBLE);
                    companyLogo.setImageDrawable(drawable);
                }
            }
        }
        
        // The person head is added only while the container is still GONE, and the first pass
        // makes it VISIBLE, so a second preload adds no duplicate view.
        if (person != null && (personContainer.getVisibility() == View.GONE)) {
            personContainer.setVisibility(View.VISIBLE);

            // The label shows the contact person's name when it is non-empty and otherwise keeps
            // its layout text.
            if (!TextUtils.isEmpty(contactPerson.getName()))
                personLabel.setText(contactPerson.getName());

            DetailItemView detailView = new DetailItemView(layoutInflater, personContainer, getResources());
            detailView.setSubtitles(person.getName(), person.getRole(), person.getCompanyName());

            String pictureName = person.getPictureName();
            // Without a resolved picture file the head falls back to the bundled person drawable.
            File file = StorageManager.INSTANCE.getPersonDir(pictureName);

            if (file != null) {
                detailView.setLeftImageFile(file);
            } else {
                detailView.setLeftImageResource(R.drawable.person);
            }

            View head = detailView.getView();
            head.setOnClickListener(new ContactClickListener(this));

            personContainer.addView(head);
        }

        // PressEmptyViewUpdater keeps the picture notes container hidden while the gallery is
        // empty.
        gallery.setOnItemClickListener(new ImageOpenListener());
        gallery.setOnDataChangedListener(new PressEmptyViewUpdater(this));

        loadCompanyThumbnail(item);
        loadCompanyDetails(item);
    }

    @Override
    protected void doPreload() {
        // The entry id comes from the URI and the optional search term from its q parameter; the
        // entry is also shared with the base class through companyEntry.
        String pressId = FragmentRouter.getIdParam(uri);
        this.searchTerm = uri.getQueryParameter("q");
        
        this.item = FeatureFlags.INSTANCE.getPressInfo(pressId);
        companyEntry = item;
        this.company = FeatureFlags.INSTANCE.getCompany(item.getCompanyId());

        // The person and the contact person come from two separate lookups keyed by the entry's
        // person id and contact id.
        this.person = DetailLoaders.loadPerson(item.getPersonId());

        this.contactPerson = DetailLoaders.loadPressInfo(item.getContactId());
    }

    @Override
    protected String getFileName() {
        String timeStamp = DateUtils.currentCompactTimestamp();

        StringBuilder sb = new StringBuilder();
        // e.g. key 7 yields dbi_7_, then the compact timestamp, then .jpg.
        sb.append("dbi").append("_").append(item.getKey()).append("_").append(timeStamp).append(".jpg");
        return sb.toString();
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
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Captions are enabled before any view exists, and the inflater is kept because preload
        // later builds the person head with it.
        captionsEnabled = true;
        rootView = inflater.inflate(R.layout.fragment_press_info, container, false);
        layoutInflater = inflater;

        logoView = (ImageView) rootView.findViewById(R.id.press_details_logo_iv);
        actionButton = (Button) rootView.findViewById(R.id.press_info_title);
        titleView = actionButton;
        subtitleView = (TextView) rootView.findViewById(R.id.press_info_subtitle);
        webView = (WebView) rootView.findViewById(R.id.press_info_info);

        companyContainer = (LinearLayout) rootView.findViewById(R.id.press_info_details_company_container);
        companyLayout = (LinearLayout) rootView.findViewById(R.id.press_info_details_company);
        companyTitle = (TextView) rootView.findViewById(R.id.press_info_details_company_title);
        companyLogo = (ImageView) rootView.findViewById(R.id.press_info_details_company_logo);
        personContainer = (LinearLayout) rootView.findViewById(R.id.press_info_details_person_container);
        personLabel = (TextView) rootView.findViewById(R.id.press_info_details_person_label);

        // The two logo containers go into base class fields.
        primaryLayout = (LinearLayout) rootView.findViewById(R.id.press_info_logo_container_first);
        secondaryLayout = (LinearLayout) rootView.findViewById(R.id.press_info_logo_container);
        titleText = (TextView) rootView.findViewById(R.id.notes_view);
        contentContainer = (LinearLayout) rootView.findViewById(R.id.notes_container);
        gallery = (EyeGuideCFGallery) rootView.findViewById(R.id.picture_notes_gallery);
        buttonContainer = (LinearLayout) rootView.findViewById(R.id.picture_notes_container);

        // The company row reports its clicks to this fragment's onClick.
        companyLayout.setOnClickListener(this);

        // detailRunnable runs only after this method has returned the root view.
        new Handler().post(detailRunnable);

        // This still precedes detailRunnable, which runs only after this method returns.
        logoView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        return rootView;
    }

    @Override
    public boolean onMenuItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.default_menu_add_note) {
            // this.item names the entry because the MenuItem parameter shadows the field; the
            // add-note URI uses the app's info host.
            listener.openUri(UriFactory.itemTypeUri(this.item.getId(), EyeGuideCFApp.getInstance().infoHost));
            return true;
        } else if (item.getItemId() == R.id.default_menu_share) {
            shareCompany(this.item);
            return true;
        }

        return super.onMenuItemSelected(item);
    }

    @Override
    String[] openTempFile() {
        // Splits on a literal pipe, escaped because split takes a regex; e.g. "a.jpg|b.jpg" gives
        // two names, while a null or empty list gives null rather than an empty array. Trailing
        // empty pieces are dropped, so "a.jpg|" yields one name.
        if (item.getTempFileList() != null && item.getTempFileList().length() > 0)
            return item.getTempFileList().split("\\|");
        else
            return null;
    }

    @Override
    String[] getImageUrls() {
        // Same pipe-splitting rule as openTempFile, applied to the entry's image URL list.
        if (item.getImageUrlList() != null && item.getImageUrlList().length() > 0)
            return item.getImageUrlList().split("\\|");
        else
            return null;
    }    

    @Override
    protected String getCacheFolder() {
        // The cache folder comes from the app's press image URL.
        return EyeGuideCFApp.getInstance().getPressImageUrl();
    }

    @Override
    String[] getCaptions() {
        // Captions follow the same rule, and interior empty pieces are kept, so "x||y" gives three
        // entries with an empty middle caption.
        if (item.getCaptionList() != null && item.getCaptionList().length() > 0)
            return item.getCaptionList().split("\\|");
        else
            return null;
    }

    @Override
    File getImageFile(String name) {
        // Image names resolve inside the press directory.
        return StorageManager.INSTANCE.getPressDir(name);
    }

    @Override
    public void onClick(View v) {
        // The title button toggles the entry's favourite state, and the company row opens the
        // company page.
        if (v.equals(actionButton)) {
            // The value returned by toggleFavorite feeds setFavoriteState before the menu reload.
            setFavoriteState(item, item.toggleFavorite());
            listener.reloadMenu();
        } else if (v.equals(companyLayout)) {
            listener.openUri(UriFactory.itemIdUri(company.getId()));
        }
    }
}
