/*
 * Runs the matchmaking web page and links it to the user's stored matchmaking profile. When the
 * fragment's uri carries a callback parameter, the preload step takes the OAuth result from it (an
 * account code, a VMP token or a LinkedIn code), fetches profile and option data over the network,
 * and posts the JSON to the UI thread. From there a VCard is built, an avatar may be loaded with
 * Glide, and saveProfile stores the Contact and asks for matches. The page calls back through app
 * links that shouldOverrideUrl dispatches by path, and the fragment updates the page with
 * javascript: URLs. The filterSelections field carries parsed theme choices from the parse step to
 * the next save.
 */
package de.teldatix.android.eyeguidecf.matchmaking;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.github.scribejava.apis.LinkedInApi20;
import com.github.scribejava.core.builder.ServiceBuilder;
import com.github.scribejava.core.model.OAuth2AccessToken;
import com.github.scribejava.core.model.OAuthRequest;
import com.github.scribejava.core.model.Verb;
import com.github.scribejava.core.oauth.OAuth20Service;

import de.teldatix.android.eyeguidecf.AppLogger;
import de.teldatix.android.eyeguidecf.AppSettings;
import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.core.auth.AccountAuthService;
import de.teldatix.android.eyeguidecf.core.auth.VmpAuthService;
import de.teldatix.android.eyeguidecf.data.loader.DetailLoaders;
import de.teldatix.android.eyeguidecf.core.data.model.base.ContentKind;
import de.teldatix.android.eyeguidecf.core.data.model.content.ContentLoader;
import de.teldatix.android.eyeguidecf.core.data.model.content.ContentNode;
import de.teldatix.android.eyeguidecf.matchmaking2.Contact;
import de.teldatix.android.eyeguidecf.matchmaking2.ContactProfile;
import de.teldatix.android.eyeguidecf.matchmaking2.MatchmakingApi;
import de.teldatix.android.eyeguidecf.matchmaking2.ThemeMap;
import de.teldatix.android.eyeguidecf.core.list.filter.Choice;
import de.teldatix.android.eyeguidecf.themefilter.PersonListBuilder;
import de.teldatix.android.eyeguidecf.themefilter.ThemeFilterDialog;
import de.teldatix.android.eyeguidecf.ewes.R;
import de.teldatix.android.eyeguidecf.fragments.WebFragment;
import de.teldatix.android.eyeguidecf.util.MatchmakingUtils;
import de.teldatix.android.eyeguidecf.util.StringUtils;
import de.teldatix.android.eyeguidecf.util.UriFactory;

import ezvcard.VCard;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment managing the matchmaking web page
 */
public class MatchmakingFragment extends WebFragment implements ThemeFilterDialog.ThemeFilterListener {

    /**
     * Name of the query parameter on the fragment's own uri that holds the OAuth redirect URL.
     */
    private static final String ARG_CALLBACK = "callback";

    /**
     * Set in createContentView. A non-null value is what makes needsPreload and isLoadingRequired
     * return true, and doPreload clears it once handled.
     */
    private String callbackUrl;
    /**
     * Filled by parseProfileAndOptions or parseVisitingProfile and read by saveProfile (which
     * clears it) or handleAuthCode. Null means no usable selections were found.
     */
    private HashMap<String, ThemeMap> filterSelections = null;

    /**
     * The projection asks for the id, the localized names and the profile picture's display image
     * streams, whose elements parseLinkedInProfile walks to pick an avatar.
     */
    protected final String linkedInProfileUrl = "https://api.linkedin.com/v2/me?projection=(id,localizedFirstName,localizedLastName,profilePicture(displayImage~:playableStreams))";
    /**
     * Returns the member's e-mail handle, which is passed with the profile JSON to
     * buildProfileVCard.
     */
    protected final String linkedInEmailUrl = "https://api.linkedin.com/v2/emailAddress?q=members&projection=(elements*(handle~))";

    @Override
    protected boolean needsPreload() {
        // Same test as isLoadingRequired, so a preload happens only while a callback URL is
        // pending.
        return this.callbackUrl != null;
    };

