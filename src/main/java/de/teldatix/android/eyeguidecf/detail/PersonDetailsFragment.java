/*
 * Shows a person's detail screen with name, position, company, photo, contact buttons, favourite
 * toggle, talk list, linked companies and HTML info. createContentView inflates the layout, binds
 * the views and creates the Handler. doPreload loads the person by the id in uri and posts text,
 * photo and session rows through that Handler; it also loads sessions and companies. preload reads
 * the fields doPreload fills to wire the buttons, company rows and HTML, so it needs doPreload to
 * have completed. onClick tells taps apart by comparing the clicked view with the stored button
 * fields.
 */
package de.teldatix.android.eyeguidecf.detail;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.AppLogger;
import de.teldatix.android.eyeguidecf.AppSettings;
import de.teldatix.android.eyeguidecf.StorageManager;
import de.teldatix.android.eyeguidecf.catalog.FeatureFlags;
import de.teldatix.android.eyeguidecf.core.data.model.firm.Firm;
import de.teldatix.android.eyeguidecf.data.loader.DetailLoaders;
import de.teldatix.android.eyeguidecf.core.data.model.base.BaseEntity;
import de.teldatix.android.eyeguidecf.data.loader.entity.person.Person;
import de.teldatix.android.eyeguidecf.data.db.content.talks.Talk;
import de.teldatix.android.eyeguidecf.util.AdDisplayHelper;
import de.teldatix.android.eyeguidecf.util.AnalyticsTracker;
import de.teldatix.android.eyeguidecf.util.DateUtils;
import de.teldatix.android.eyeguidecf.util.DetailItemView;
import de.teldatix.android.eyeguidecf.util.FragmentRouter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PersonDetailsFragment extends BaseDetailFragment implements View.OnClickListener {


    /**
     * Assigned in doPreload and null until then, which is why populateMenu checks it.
     */
    private Person person;
    /**
     * Talks for this person, loaded only when the app reports talks as available.
     */
    private List<Talk> sessions;
    /**
     * Assigned in doPreload; addCompanyItems calls isEmpty on it, so it must be set before preload
     * runs.
     */
    private List<Firm> companies;

    private TextView nameView;
    private TextView positionView;
    private TextView companyView;
    LinearLayout sessionsContainer;
    ImageView imageView;
    private Button phoneButton;
    private Button mobileButton;
    private Button faxButton;
    private Button webButton;
    private Button mailButton;
    private Button addressButton;
    private Button addContactButton;
    /**
     * Created in createContentView; doPreload posts all of its view updates through it, so
     * createContentView must run first.
     */
    private Handler handler;


    /**
     * Maps the favourite state to a label: 8 gives fav_delete_text, 4 gives fav_complete_text, and
     * any other value gives fav_add_text.
     */
    private int getFavTextRes() {
        switch (person.getFavoriteState()) {
            default:
                return de.teldatix.android.eyeguidecf.ewes.R.string.fav_add_text;
            case 8:
                return de.teldatix.android.eyeguidecf.ewes.R.string.fav_delete_text;
            case 4:
                return de.teldatix.android.eyeguidecf.ewes.R.string.fav_complete_text;
        }
    }


    @Override
    protected void preload() {
        // The favourite button is wired only when person favourites are enabled in settings and
        // this person supports them; otherwise it is hidden.
        if (AppSettings.isPersonFavoritesEnabled() && person.isFavoriteAvailable()) {
            setupFavoriteButton(getString(getFavTextRes()), person, this);
        } else {
            actionButton.setVisibility(View.GONE);
        }

        // Each contact button gets its field value as label and this fragment as click handler;
        // onClick later tells the buttons apart by comparing against these returned references.
        phoneButton = setupButton(person.getPhone(), de.teldatix.android.eyeguidecf.ewes.R.id.person_details_phone, this);
        mobileButton = setupButton(person.getMobile(), de.teldatix.android.eyeguidecf.ewes.R.id.person_details_mobile, this);
        faxButton = setupButton(person.getFax(), de.teldatix.android.eyeguidecf.ewes.R.id.person_details_fax, this);
        webButton = setupButton(person.getWeb(), de.teldatix.android.eyeguidecf.ewes.R.id.person_details_web, this);
        mailButton = setupButton(person.getMail(), de.teldatix.android.eyeguidecf.ewes.R.id.person_details_mail, this);
        addressButton = setupButton(person.getAddress(), de.teldatix.android.eyeguidecf.ewes.R.id.person_details_addressbt, this);
        // The add-contact button receives a null label when isAddContactEnabled is false, the same
        // as an absent contact field.
        addContactButton = setupButton(person.isAddContactEnabled() ? getString(de.teldatix.android.eyeguidecf.ewes.R.string.save_details_text) : null, de.teldatix.android.eyeguidecf.ewes.R.id.person_details_add_contact, this);
        addCompanyItems(layoutInflater, rootView);

        String detailsHtml = person.getInfo();
        // HTML is loaded only when the info text is non-empty; with null or "" loadHtmlContent is
        // never called.
        if (!TextUtils.isEmpty(detailsHtml)) {
            loadHtmlContent(detailsHtml, de.teldatix.android.eyeguidecf.ewes.R.id.person_details_info_container);
        }
    }

    @Override
    protected void doPreload() throws Exception {
        // A missing id or an unknown person aborts with an exception before any view update is
        // posted.
        String id = FragmentRouter.getIdParam(uri);
        if (TextUtils.isEmpty(id)) {
            throw new Exception("ID is missing");
        }

        person = DetailLoaders.loadPerson(id);
        if (person == null) {
            throw new Exception("Person not found");
        }
        // Tracking failures are logged and swallowed so they never stop the detail screen from
        // loading.
        try {
            AnalyticsTracker.getInstance().trackItemView((BaseEntity) person);
        } catch (Exception e) {
            AppLogger.logException(e);
        }

        // Text views are updated through handler posts rather than set directly.
        postText(handler, nameView, person.getName());
        postText(handler, positionView, person.getPosition());
        postText(handler, companyView, person.getCompany());


        final String detailsHtml = person.getInfo();

        final String pictureName = person.getImageName();
        // The photo is posted only when a file is returned and decodes to a bitmap; a file that
        // cannot be decoded gives a null bitmap, and no image is shown.
        File picDir = StorageManager.INSTANCE.getPersonDir(pictureName);
        if (picDir != null) {
            final BitmapDrawable b = new BitmapDrawable(getResources(), picDir.getAbsolutePath());
            if (b.getBitmap() != null) {
                handler.post(new ShowPersonImageRunnable(this, b));
            }
        }

        // Without talks, sessions is not assigned here, and on a first load the else branch posts
        // HideSessionsRunnable.
        if (EyeGuideCFApp.getInstance().isTalksAvailable()) {
            sessions = DetailLoaders.loadTalkGroup(person.getId());
        }
        if (sessions != null && sessions.size() > 0) {

            final List<View> sessionViews = new ArrayList<>();
            final LayoutInflater layoutInflater = LayoutInflater.from(getContext());

            // Session rows are built only while the container holds exactly one child, its header.
            // If rows are already present, nothing is rebuilt or hidden.
            if (sessionsContainer.getChildCount() == 1) {
                // With exactly one session the header switches from plural to singular, for both
                // the lecture and the talk wording, but only while it still shows the plural text.
                if (sessions.size() == 1) {
                    final TextView dateText = (TextView) sessionsContainer.getChildAt(0);
                    String lectureText = getString(de.teldatix.android.eyeguidecf.ewes.R.string.talk_lectures_text);
                    if (lectureText.equals(dateText.getText())) {
                        dateText.setText(de.teldatix.android.eyeguidecf.ewes.R.string.talk_lecture_text);
                    } else if (getString(de.teldatix.android.eyeguidecf.ewes.R.string.talks_text).equals(dateText.getText())) {
                        dateText.setText(de.teldatix.android.eyeguidecf.ewes.R.string.talk_text);
                    }
                }
                for (int i = 0; i < sessions.size(); i++) {
                    final Talk session = sessions.get(i);

                    // Inflated with attachToRoot false; the row is attached later by the posted
                    // AddSessionViewRunnable.
                    final View sessionView = layoutInflater.inflate(de.teldatix.android.eyeguidecf.ewes.R.layout.person_details_session_item, sessionsContainer, false);

                    final ImageView favView = sessionView.findViewById(de.teldatix.android.eyeguidecf.ewes.R.id.session_item_fav);
                    final int sessionFavState = session.getFavoriteState();
                    int favIconRes = DateUtils.getFavoriteIcon(session, sessionFavState);
                    favView.setImageResource(favIconRes);

                    final Button titleButton = sessionView.findViewById(de.teldatix.android.eyeguidecf.ewes.R.id.session_item_title);
                    titleButton.setAllCaps(false);
                    final Button timeButton = (Button) sessionView.findViewById(de.teldatix.android.eyeguidecf.ewes.R.id.session_item_time);
                    final View divider = sessionView.findViewById(de.teldatix.android.eyeguidecf.ewes.R.id.session_item_divider);
                    // A divider is shown on every row except the last: with 3 sessions, rows 0 and
                    // 1 get one.
                    if (i < sessions.size() - 1) {
                        divider.setVisibility(View.VISIBLE);
                    }

                    titleButton.setText(session.getTitle());
                    // Title and time both open the session through SessionTitleListener; the
                    // favourite icon gets its own SessionFavoriteListener.
                    titleButton.setOnClickListener(new SessionTitleListener(this, session));
                    favView.setOnClickListener(new SessionFavoriteListener(this, session));
                    timeButton.setOnClickListener(new SessionTitleListener(this, session));
                    timeButton.setText(DateUtils.formatDateRange(session.getStartDate(), session.getEndDate()));

                    sessionViews.add(sessionView);
                    // Each post hands over the shared sessionViews list together with the index of
                    // the row just added.
                    handler.post(new AddSessionViewRunnable(this, sessionViews, i));
                }
            }
        } else {
            handler.post(new HideSessionsRunnable(this));
        }
        // person is non-null at this point, so companies is always assigned when doPreload
        // finishes.
        if (person instanceof Person) {
            companies = FeatureFlags.INSTANCE.loadCompanies(person.getId());
        }
    }

    @Override
    protected String getFileName() {
        // Example: key 42 yields dbr_42_<current compact timestamp>.jpg. person must already be
        // loaded.
        return "dbr_" + person.getKey() + "_" + DateUtils.currentCompactTimestamp() + ".jpg";
    }

    @Override
    public void onClick(View v) {
        // Each branch either handles the tap itself and returns, or sets i. A view that matches no
        // button leaves i null when it reaches startActivitySafely.
        Intent i = null;
        if (v.equals(actionButton)) {
            // The favourite toggle first stores the new state, then relabels the button from that
            // state and asks the listener to rebuild the menu.
            setFavoriteState(person, person.toggleFavorite());
            actionButton.setText(getFavTextRes());
            listener.reloadMenu();

            return;
        }
        if (v.equals(webButton)) {
            openUrl(person.getWeb());
            return;
        }
        if (v.equals(phoneButton)) {
            i = createDialIntent(person.getPhone());
        } else if (v.equals(mobileButton)) {
            i = createDialIntent(person.getMobile());
        } else if (v.equals(faxButton)) {
            i = createFaxIntent(person.getFax());
        } else if (v.equals(mailButton)) {
            i = createMailIntent(person.getMail());
        } else if (v.equals(addressButton)) {
            // The address text is company and street on two lines: Acme and Main St 1 give
            // "Acme\nMain St 1". An empty company leaves only the street.
            String address = person.getCompany();
            String street = person.getAddress();
            if (!TextUtils.isEmpty(address)) {
                address += "\n" + street;
            } else {
                address = street;
            }
            confirmOpenMaps(address);
            return;
        } else if (v.equals(addContactButton)) {
            // Export to contacts is also reported to analytics.
            i = AdDisplayHelper.createContactIntent(person);
            AnalyticsTracker.getInstance().trackFavoriteExported(person);
        }

        startActivitySafely(i);
    }

    /**
     * Adds the offer item views to the companies container
     */
    private void addCompanyItems(LayoutInflater inflater, final View fragmentView) {
        // With no companies, the container's visibility is left as the layout defines it.
        if (companies.isEmpty()) {
            return;
        }
        LinearLayout talkSpeakerView = (LinearLayout) fragmentView.findViewById(de.teldatix.android.eyeguidecf.ewes.R.id.person_details_companies_container);
        final int childCount = talkSpeakerView.getChildCount();
        // Keeps the first child, the header text, and drops earlier rows so repeated calls don't
        // stack duplicates: 4 children become 1.
        if (childCount > 1) {
            talkSpeakerView.removeViews(1, childCount - 1);
        }
        talkSpeakerView.setVisibility(View.VISIBLE);

        final TextView text = (TextView) fragmentView.findViewById(de.teldatix.android.eyeguidecf.ewes.R.id.person_details_companies_text);
        // Singular header for exactly one company, plural otherwise.
        text.setText(getString(companies.size() == 1 ? de.teldatix.android.eyeguidecf.ewes.R.string.angebot_text : de.teldatix.android.eyeguidecf.ewes.R.string.angebote_text));

        for (int i = 0; i < companies.size(); i++) {
            Firm offer = companies.get(i);
            // Each row shows the firm title as subtitle and its logo file, and opens the firm
            // through PersonOfferClickListener.
            final DetailItemView itemView = new DetailItemView(inflater, talkSpeakerView, getResources());
            itemView.setSubtitles(new String[]{offer.getTitle()});
            itemView.setLeftImageFile(StorageManager.INSTANCE.getLogosDir(offer.getLogoName()));

            final View view = itemView.getView();
            view.setOnClickListener(new PersonOfferClickListener(this, offer));

            talkSpeakerView.addView(view);
        }
    }


    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) throws Exception {
        // Rejects a missing uri before inflating, since doPreload reads the id from it.
        if (uri == null) {
            throw new Exception("Invalid uri");
        }
        // Handler() binds to the looper of the thread running this method, and doPreload's posts
        // execute there.
        handler = new Handler();

        rootView = inflater.inflate(de.teldatix.android.eyeguidecf.ewes.R.layout.fragment_person_details, container, false);
        layoutInflater = inflater;
        nameView = (TextView) rootView.findViewById(de.teldatix.android.eyeguidecf.ewes.R.id.person_details_name);
        // titleView and nameView refer to the same TextView.
        titleView = nameView;
        positionView = (TextView) rootView.findViewById(de.teldatix.android.eyeguidecf.ewes.R.id.person_details_position);
        companyView = (TextView) rootView.findViewById(de.teldatix.android.eyeguidecf.ewes.R.id.person_details_company);
        imageView = (ImageView) rootView.findViewById(de.teldatix.android.eyeguidecf.ewes.R.id.person_details_image);
        actionButton = (Button) rootView.findViewById(de.teldatix.android.eyeguidecf.ewes.R.id.person_details_fav_button);
        webView = (WebView) rootView.findViewById(de.teldatix.android.eyeguidecf.ewes.R.id.person_details_info);
        sessionsContainer =rootView.findViewById(de.teldatix.android.eyeguidecf.ewes.R.id.person_details_sessions_container);

        return rootView;
    }



    @Override
    public void populateMenu(Menu menu) {
        // Paging menu entries are updated only after a person has been loaded.
        if (menu != null && person != null) {
            updatePagingMenu(menu);
        }
    }


    @Override
    public int getContentId() {
        return de.teldatix.android.eyeguidecf.ewes.R.menu.menu_person_fragment;
    }

    @Override
    protected boolean needsPreload() {
        return true;
    }

    @Override
    protected boolean isLoadingRequired() {
        return false;
    }

}
