/*
 * Shows one matchmaking contact's profile with contact buttons, a contact-request area and lists
 * of theme entries. createContentView inflates and binds the views and hides the root; doPreload
 * finds the contact by the id in the URI, first among the stored user's contacts and otherwise
 * through a fetch it blocks on, then sorts each theme's value lists. preload, which backs out when
 * no contact was found, fills the views, builds the theme sections and only then shows the root.
 * Between onStart and onStop a broadcast receiver listens for a confirmation naming this contact
 * and switches the screen to the confirmed state.
 */
package de.teldatix.android.eyeguidecf.matchmaking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Semaphore;

import org.json.JSONException;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

import de.teldatix.android.eyeguidecf.AppLogger;
import de.teldatix.android.eyeguidecf.AppSettings;
import de.teldatix.android.eyeguidecf.ewes.R;
import de.teldatix.android.eyeguidecf.detail.BaseDetailFragment;
import de.teldatix.android.eyeguidecf.core.data.model.base.BaseEntity;
import de.teldatix.android.eyeguidecf.core.data.model.base.ContentKind;
import de.teldatix.android.eyeguidecf.matchmaking2.ContactProfile;
import de.teldatix.android.eyeguidecf.matchmaking2.MatchmakingApi;
import de.teldatix.android.eyeguidecf.matchmaking2.ThemeMap;
import de.teldatix.android.eyeguidecf.core.data.model.content.ContentLoader;
import de.teldatix.android.eyeguidecf.core.data.model.content.ContentNode;
import de.teldatix.android.eyeguidecf.themefilter.PersonListBuilder;
import de.teldatix.android.eyeguidecf.util.AdDisplayHelper;
import de.teldatix.android.eyeguidecf.util.FragmentRouter;
import de.teldatix.android.eyeguidecf.util.UriFactory;

public class PersonDetailsFragment extends BaseDetailFragment implements View.OnClickListener {

    /**
     * Once either add method has made any of these containers visible, populateSections treats the
     * sections as already built.
     */
    private ViewGroup genericContainer;
    private ViewGroup searchContainer;
    private ViewGroup offerContainer;

    private ImageView imageView;
    private Button phoneButton;
    private Button mobileButton;
    private Button faxButton;
    private Button webButton;
    private Button mailButton;
    private Button addContactButton;

    /**
     * Stays null when doPreload cannot find the contact, and preload then calls handleBack.
     */
    ContactProfile person;
    ContentLoader titleResolver = new ContentLoader();
    private Button chatButton;
    private TextView nameText;
    private TextView positionText;
    private TextView companyText;
    private ViewGroup contactRequestContainer;

    EditText contactRequestInput;
    Button contactRequestButton;

    private TextView contactRequestText;
    private TextView languageText;

    private TextView headlineText;

    ConfirmReceiver confirmReceiver = new ConfirmReceiver();
    /**
     * True only after registerReceiver succeeded, so unregisterConfirmReceiver never unregisters a
     * receiver that is not registered, which Android rejects with an exception.
     */
    private boolean confirmReceiverRegistered;

    /**
     * Handles the CONFIRM broadcast: when its peer_id extra equals the shown contact's id,
     * openTempFile switches to the confirmed state; a missing extra or another id is ignored, and
     * any exception, such as from a null person, is only logged.
     */
    class ConfirmReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {

                String peerId = intent.getStringExtra("peer_id");