    /**
     * Runs the network part of a login return off the UI thread. With a callback pending and no
     * stored user id, one of three branches runs. The account branch exchanges a code and then
     * fetches options and profile. The VMP branch parses a token straight from the URL. The
     * LinkedIn branch exchanges a code with a LinkedIn client. A missing code or token is ignored
     * when the error parameter shows the user cancelled, and throws otherwise.
     */
    @Override
    protected void doPreload() throws Exception {
        // May be null or have no id; both count as "not registered yet" in the test below.
        Contact user = MatchmakingApi.loadUser(getContext());
        if (this.callbackUrl != null && (user == null || TextUtils.isEmpty(user.getId()))) {
            if (!TextUtils.isEmpty("") && this.callbackUrl.startsWith("")) {
                String code = Uri.parse(this.callbackUrl).getQueryParameter("code");
                if (code != null) {
                    // Cleared before the network calls, so if the exchange throws, needsPreload no
                    // longer reports a pending callback.
                    this.callbackUrl = null;

                    OAuth20Service client = AccountAuthService.serviceBuilder().build(AccountAuthService.api());

                    OAuth2AccessToken authToken = client.getAccessToken(code);

                    // Must come first: it fills filterSelections synchronously on this thread,
                    // before fetchAuthProfile posts the profile to the UI thread where it is later
                    // saved with those selections.
                    fetchGroupOptions(client, authToken);

                    fetchAuthProfile(client, authToken);
                }
                else {
                    // did the user abort the process?
                    String error = Uri.parse(this.callbackUrl).getQueryParameter("error");
                    if (error != null && error.equals("access_denied")) {
                        // do nothing
                    }
                    else {
                        // this is the redirect URI, but not as expected
                        throw new RuntimeException("No code given: " + this.callbackUrl);
                    }
                }
            }
            else if (!TextUtils.isEmpty("") && this.callbackUrl.startsWith("")) {
                // No code exchange here; the access token is read from the redirect URL itself,
                // and null means none was present.
                OAuth2AccessToken token = VmpAuthService.parseToken(this.callbackUrl);
                if (token != null) {
                    fetchVmpProfile(token);
                }
                else {
                    // did the user abort the process?
                    String error = Uri.parse(this.callbackUrl).getQueryParameter("error");
                    if (error != null && error.equals("access_denied")) {
                        // do nothing
                    }
                    else {
                        // this is the redirect URI, but not as expected
                        throw new RuntimeException("No code given: " + this.callbackUrl);
                    }
                }
            }
            else if (!TextUtils.isEmpty("") && this.callbackUrl.startsWith("")) {
                String code = Uri.parse(this.callbackUrl).getQueryParameter("code");
                if (code != null) {
                    this.callbackUrl = null;

                    fetchLinkedInProfile(code);
                }
                else {
                    // did the user abort the process?
                    String error = Uri.parse(this.callbackUrl).getQueryParameter("error");
                    // LinkedIn reports a user abort with its own error values instead of
                    // access_denied.
                    if (error != null && (error.equals("user_cancelled_authorize") || error.equals("user_cancelled_login"))) {
                        // do nothing
                    }
                    else {
                        // this is the redirect URI, but not as expected
                        throw new RuntimeException("No code given: " + this.callbackUrl);
                    }
                }
            }

            // Also reached after a silent abort or the VMP branch, so the same callback is never
            // processed twice.
            this.callbackUrl = null;
        }
        else if (!TextUtils.isEmpty("") && this.callbackUrl.startsWith("")) {
            // A stored user with an id reuses that Contact; handleAuthCode exchanges the account
            // code and registers it.
            handleAuthCode(user);
        }
    }

    @Override
    protected boolean isLoadingRequired() {
        // Mirrors needsPreload: loading is needed only while the callback URL has not yet been
        // consumed.
        return this.callbackUrl != null;
    }

    /**
     * Every preload failure, including the RuntimeException for an unexpected redirect, is shown
     * as the same network error.
     */
    @Override
    protected void onPreloadError(Exception ex) {
        // Shows nothing when getContext() returns null.
        if (getContext() != null)
            MatchmakingUtils.showNetworkError(getContext());
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uri.getQueryParameter returns null when the parameter is absent, which leaves the
        // fragment without a preload.
        this.callbackUrl = uri.getQueryParameter(ARG_CALLBACK);

        return super.createContentView(inflater, container, savedInstanceState);
    }

    /*****************************************************************************************************************************
     * Options loading and stuff
     *****************************************************************************************************************************/

    private void refreshOptions(final boolean evenIfGreen, final BooleanCallback callback) {
        // Precondition: a user must be stored, because contact is dereferenced right away. The
        // update call gets the id and lastChanged stamp; UserFetchCallback receives the
        // evenIfGreen flag and the optional callback.
        Contact contact = MatchmakingApi.loadUser(getContext());

        MatchmakingApi.updateLastChanged(getContext(), new UserFetchCallback(MatchmakingFragment.this, callback, evenIfGreen), contact.getId(), contact.lastChanged);
    }

    /**
     * Turns an account profile JSON into a VCard and saves it with no avatar URL, as a first parse
     * with source "myBookFair".
     */
    void onAccountProfile(final JSONObject item2) {
        VCard vcard = MatchmakingUtils.buildUserVCard(item2);

        // set sync user if none is set for now
        String stringPref = EyeGuideCFApp.getInstance().getStringPref("favsynchuser");
        if (TextUtils.isEmpty(stringPref)) {
            // The Contact is built only to read the e-mail address from the VCard; it becomes the
            // sync user only when no sync user pref is set.
            Contact user = new Contact();
            user.fromVCard(vcard);
            EyeGuideCFApp.getInstance().putStringPref("favsynchuser", user.getEmail());
        }

        loadAvatarAndApply(vcard, null, true, "myBookFair");
    }