                if (peerId != null && peerId.equals(person.getId())) {
                    openTempFile();
                }
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }
    }

    /**
     * Builds the theme sections in the order of the themes from AppSettings. It returns at once
     * when the contact has no themes or any container is already visible, which keeps a repeated
     * preload from adding sections twice. A theme missing from the contact's map is skipped; a map
     * with default values goes to the generic section, and any other map adds its offer and search
     * lists.
     */
    private void populateSections() {

        if (person.themes == null || genericContainer.getVisibility() == View.VISIBLE || offerContainer.getVisibility() == View.VISIBLE
                || searchContainer.getVisibility() == View.VISIBLE) {
            return;
        }

        String[] themes = AppSettings.getMatchMakingThemes();

        for (String theme : themes) {

            ThemeMap map = person.themes.get(theme);

            if (map == null) {
                continue;
            }

            if (map.hasDefault()) {
                addDetailSection(theme, map);
            } else {
                addListSection(theme, map.getValues("offer"), offerContainer);
                addListSection(theme, map.getValues("search"), searchContainer);
            }
        }
    }

    @Override
    public int getContentId() {
        return R.menu.menu_person_fragment;
    }

    /**
     * On failure, for example without a context, the error is only printed and the flag stays
     * false.
     */
    private void registerConfirmReceiver() {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction("de.teldatix.android.eyeguidecf.fragments.matchmaking.CONFIRM");
            getContext().registerReceiver(confirmReceiver, filter);
            confirmReceiverRegistered = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The flag is cleared before unregistering, so a second call returns early.
     */
    private void unregisterConfirmReceiver() {
        if (!confirmReceiverRegistered) return;
        confirmReceiverRegistered = false;
        getContext().unregisterReceiver(confirmReceiver);
    }

    /**
     * Runs the base preload and then fills every view from person; returning right after
     * handleBack keeps the code below from dereferencing a null person.
     */
    @Override
    protected void preload() throws JSONException {
        super.preload();
        if (person == null) {
            listener.handleBack();
            return;
        }

        phoneButton = setupButton(person.getPhone(), R.id.person_details_phone, this);
        mobileButton = setupButton(person.getMobile(), R.id.person_details_mobile, this);
        faxButton = setupButton(person.getFax(), R.id.person_details_fax, this);
        webButton = setupButton(person.getWeb(), R.id.person_details_web, this);
        mailButton = setupButton(person.getEmail(), R.id.person_details_mail, this);
        // The button receives the save label only when canAddContact is true; otherwise it is
        // given null text.
        addContactButton = setupButton(person.canAddContact() ? getString(R.string.save_details_text) : null, R.id.person_details_add_contact, this);

        String text = getText(R.string.mm_open_chat).toString();

        {
            chatButton = setupButton(text, R.id.person_details_chat, this);
            // The chat button is shown only for a confirmed match; openTempFile can reveal it
            // later.
            chatButton.setVisibility(person.matchConfirmed ? View.VISIBLE : View.GONE);
        }

        {
            // Glide loads the photo into imageView and shows the person_big drawable as a
            // placeholder until the photo arrives.
            RequestBuilder<Drawable> builder = Glide.with(getContext()).load(person.getPhoto());

            RequestOptions options = new RequestOptions();
            options.placeholder(R.drawable.person_big);

            builder.apply(options);

            builder.into(imageView);
        }

        nameText.setText(person.getFullName());
        positionText.setText(person.getPosition());
        companyText.setText(person.getOrganization());

        if (TextUtils.isEmpty(person.getHeadline())) {
            headlineText.setVisibility(View.GONE);
        } else {
            headlineText.setVisibility(View.VISIBLE);
            headlineText.setText(person.getHeadline());
        }

        // There are three request states: a confirmed match hides the whole request area; a
        // pending request hides the input and button and shows a pending text; otherwise the
        // request button is wired and the preferred language is shown when one is known.
        if (person.matchConfirmed) {
            contactRequestContainer.setVisibility(View.GONE);
        } else if (person.matchRequested) {

            contactRequestButton.setVisibility(View.GONE);
            contactRequestInput.setVisibility(View.GONE);
            contactRequestText.setText(R.string.mm_contact_request_pending);
        } else {

            if (!TextUtils.isEmpty(person.getLanguageCode())) {
                // The contact's language is named in the app's language; e.g. app code de and
                // contact code en put the German name of English into the preferred-language text.
                // An empty name leaves that text hidden as it was.
                Locale currentLocale = new Locale(AppSettings.getLanguageCode());
                Locale preferredLocale = new Locale(person.getLanguageCode());
                String languageStr = preferredLocale.getDisplayLanguage(currentLocale);
                if (!TextUtils.isEmpty(languageStr)) {
                    languageText.setText(String.format(getString(R.string.mm_contact_request_preferred_language), languageStr));
                    languageText.setVisibility(View.VISIBLE);
                }
            }

            contactRequestButton.setOnClickListener(new ContactRequestDialogListener(this));
        }

        populateSections();

        // The root was hidden in createContentView, so the screen appears only after all views are
        // filled.
        getView().setVisibility(View.VISIBLE);
    }

    @Override
    protected boolean isLoadingRequired() {
        return true;
    }

    /**
     * Resolves person from the URI's id: a missing id throws, the stored user's contacts are
     * searched first, and the contact is fetched only when it is absent there.
     */
    @Override
    protected void doPreload() throws Exception {
        String id = FragmentRouter.getIdParam(uri);

        if (TextUtils.isEmpty(id))
            throw new Exception("ID is missing");

        person = MatchmakingApi.loadUser(getContext()).findContactById(id);

        if (person == null) {
            BaseEntity user = MatchmakingApi.loadUser(getContext());
            // The semaphore starts with no permits, so acquire blocks this thread until a release
            // is made on it; SyncCallback is given both this fragment and the semaphore. person is
            // checked again afterwards, and if it is still null that is only logged, so the method
            // returns normally and preload backs out.
            Semaphore semaphore = new Semaphore(0);
            MatchmakingApi.fetchUser(getContext(), false, new SyncCallback(this, semaphore), user.getId(), id);
            semaphore.acquire();

            if (person == null) {
                AppLogger.logInfo("Person not found: " + id);
                return;
            }
        }

        // Every section list with more than one entry is replaced by PersonListBuilder's sort for
        // its theme, e.g. an offer list of three ids becomes its sorted form; lists of zero or one
        // entry stay as they are.
        if (person.themes != null) {
            for (String key : person.themes.keySet()) {
                ThemeMap map = person.themes.get(key);

                for (String sectionKey : ThemeMap.themeKeys()) {
                    List<String> values = map.getValues(sectionKey);

                    if (values != null && values.size() > 1) {
                        List<String> re = PersonListBuilder.sort(key, values);

                        map.setValues(sectionKey, re);
                    }
                }
            }
        }
    }

    /**
     * Switches to the confirmed-match state. Both views are null-checked because chatButton is
     * assigned only in preload and the receiver may fire before that.
     */
    protected void openTempFile() {
        person.matchConfirmed = true;

        if (chatButton != null) {
            chatButton.setVisibility(View.VISIBLE);
        }

        if (contactRequestContainer != null) {
            contactRequestContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void populateMenu(Menu menu) {
        if (menu != null && person != null) {
            updatePagingMenu(menu);
        }
    }

    @Override
    public void onStart() {
        registerConfirmReceiver();
        super.onStart();
    }

    @Override
    public void onStop() {
        unregisterConfirmReceiver();
        super.onStop();
    }

    /**
     * create the appropriate Intent on click
     */
    @Override
    public void onClick(View v) {
        if (v.equals(webButton)) {
            openUrl(person.getWeb());
            return;
        }

        Intent intent = null;

        if (v.equals(phoneButton)) {
            intent = createDialIntent(person.getPhone());
        } else if (v.equals(mobileButton)) {
            intent = createDialIntent(person.getMobile());
        } else if (v.equals(faxButton)) {
            intent = createFaxIntent(person.getFax());
        } else if (v.equals(mailButton)) {
            intent = createMailIntent(person.getEmail());
        } else if (v.equals(addContactButton)) {
            intent = AdDisplayHelper.createContactIntent(person);
        } else if (v.equals(chatButton)) {
            listener.openUri(UriFactory.chatUri(person.getId(), person.getFullName(), person.getPhoto()));
            return;
        }

        startActivitySafely(intent);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) throws Exception {
        if (uri == null)
            throw new Exception("Invalid uri");

        View v = inflater.inflate(R.layout.fragment_matchmaking_person_details, container, false);

        imageView = (ImageView) v.findViewById(R.id.person_details_image);

        genericContainer = (ViewGroup) v.findViewById(R.id.person_details_generic_container);
        searchContainer = (ViewGroup) v.findViewById(R.id.person_details_search_container);
        offerContainer = (ViewGroup) v.findViewById(R.id.person_details_offer_container);

        nameText = (TextView) v.findViewById(R.id.person_details_name);
        positionText = (TextView) v.findViewById(R.id.person_details_position);
        companyText = (TextView) v.findViewById(R.id.person_details_company);
        headlineText = (TextView) v.findViewById(R.id.person_details_headline);

        contactRequestContainer = (ViewGroup) v.findViewById(R.id.contact_request_container);
        contactRequestInput = (EditText) v.findViewById(R.id.contact_request_text_input);
        contactRequestButton = (Button) v.findViewById(R.id.contact_request_button);
        contactRequestText = (TextView) v.findViewById(R.id.contact_request_text);
        languageText = (TextView) v.findViewById(R.id.contact_request_language_text);

        v.setVisibility(View.GONE);        // will be shown in preload()

        return v;
    }

    /**
     * Adds a bold header in the primary color at 18sp with an 8-pixel bottom margin, then one
     * bullet line per node loaded for the map's default ids; without default ids nothing is added.
     * Casting the header's layout params to LinearLayout params holds only when genericContainer
     * is a LinearLayout, since addView gives the child its parent's default params.
     */
    private void addDetailSection(String theme, ThemeMap map) {
        if (map == null)
            return;

        List<String> ids = map.getDefaultValues();

        if (ids != null && ids.size() > 0) {

            genericContainer.setVisibility(View.VISIBLE);

            TextView section = new TextView(getContext());
            genericContainer.addView(section);

            section.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            section.setText(titleResolver.loadNode(ContentKind.LIST, theme).getTitle());
            section.setTextColor(ContextCompat.getColor(getContext(), R.color.primary_color));
            section.setTypeface(Typeface.DEFAULT_BOLD);

            ((LinearLayout.LayoutParams) section.getLayoutParams()).bottomMargin = 8;

            // The cast only reinterprets the list. Its elements are not checked here.
            ArrayList<ContentNode> nodes = (ArrayList<ContentNode>) new ContentLoader(ids).loadNodes(ContentKind.DETAIL);

            for (ContentNode node : nodes) {
                TextView item = new TextView(getContext());
                item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                item.setText("\u2022 " + node.getTitle());
                genericContainer.addView(item);
            }
        }
    }

    /**
     * Adds one titled list to the container; a null or empty list adds nothing. The header is 17sp
     * with 16-pixel top and 8-pixel bottom margins, which requires a LinearLayout container. Ten
     * or more titles form one line, e.g. twelve titles give A, B, ... L with no trailing comma;
     * fewer titles get one bullet line each at 14sp.
     */
    private void addListSection(String theme, List<String> values, ViewGroup container) {

        if (values == null || values.size() <= 0) return;

        // The double cast only retypes the loaded list and checks none of its elements.
        List<ContentNode> nodes = (List<ContentNode>) (List) new ContentLoader(values).loadNodes(ContentKind.DETAIL);

        container.setVisibility(View.VISIBLE);

        TextView section = new TextView(getContext());
        container.addView(section);

        ((LinearLayout.LayoutParams) section.getLayoutParams()).topMargin = 16;
        ((LinearLayout.LayoutParams) section.getLayoutParams()).bottomMargin = 8;

        section.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        section.setText(titleResolver.loadNode(ContentKind.LIST, theme).getTitle());
        section.setTypeface(Typeface.DEFAULT_BOLD);

        // ten or more items: build one long string
        if (nodes.size() >= 10) {
            TextView item = new TextView(getContext());
            item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);

            StringBuilder text = new StringBuilder();
            for (int i = 0; i < nodes.size(); ++i) {
                text.append(nodes.get(i).getTitle());

                // A separator follows every title except the last.
                if (i < nodes.size() - 1)
                    text.append(", ");
            }
            item.setText(text.toString());
            container.addView(item);

            return;
        }

        for (ContentNode node : nodes) {
            TextView item = new TextView(getContext());
            item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            item.setText("\u2022 " + node.getTitle());
            container.addView(item);
        }
    }

    @Override
    protected boolean needsPreload()
    {
        return true;
    }

    @Override
    protected String getFileName() {
        return null;
    }
}