    /**
     * Runs on the preload thread: exchanges the code, then makes two signed GETs (profile, then
     * e-mail) and parses both bodies as JSON objects before handing them to the UI thread.
     */
    private void fetchLinkedInProfile(final String code) throws Exception {
        OAuth20Service linkedInClient = buildLinkedInClient();
        OAuth2AccessToken authToken = linkedInClient.getAccessToken(code);
        OAuthRequest request2 = new OAuthRequest(Verb.GET, this.linkedInProfileUrl);
        linkedInClient.signRequest(authToken, request2);
        String content = linkedInClient.execute(request2).getBody();
        final JSONObject item2 = new JSONObject(content);

        OAuthRequest request3 = new OAuthRequest(Verb.GET, this.linkedInEmailUrl);
        linkedInClient.signRequest(authToken, request3);
        String content3 = linkedInClient.execute(request3).getBody();
        final JSONObject item3 = new JSONObject(content3);

        // The result is dropped when getActivity() returns null.
        if (getActivity() != null)
            getActivity().runOnUiThread(new ProfileSaveRunnable(MatchmakingFragment.this, item2, item3));
    }

    /**
     * Builds the VCard and picks the avatar. The first element whose height is at least 200 and
     * greater than every earlier height wins at once; otherwise the tallest one is used. Example:
     * heights 100, 150, 400 make 100 and then 150 the best so far, and 400 is loaded at once.
     * Heights 300, 800 take 300. Heights 120, 90 end with 120.
     */
    void parseLinkedInProfile(JSONObject profile, JSONObject email) {
        VCard vcard = MatchmakingUtils.buildProfileVCard(profile, email);

        String imageUrl = null;
        JSONObject profilePicture = profile.optJSONObject("profilePicture");
        if (profilePicture != null) {
            JSONObject displayImage = profilePicture.optJSONObject("displayImage~");
            if (displayImage != null) {
                JSONArray elements = displayImage.optJSONArray("elements");
                if (elements != null && elements.length() > 0) {
                    String bestUrl = null;
                    int lastHeight = 0;
                    for (int i = 0; i < elements.length(); i++) {
                        JSONObject elem = elements.optJSONObject(i);
                        if (elem != null) {
                            JSONObject data = elem.optJSONObject("data");
                            JSONArray identifiers = elem.optJSONArray("identifiers");
                            if (data != null && identifiers != null && identifiers.length() > 0) {
                                JSONObject identifier = identifiers.optJSONObject(0);
                                JSONObject stillImage = data.optJSONObject("com.linkedin.digitalmedia.mediaartifact.StillImage");
                                if (identifier != null && stillImage != null) {
                                    // Overwritten for every usable element, which is why it is
                                    // reset to bestUrl after the loop instead of keeping the last
                                    // element's identifier.
                                    imageUrl = identifier.optString("identifier");

                                    JSONObject dims = stillImage.optJSONObject("storageSize");
                                    if (imageUrl != null && dims != null) {
                                        // take the first image with a height of
                                        // at least 200, else the biggest one
                                        int height = dims.optInt("height", -1);
                                        // Strict comparison: an element as tall as the current
                                        // best does not replace it.
                                        if (height > lastHeight) {
                                            if (height >= 200) {
                                                // great. This is the one. Let's get
                                                // this over with.
                                                loadAvatarAndApply(vcard, imageUrl, false, "linkedIn");

                                                // done
                                                return;
                                            }
                                            else {
                                                // biggest image so far
                                                bestUrl = imageUrl;
                                                lastHeight = height;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // end of loop. We either have no image OR a sub-standard
                    // image. Whatever the case, let's get this over with.
                    imageUrl = bestUrl;
                }
            }

        }

        // Also reached when the profile has no picture object at all; imageUrl is then null.
        loadAvatarAndApply(vcard, imageUrl, false, "linkedIn");
    }

    /**
     * With a URL, Glide loads the bitmap asynchronously and PhotoTarget gets the VCard and flags
     * to finish; without one, the profile is saved at once. Glide.with needs a non-null context.
     */
    private void loadAvatarAndApply(final VCard vcard, final String url, final boolean firstParse, final String source) {
        if (url != null) {
            RequestBuilder<Bitmap> request = Glide.with(getContext()).asBitmap();
            request.load(url);
            request.into(new PhotoTarget(MatchmakingFragment.this, vcard, firstParse, source));
        }
        else {
            saveProfile(vcard, firstParse, source);
        }
    }

    /**
     * Persists the Contact built from the VCard, then asks for matches with the VCard text through
     * RegistrationCallback. Pending filterSelections become the user's themes once and are then
     * cleared, so a later save does not attach them again.
     */
    void saveProfile(VCard vcard, boolean firstParse, String source) {
        Contact user = new Contact();
        user.fromVCard(vcard);
        HashMap<String, ThemeMap> selections = this.filterSelections;
        if (selections != null) {
            user.themes = selections;
            this.filterSelections = null;
        }
        MatchmakingApi.saveUser(user);

        // The user is saved before this check, so a profile without e-mail is stored; the login
        // page for the same source is opened and a dialog asks for the address, and no match
        // request is sent.
        if (TextUtils.isEmpty(user.getEmail())) {
            // no e-mail address in the profile: ask the user to enter one
            listener.openUri(UriFactory.loginUri(source));
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(R.string.mm_matchmaking);
            builder.setMessage(R.string.mm_enter_email);
            builder.setPositiveButton(android.R.string.ok, null);
            builder.create().show();
            return;
        }

        // The firstParse flag goes to both the callback and loadMatches.
        MatchmakingUtils.loadMatches(this, vcard.write(), new RegistrationCallback(this, firstParse, source), firstParse);
    }

    /*****************************************************************************************************************************
     * Events from the web interface
     *****************************************************************************************************************************/

    @Override
    protected void onPageCommit(final WebView view) {
        // Every committed page gets the current state; passing false lets an active match request
        // show as state 2.
        updateMatchmakingState(view, false);
    }

    @Override
    public void onSelectionDone(Choice selection) {
        // optionId and subOptionId must already hold the values the dialog was opened with. A
        // missing ThemeMap for the option is created and put into user.themes.
        Contact user = MatchmakingApi.loadUser(getContext());
        ThemeMap tm = user.themes.get(this.optionId);
        if (tm == null) {
            tm = new ThemeMap();
            user.themes.put(this.optionId, tm);
        }
        ArrayList<String> temp = null;
        Collection<String> values = selection.getKeys();
        // Only the first group of the Choice is used. Example: keys [A] with values [x, y] store
        // [x, y]. An empty Choice stores null for the slot.
        if (values.size() > 0) {
            values = selection.getValues(values.iterator()
                                      .next());
            temp = new ArrayList<String>(values);
        }
        // A null sub-id writes the ThemeMap default slot; otherwise the named slot.
        if (this.subOptionId == null)
            tm.setDefault(temp);
        else
            tm.setValues(this.subOptionId, temp);
        // Sets the flag that syncProfileIfDirty checks before sending the profile.
        user.isMatchConfirmed = true;

        // notify js code
        injectFilterSelections(webView);

        // make sure the new profile is synced
        syncProfileIfDirty();
    }

    // filter id and sub-id shown by the theme selection dialog
    String optionId;
    /**
     * A null subOptionId means the default slot, both when the dialog is filled and when its
     * result is stored.
     */
    String subOptionId;

    /**
     * Builds the theme filter dialog for optionId, preselected with the values already stored for
     * the current slot. Any other id goes to the superclass.
     */
    @Override
    public Dialog createDialog(int id, Bundle args) {
        switch (id) {
            case 26: {
                // The node is dereferenced below, so optionId must resolve to a known entry.
                ContentNode node = DetailLoaders.loadVehicle(this.optionId);
                Contact user = MatchmakingApi.loadUser(getContext());
                ThemeMap tm = user.themes.get(this.optionId);
                Choice selection = null;
                // Without a stored ThemeMap the dialog opens with no preselection (null Choice).
                if (tm != null) {
                    List<String> values;
                    if (this.subOptionId == null)
                        values = tm.getDefaultValues();
                    else
                        values = tm.getValues(this.subOptionId);
                    selection = new Choice();
                    selection.addGroup(node.getTitle(), values, null);
                }
                ThemeFilterDialog f = new ThemeFilterDialog(getActivity(), ContactProfile.class, this, selection);
                // The answer limit is looked up per option id.
                f.setInitialTheme(node, AppSettings.getMatchMakingAnswerLimit(this.optionId));
                return f;
            }
            default:
                return super.createDialog(id, args);
        }
    }

    /**
     * Handles only app links whose host equals the matchmaking action. The path, without its
     * leading slash, picks the action; for example, path /retry reloads with evenIfGreen set.
     * Unknown paths fall through to the superclass.
     */
    @Override
    protected boolean shouldOverrideUrl(final WebView view, final Uri uri) {
        if (getContext() != null && UriFactory.isEgcfOrAppLink(uri.getScheme())) {
            String host = uri.getHost();
            if (EyeGuideCFApp.getInstance().matchmakingAction.equalsIgnoreCase(host)) {
                String path = uri.getPath();
                if (path != null) {
                    if (path.startsWith("/"))
                        path = path.substring(1);
                    if("filter".equals(path)) {
                        if (!TextUtils.isEmpty("")) {
                            // show the filter page
                            listener.openUri(UriFactory.pathUri("matchmaking_edit.html"));
                        }
                        else {
                            // The user is loaded before the refresh so EmailConfirmCallback can
                            // compare or use it together with the original link.
                            Contact user = MatchmakingApi.loadUser(getContext());
                            
                            // refresh the user data before opening the filter
                            refreshOptions(true, new EmailConfirmCallback(MatchmakingFragment.this, user, uri));
                        }
                    }
                    else if ("mybookfair".equals(path))
                        openAccountLogin();
                    else if ("vmp".equals(path))
                        openVmpPage(uri.getQueryParameter("title"));
                    else if ("linkedin".equals(path))
                        openLinkedIn();
                    else if ("retry".equals(path))
                        reloadMatchmaking(true);
                    else if ("resend".equals(path))
                        resendVerification();
                    else if ("list".equals(path)) {
                        // The list link is forwarded unchanged to the listener.
                        listener.openUri(uri);
                    }
                    else if ("edit".equals(path)) {
                        Contact contact = MatchmakingApi.loadUser(getContext());
                        // With no registered user there is nothing to refresh, so the edit link
                        // opens at once; otherwise UriOpenCallback opens it after the options
                        // refresh.
                        if(contact == null || TextUtils.isEmpty(contact.getId())) {
                            listener.openUri(uri);
                        }
                        else 
                            // refresh options data
                            refreshOptions(true, new UriOpenCallback(MatchmakingFragment.this, uri));
                    } 
                    else if ("scan".equals(path))
                        listener.openUri(UriFactory.modeUri("matchmaking"));
                    else
                        return super.shouldOverrideUrl(view, uri);

                    // Every recognized path returns true, so the WebView does not try to load the
                    // app link itself.
                    return true;
                }
            }
        }
        // Reached for other schemes, other hosts or a link without a path.
        return super.shouldOverrideUrl(view, uri);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sends any changes marked by an earlier filter selection as soon as the fragment is
        // created.
        syncProfileIfDirty();
    }

    /**
     * Sets the page state: 0 when there is no user, id or e-mail; 2 when a match is requested and
     * not forced; 1 otherwise, which also starts an options refresh. Greeting, avatar and filters
     * are injected only when a user exists.
     */
    void updateMatchmakingState(final WebView view, final boolean evenIfGreen) {
        if (getContext() == null)
            return;

        Contact user = MatchmakingApi.loadUser(getContext());

        if (user == null || TextUtils.isEmpty(user.getId()) || TextUtils.isEmpty(user.getEmail())) {
            // no matchmaking user yet
            view.loadUrl("javascript:setMMState(0)");
        }
        else {
            // evenIfGreen forces state 1 and a refresh even while a match request is active.
            if (user.isMatchRequested && !evenIfGreen) {
                // matchmaking active
                view.loadUrl("javascript:setMMState(2)");
            }
            else {
                // matchmaking not active yet
                view.loadUrl("javascript:setMMState(1)");

                // refresh options data
                reloadMatchmaking(false);
            }
            injectGreetingAndImage(view);
            injectFilterSelections(view);
        }
    }

    /**
     * Calls setMMGreeting with the quoted full name and the headline, which is HTML-escaped before
     * quoting. An empty headline is passed as an empty string.
     */
    private void injectGreetingAndImage(final WebView view) {
        // print name and avatar image
        Contact user = MatchmakingApi.loadUser(getContext());
        String name = StringUtils.quoteString(user.getFullName());
        if (TextUtils.isEmpty(user.getHeadline()))
            view.loadUrl("javascript:setMMGreeting(" + name + ", \"\")");
        else
            view.loadUrl("javascript:setMMGreeting(" + name + ", " + StringUtils.quoteString(StringUtils.escapeHtml(user.getHeadline())) + ")");

        // A null or empty image URL sends an empty string, which clears the picture on the page.
        if (user.getImageUrl() != null && !user.getImageUrl().isEmpty())
            view.loadUrl("javascript:setMMProfileImage(" + StringUtils.quoteString(user.getImageUrl()) + ")");
        else
            view.loadUrl("javascript:setMMProfileImage(\"\")");
    }

    /**
     * Sends one setMMFilterSelection call for every pair of theme sub-key and configured theme
     * key. Example: 2 sub-keys and 3 themes give 6 calls. Lists with more than one value are
     * sorted by PersonListBuilder first.
     */
    private void injectFilterSelections(final WebView view) {
        // set current selections
        Contact user = MatchmakingApi.loadUser(getContext());
        String[] keys = AppSettings.getMatchMakingThemes();
        for (String subKey : ThemeMap.themeKeys()) {
            for (String key : keys) {
                ThemeMap tm = user.themes.get(key);
                List<String> values = null;
                // A theme with no stored ThemeMap passes null, which buildFilterList shows as
                // "none selected".
                if (tm != null)
                    values = tm.getValues(subKey);
                if (values != null && values.size() > 1) {
                    values = PersonListBuilder.sort(key, values);
                }
                String filterText = buildFilterList(key, subKey, values);
                view.loadUrl(String.format("javascript:setMMFilterSelection(%s, %s, %s);", StringUtils.quoteString(key), StringUtils.quoteString(subKey), StringUtils.quoteString(filterText)));
            }
        }
    }

    /**
     * Builds the HTML list that the page shows for one filter slot. Each value id is loaded as a
     * detail node and shown by its label. Null or empty values give the red "none selected"
     * paragraph.
     */
    private String buildFilterList(String key, String subKey, List<String> values) {
        if (values != null && values.size() > 0) {
            List<ContentNode> nodes = new ContentLoader(values).load(ContentKind.DETAIL);
            StringBuilder builder = new StringBuilder();
            builder.append("<ul>");
            for (ContentNode node : nodes) {
                // Each entry links back to this fragment's filter path with the theme key as id
                // and the sub-key as type; the link is the same for every entry of a slot.
                builder.append(String.format("<li><a href='egcf-link://%s/%s?%s=%s&%s=%s'>", EyeGuideCFApp.getInstance().matchmakingAction,
                        "filter", "id", key, "type", subKey));
                builder.append(node.getLabel());
                builder.append("</a></li>");
            }
            return builder.append("</ul>").toString();
        }
        // Shown when nothing is selected; requires getContext() to be non-null.
        return "<p style=\"color:red;\">" + getContext().getString(R.string.mm_none_selected) + "</p>";
    }

    /**
     * Sends the stored profile as a vCard through loadMatches with ReauthCallback, but only when
     * the user is marked as changed.
     */
    private void syncProfileIfDirty() {
        // send updates if user information changed
        Contact user = MatchmakingApi.loadUser(getContext());
        if (user != null && user.isMatchConfirmed) {
            // The flag is reset before the request starts, so a second call does not send the same
            // change again.
            user.isMatchConfirmed = false;

            MatchmakingUtils.loadMatches(MatchmakingFragment.this, user.toVCardString(), new ReauthCallback(MatchmakingFragment.this));
        }
    }

    /**
     * Opens the account authorization URL with the current page uri attached as the place to
     * return to.
     */
    private void openAccountLogin() {
        // Open in browser
        String url = AccountAuthService.serviceBuilder().build(AccountAuthService.api()).getAuthorizationUrl();
        listener.openUri(UriFactory.authRedirectUri(url, uri.toString()));
    }

    private void openLinkedIn() {
        // A fresh client is built for each login; the page uri is passed along for the redirect.
        OAuth20Service linkedInClient = buildLinkedInClient();
        // Open in browser
        String url = linkedInClient.getAuthorizationUrl();
        listener.openUri(UriFactory.lookupUri(url, uri.toString()));
    }

    /**
     * Requires a stored user, whose id is sent to resend the confirmation; RefreshCallback handles
     * the result.
     */
    private void resendVerification() {
        Contact user = MatchmakingApi.loadUser(getContext());

        MatchmakingApi.resendConfirmation(getContext(), new RefreshCallback(MatchmakingFragment.this), user.getId());
    }

    private void openVmpPage(final String emailQuery) {
        OAuth20Service client = VmpAuthService.serviceBuilder().build(VmpAuthService.api());
        String url = client.getAuthorizationUrl();
        // The link's "title" query parameter is forwarded as the e-mail query, together with the
        // current page uri.
        listener.openUri(UriFactory.recordUri(url, emailQuery, uri.toString()));
    }

    /**
     * manual becomes evenIfGreen; no result callback is passed.
     */
    void reloadMatchmaking(boolean manual) {
        // refresh options data
        refreshOptions(manual?true:false, null);
    }

    /**
     * Handles an account code for a Contact that already exists. A missing code does nothing and
     * leaves callbackUrl set. Otherwise the code is exchanged, and the group options replace
     * newUser.themes; they are null when nothing matched. The user is then saved and registered
     * with ChatLoadCallback.
     */
    private void handleAuthCode(final Contact newUser) throws Exception {
        String code = Uri.parse(this.callbackUrl).getQueryParameter("code");
        if (code != null) {
            this.callbackUrl = null;

            OAuth20Service client = AccountAuthService.serviceBuilder().build(AccountAuthService.api());
            OAuth2AccessToken authToken = client.getAccessToken(code);
            fetchGroupOptions(client, authToken);

            // Unlike saveProfile, filterSelections is not cleared here.
            newUser.themes = MatchmakingFragment.this.filterSelections;

            MatchmakingApi.saveUser(newUser);

            // register the user
            MatchmakingApi.registerUser(getContext(), false, newUser, new ChatLoadCallback(
                    MatchmakingFragment.this), newUser.toVCardString());
        }
    }

    /**
     * Builds a new LinkedIn OAuth2 client on each call; the two scopes are joined with a space
     * into "r_liteprofile r_emailaddress".
     */
    OAuth20Service buildLinkedInClient() {
        ServiceBuilder linkedInBuilder = new ServiceBuilder("");
        linkedInBuilder.apiSecret("");
        linkedInBuilder.callback("");
        linkedInBuilder.defaultScope(TextUtils.join(" ", new String[] { "r_liteprofile", "r_emailaddress" }));

        OAuth20Service linkedInClient = linkedInBuilder.build(LinkedInApi20.instance());
        return linkedInClient;
    }

    /**
     * Makes a signed GET of the VMP profile on the preload thread and posts the parsed JSON to the
     * UI thread with ApplyJsonTask. The result is dropped when no activity is attached.
     */
    private void fetchVmpProfile(OAuth2AccessToken vmpToken) throws Exception {
        OAuth20Service client = VmpAuthService.serviceBuilder().build(VmpAuthService.api());

        OAuthRequest request2 = new OAuthRequest(Verb.GET, VmpAuthService.profileUrl());
        client.signRequest(vmpToken, request2);
        String content = client.execute(request2).getBody();
        
        JSONObject profileData = new JSONObject(content);
        if (getActivity() != null)
            getActivity().runOnUiThread(new ApplyJsonTask(MatchmakingFragment.this, profileData));
    }

    /**
     * Makes two signed JSON requests with a page size of 1000: the user's group category options
     * (with their category and group included) and the industry and job data. It parses both on
     * the calling thread, so filterSelections is ready when the method returns.
     */
    private void fetchGroupOptions(OAuth20Service client, OAuth2AccessToken authToken) throws Exception {
        OAuthRequest request = new OAuthRequest(Verb.GET, "https://accounts.portal.example/api/v2/matchmaking/groupCategoryOptionUsers");
        request.addHeader("Accept", "application/json");

        client.signRequest(authToken, request);
        request.addQuerystringParameter("include", "mmgroupcategoryoption.mmgroupcategory.mmgroup");
        request.addQuerystringParameter("page[size]", "1000");
        String content = client.execute(request).getBody();
        final JSONObject item = new JSONObject(content);
        
        OAuthRequest request2 = new OAuthRequest(Verb.GET, "https://accounts.portal.example/api/v2/matchmaking/userIndustryJobData");
        request2.addHeader("Accept", "application/json");

        client.signRequest(authToken, request2);
        request2.addQuerystringParameter("page[size]", "1000");
        String content2 = client.execute(request2).getBody();
        final JSONObject item2 = new JSONObject(content2);

        parseProfileAndOptions(item, item2);
    }

    /**
     * Fetches the signed account profile and posts it to the UI thread as a LoadJsonTask.
     */
    private void fetchAuthProfile(OAuth20Service client, OAuth2AccessToken authToken) throws Exception {
        OAuthRequest request2 = new OAuthRequest(Verb.GET, "https://accounts.portal.example/auth/profile");
        request2.addHeader("Accept", "application/json");

        client.signRequest(authToken, request2);
        String content2 = client.execute(request2).getBody();
        final JSONObject item2 = new JSONObject(content2);

        // Dropped when getActivity() returns null.
        if (getActivity() != null)
            getActivity().runOnUiThread(new LoadJsonTask(MatchmakingFragment.this, item2));
    }

    /**
     * Rebuilds filterSelections from scratch. Each group name, prefixed with "MM.", is looked up;
     * known ones are added to the default slot of their root node's ThemeMap. Then selected
     * regions may add their countries, and the career profile properties are mapped. Unknown ids
     * are logged and skipped.
     */
    private void parseProfileAndOptions(JSONObject item, JSONObject item2) {
        List<String> userGroups = MatchmakingUtils.getGroupOptionNames(item);

        // do EXPENSIVE lookups!!
        filterSelections = new HashMap<String, ThemeMap>();
        if (userGroups != null) {
            for (String group : userGroups) {
                ContentNode vehicle = DetailLoaders.loadVehicle("MM." + group);
                if (vehicle == null) {
                    // unknown id...
                    AppLogger.logInfo("unknown option " + group);
                    continue;
                }

                String rootId = vehicle.getRootId();

                ThemeMap theme = filterSelections.get(rootId);
                if (theme == null) {
                    theme = new ThemeMap();
                    theme.setDefault(new ArrayList<String>());
                    filterSelections.put(rootId, theme);
                }
                theme.addDefault(vehicle.getId());
            }

            // countries special handling
            ThemeMap theme = filterSelections.get("MM.countries");
            if(theme != null) {
                // any selections?
                List<String> selections = theme.getDefaultValues();
                if(selections != null && selections.size() > 0) {
                    // get all countries that are not in the selections
                    for(ContentNode country : DetailLoaders.loadVehicleList("MM.countries")) {
                        // A country that is not selected itself is added when every one of its
                        // regions is selected. Example: regions A and B of country X both selected
                        // adds X. A country whose region list is empty is not added.
                        if(!selections.contains(country.getId())) {
                            // country not selected: add it if all of its regions are selected
                            List<ContentNode> regions = DetailLoaders.loadVehicleList(country.getId());
                            boolean noSub = !regions.isEmpty();
                            for(ContentNode region : regions) {
                                if(!selections.contains(region.getId())) {
                                    // a region is not selected, so the country is not added
                                    noSub = false;
                                    break;
                                }
                            }
                            if(noSub) {
                                theme.addDefault(country.getId());
                            }
                        }
                    }
                }
            }
        }
        
        //
        // careerprofile-groups special handling
        //
        if(item2 != null) {
            // Paired by index with roots: a null root is taken from the first valid value, and a
            // fixed root forces all values under it.
            String[] nodes = new String[] {
                "industries",
                "market_segments",
                "field_of_work",
                "career_level"
            };
            String[] roots = new String[] {
                null,
                "MM.LMarketSegment", // we always add "MM." prefix to these properties, so to be able to distinguish values that are shared between root nodes.
                null,
                null
            };
            
            for(int i=0; i<nodes.length;i++) {
                String property = nodes[i];
                try{
                    // property is list
                    JSONArray comptentGroups = item2.optJSONArray(property);
                    // A property may be an array or a single string; the string form is wrapped
                    // into a one-element array.
                    if(comptentGroups == null) {
                        // not a list, try string
                        String grp = item2.optString(property);
                        // org.json's optString returns an empty string, not null, for a missing
                        // key. This branch therefore wraps only a non-empty string as a
                        // one-element list.
                        if(!TextUtils.isEmpty(grp)) {
                            comptentGroups = new JSONArray();
                            comptentGroups.put(grp);
                        }
                    }
                    // check values and add to profile
                    if(comptentGroups != null) {
                        List<String> values = new ArrayList<String>();
                        String rootId = roots[i];
                        for(int j=0; j<comptentGroups.length(); j++) {
                            // A JSONException from a value is caught per property, so one
                            // malformed property loses only its own values.
                            String key = comptentGroups.getString(j);
                            String vehicleId = "MM." + key;
                            
                            // get current node to find root
                            ContentNode vehicle = DetailLoaders.loadVehicle(vehicleId);
                            if(vehicle == null) {
                                // invalid --- no vehicle for this group id
                                continue;
                            }
                            // The first known value fixes the root, and values under another root
                            // are skipped. Example: X (root R1), Y (R2), Z (R1) store [MM.X, MM.Z]
                            // under R1.
                            if(rootId == null)
                                // first selection -- OK!
                                rootId = vehicle.getRootId();
                            else {
                                // check if the same root as the rest
                                if(!rootId.equals(vehicle.getRootId())) {
                                    // no match! we will add this nowhere
                                    AppLogger.logInfo("rootId mismatch for property " + key + " ("+rootId+" != "+vehicle.getRootId()+")");

                                    continue;
                                }
                            }
                            
                            // ok, not excluded yet. add to profile
                            values.add(vehicleId);
                        }

                        // only store values that have a root
                        if(rootId != null) {
                            ThemeMap theme = new ThemeMap();
                            theme.setDefault(values);
                            // Replaces any entry that the group options already put under the same
                            // root.
                            filterSelections.put(rootId, theme);
                        }
                    }
                }catch(JSONException e) {
                    AppLogger.logException(e);
                }
            }
        }

        // Normalized to null so saveProfile and handleAuthCode treat "nothing found" the same way.
        if (filterSelections.isEmpty())
            filterSelections = null;
    }

    /**
     * Turns a VMP profile response into a VCard, an avatar URL and theme selections, then saves
     * with source "vmp" as a first parse. A response with no data but with errors shows the first
     * error's title and stops.
     */
    void parseVisitingProfile(JSONObject item) {
        Object data = item.opt("data");
        if (data == null && item.opt("errors") != null) {
            // there was an error :/
            try {
                JSONObject error = item.getJSONArray("errors")
                                       .getJSONObject(0);
                // getString throws when the title is missing; the exception is only logged, no
                // dialog appears, and the method still returns.
                String title = error.getString("title");
                String msg = getString(R.string.mm_error_loading_profile);
                if (!TextUtils.isEmpty(title))
                    msg += "\n\"" + title + "\"";
                MatchmakingUtils.showErrorDialog(getContext(), msg);
            }
            catch (JSONException e) {
                AppLogger.logException(e);
            }

            // abort
            return;
        }

        VCard vcard = MatchmakingUtils.buildVCard(item);

        String imageUrl = MatchmakingUtils.getImageUrl(item);

        // sectors get the "MM." prefix, visiting days do not
        List<String> visitingDays = MatchmakingUtils.getVisitingDays(item);
        List<String> offers = MatchmakingUtils.getTypeIds(item);

        // do EXPENSIVE lookups!!
        filterSelections = new HashMap<String, ThemeMap>();

        if (visitingDays != null && !visitingDays.isEmpty()) {
            ThemeMap tm = new ThemeMap();
            tm.setDefault(new ArrayList<String>());
            String rootId = null;
            for (int i = 0; i < visitingDays.size(); i++) {
                ContentNode vehicle = DetailLoaders.loadVehicle(visitingDays.get(i));
                if (vehicle == null) {
                    // unknown id...
                    AppLogger.logError("unknown visiting day: " + visitingDays.get(i));
                    continue;
                }
                // The first known day fixes the root; days from another root are logged and left
                // out. Example: D1 and D2 under R and D3 under S store [D1, D2] under R.
                if (rootId == null) {
                    rootId = vehicle.getRootId();
                    tm.addDefault(vehicle.getId());
                }
                else {
                    if (rootId.equals(vehicle.getRootId())) {
                        tm.addDefault(vehicle.getId());
                    }
                    else {
                        AppLogger.logError("mismatch for visiting day: " + visitingDays.get(i));
                    }
                }
            }
            // Stored only when at least one day was accepted.
            if (rootId != null && !tm.getDefaultValues()
                                     .isEmpty())
                filterSelections.put(rootId, tm);
        }

        if (offers != null && !offers.isEmpty()) {
            ThemeMap tm = new ThemeMap();
            // Offers go into the "offer" slot rather than the default slot; the same root rule as
            // for visiting days applies.
            tm.setValues("offer", new ArrayList<String>());
            String rootId = null;
            for (int i = 0; i < offers.size(); i++) {
                ContentNode vehicle = DetailLoaders.loadVehicle("MM." + offers.get(i));
                if (vehicle == null) {
                    // unknown id...
                    AppLogger.logError("unknown sector: " + offers.get(i));
                    continue;
                }
                if (rootId == null) {
                    rootId = vehicle.getRootId();
                    tm.addValue("offer", vehicle.getId());
                }
                else {
                    if (rootId.equals(vehicle.getRootId())) {
                        tm.addValue("offer", vehicle.getId());
                    }
                    else {
                        AppLogger.logError("mismatch for sector: " + offers.get(i));
                    }
                }
            }
            // When offers share a root with the visiting days, this put replaces that
            // visiting-days entry.
            if (rootId != null && !tm.getValues("offer")
                                     .isEmpty())
                filterSelections.put(rootId, tm);
        }

        // An empty map becomes null so saveProfile sees no selections.
        if (filterSelections.isEmpty())
            filterSelections = null;

        loadAvatarAndApply(vcard, imageUrl, true, "vmp");
    }

    /*****************************************************************************************************************************
     * Callbacks
     *****************************************************************************************************************************/

    public static interface BooleanCallback {
        /**
         * Receives the outcome of an options refresh through UserFetchCallback; refreshOptions
         * also accepts null when no result is needed.
         */
        void onResult(boolean ok);
    }
}
