/*
 * Loads matchmaking contacts into a two-section list, recommendations first and users second, and
 * serves as the HTTP callback for that fetch. reloadList builds a fresh adapter, then either
 * starts a network task for the stored user or, with no usable user, replays a cached mm.json
 * response through onSuccess. onSuccess accepts either a bare JSON array, which all goes into
 * offers, or an object with users, recommendations and optional section titles, then starts a
 * LoadTask to fill the adapter. The filter is shared through MatchmakingApi.criteria: read on
 * construction and written back in saveState.
 */
package de.teldatix.android.eyeguidecf.search;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.Menu;
import android.widget.Toast;

import de.teldatix.android.eyeguidecf.AppLogger;
import de.teldatix.android.eyeguidecf.AppSettings;
import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.StorageManager;
import de.teldatix.android.eyeguidecf.core.data.model.base.Item;
import de.teldatix.android.eyeguidecf.matchmaking2.Contact;
import de.teldatix.android.eyeguidecf.matchmaking2.ContactProfile;
import de.teldatix.android.eyeguidecf.matchmaking2.ContactProvider;
import de.teldatix.android.eyeguidecf.matchmaking2.MatchmakingApi;
import de.teldatix.android.eyeguidecf.matchmaking2.ContactItemFactory;
import de.teldatix.android.eyeguidecf.adapter.sort.ItemListener;
import de.teldatix.android.eyeguidecf.adapter.sort.SearchGroup;
import de.teldatix.android.eyeguidecf.adapter.sort.SectionProvider;
import de.teldatix.android.eyeguidecf.adapter.sort.SectionedSortAdapter;
import de.teldatix.android.eyeguidecf.core.list.filter.Choice;
import de.teldatix.android.eyeguidecf.core.list.sort.SortOrder;
import de.teldatix.android.eyeguidecf.network.ResponseCallback;
import de.teldatix.android.eyeguidecf.ewes.R;
import de.teldatix.android.eyeguidecf.guide2015.view.listitem.ItemAdapter;
import de.teldatix.android.eyeguidecf.guide2015.view.listitem.ItemFactory;
import de.teldatix.android.eyeguidecf.util.MatchmakingUtils;
import de.teldatix.android.eyeguidecf.util.UriFactory;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MatchmakingList extends BaseListController implements ItemListener, ResponseCallback {

    /**
     * Returns null when mm.json does not exist; if getOrCreateFile throws, the exception is logged
     * and the still-null reference is returned, so callers need only a null check.
     */
    private File getCacheFile() {
        File cache = null;
        try {
            cache = StorageManager.INSTANCE.getOrCreateFile("mm.json", false, false);
            if(!cache.exists()) {
                return null;
            }
        }
        catch (Exception e) {
            AppLogger.logException(e);
        }
        return cache;
    }

    /**
     * Passed to searchMatches; it is changed only through setWithPhoto, not from the filter
     * Choice.
     */
    protected boolean withPhoto;
    /**
     * Passed to searchMatches; subclasses set it to request confirmed contacts only.
     */
    protected boolean confirmedOnly;
    /**
     * Stored user whose offers and searches lists receive parsed profiles; assigned in reloadList,
     * or replaced by an empty Contact when the cache file is used.
     */
    Contact chatData;
    /**
     * Both label providers are recreated in createRequest and given their text in onSuccess, so
     * section titles follow the latest response.
     */
    private LabelProvider recommendationsLabel;
    private LabelProvider usersLabel;

    public MatchmakingList(Uri uri, ViewHost host) {
        super(uri, host);
        // Starting from MatchmakingApi.criteria, which saveState writes back, keeps the chosen
        // filter when the controller is recreated.
        filter = MatchmakingApi.criteria;
    }

    @Override
    public Uri getMenuUri(int menuId) {
        return null;
    }

    @Override
    public void updateMenu(Menu menu) {
        super.updateMenu(menu);
    }

    @Override
    public String getSubtitle() {
        return null;
    }

    @Override
    public String getSortLabel() {
        return null;
    }

    @Override
    public SortOrder[] getSortModes() {
        return new SortOrder[0];
    }

    @Override
    public String getEmptyMessage() {
        return EyeGuideCFApp.getInstance().getString(R.string.no_matches_found);
    }

    @Override
    public int getDefaultPosition() {
        return  -1;
    }

    @Override
    public String getHint() {
        return EyeGuideCFApp.getInstance().getString(R.string.search_text);
    }

    @Override
    public Class getItemClass() {
        return ContactProfile.class;
    }

    @Override
    public Choice getFilterConfig() {
        // With no filter, the defaults withPhoto=false and confirmedOnly=false are used.
        return filter == null? createDefaultFilter() : filter;
    }

    @Override
    public String getQuery() {
        return null;
    }

    @Override
    public String saveState() {
        // The filter is published before the rest of the state is saved, so a new controller picks
        // it up in its constructor.
        MatchmakingApi.criteria = filter;
        return super.saveState();
    }

    @Override
    public boolean supportsAlphaFilter() {
        // Alpha filtering is offered under the same condition that hides the filter drawer: no
        // matchmaking filter themes configured.
        return AppSettings.hasNoMatchMakingFilterThemes();
    }

    @Override
    public Uri getItemUri(Item item) {
        if (item instanceof ContactProfile) {
            return UriFactory.accountUri(item.getKey());
        }
        return null;
    }

    @Override
    public void onGroupLoaded(de.teldatix.android.eyeguidecf.core.data.model.base.ItemFactory itemFactory, List<Item> items) {

    }

    @Override
    protected void saveExtras(JSONObject extraState) {
    }

    @Override
    protected void loadExtras(JSONObject extraState) {

    }

    @Override
    public void onSorted(List<Item> items) {

    }

    @Override
    public void onGroupsUpdated(List<SearchGroup> groups) {
    }

    @Override
    public void reloadList() {
        try {
            // A new adapter and new label providers are built on every reload; if building fails,
            // the listener gets the error and result is null so no earlier adapter stays in use.
            result = createRequest(filter, sortMode, alphaFilter);
        } catch (Exception e) {
            if (listener != null) {
                listener.onError(e);
            }
            result = null;
            return;
        }
        // The listener is told about the still-empty adapter right away; rows are filled later
        // when onSuccess starts the LoadTask.
        result.setActive(true);
        if (listener != null) {
            listener.onResult(ListController.FilterMode.DEFAULT);
        }
        chatData = MatchmakingApi.loadUser(EyeGuideCFApp.getInstance());
        // The network fetch runs only when a user is stored and not flagged missing; its outcome
        // comes back through onSuccess, onHttpError or onException.
        if (chatData != null && !MatchmakingApi.isUserMissing()) {
            loadingTask = createLoadTask();
        }
        else {
            // No usable user: fall back to the cached response file
            File cacheFile = getCacheFile();
            // onDataLoaded fires here only when there is no cache file or it could not be used; a
            // usable cache goes through onSuccess instead.
            if((cacheFile == null || !loadFromFile(cacheFile)) && listener != null) {
                listener.onDataLoaded();
            }
        }
    }

    @Override
    protected ItemFactory getResultProvider() {
        return new ItemAdapter();
    }

    @Override
    protected Choice createDefaultFilter() {
        Choice choice = new Choice();
        choice.put("withPhoto", false);
        choice.put("confirmedOnly", false);
        return choice;
    }

    protected AsyncTask<String, Void, Object> createLoadTask() {
        return MatchmakingApi.searchMatches(EyeGuideCFApp.getInstance().getApplicationContext(), false, this,
            chatData, getFilterConfig(), withPhoto, alphaFilter, confirmedOnly);
    }

    @Override
    protected SectionedSortAdapter createRequest(Choice config, SortOrder sortMode, String alphaFilter) throws Exception {
        ContactProvider provider = new ContactProvider();
        ContactItemFactory recommendationProvider = new ContactItemFactory();
        // The chosen order is stored under lastSortOrder, while both sections below are added with
        // SortOrder.NONE.
        EyeGuideCFApp.getInstance().putStringPref("lastSortOrder", sortMode.toString());
        SectionedSortAdapter adapter = new SectionedSortAdapter(true);
        recommendationsLabel = new LabelProvider();
        usersLabel = new LabelProvider();
        // Recommendations are added before users, so they are the first section; both sections
        // report to this listener and take their titles from a LabelProvider.
        adapter.addSection(recommendationProvider, SortOrder.NONE, 0, this, recommendationsLabel);
        adapter.addSection(provider, SortOrder.NONE, 0, this, usersLabel);
        return adapter;
    }

    @Override
    public void applyConfig(Choice filter) {
        // The alpha filter and cached result are cleared so the reload does not reuse rows
        // produced under the old filter.
        this.filter = filter;
        alphaFilter = null;
        cachedResult = null;
        reloadList();
    }

    @Override
    protected boolean isAlphaSupported() {
        return true;
    }

    public void setWithPhoto(boolean value) {
        withPhoto = value;
    }

    /**
     * The filter drawer is offered only when matchmaking filter themes are configured.
     */
    public boolean isFilterHidden() {
        return AppSettings.hasNoMatchMakingFilterThemes();
    }

    /**
     * Puts all items of a section under one key and label, the text set after the response;
     * compare returns 0, so it imposes no order inside the section, and the section title is
     * always empty.
     */
    class LabelProvider implements SectionProvider {

        private String label;

        public void setLabel(String label) {
            this.label = label;
        }

        @Override
        public int compare(Item item1, Item item2) {
            return 0;
        }

        @Override
        public String sectionKeyOf(List<Item> items, Item item) {
            return label;
        }

        @Override
        public String sectionTitleOf(List<Item> items, Item item) {
            return "";
        }

        @Override
        public String sectionLabelOf(List<Item> items, Item item) {
            return label;
        }
    }

    /**
     * Returns true when the file holds non-empty text and it was handed to onSuccess; an empty or
     * unreadable file returns false so reloadList reports the load as finished. An empty Contact
     * is created and stored first so onSuccess has an object to fill.
     */
    private boolean loadFromFile(File cacheFile) {
        boolean ok = false;
        try {
            String json = StorageManager.INSTANCE.readText(cacheFile);
            if(!TextUtils.isEmpty(json)) {
                chatData = new Contact();
                MatchmakingApi.saveUser(chatData);
                onSuccess(json);
                ok = true;
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        return ok;
    }

    @Override
    public void onSuccess(String result) {
        // The task handle is cleared first so checks such as ChatList.markChatRead see that no
        // load is running.
        loadingTask = null;
        String recommendationsLabel = "";
        String usersLabel = "";
        try {
            // A top-level array is a plain profile list: for input like "[{...},{...}]" both
            // profiles go to offers, and both section titles stay empty and fall back to the
            // defaults below.
            if(result != null && result.startsWith("[")) {
                JSONArray json = new JSONArray(result);
                this.chatData.offers = MatchmakingUtils.parseProfiles(json);
                this.chatData.searches = MatchmakingUtils.parseProfiles((JSONArray) null);
            }
            else {
                // Object form: users go into offers, recommendations into searches, and the
                // optional title fields name the sections.
                JSONObject json = new JSONObject(result);
                this.chatData.offers = MatchmakingUtils.getUsers(json);
                this.chatData.searches = MatchmakingUtils.getRecommendations(json);
                recommendationsLabel = json.optString("recommendations_title");
                usersLabel = json.optString("users_title");
            }
            // optString yields "" for a missing key, so an absent or empty title falls back to the
            // string resource.
            recommendationsLabel  = TextUtils.isEmpty(recommendationsLabel)?
                    EyeGuideCFApp.getInstance().getApplicationContext().getString(R.string.mm_recommendations):recommendationsLabel;
            usersLabel = TextUtils.isEmpty(usersLabel)?
                    EyeGuideCFApp.getInstance().getApplicationContext().getString(R.string.mm_networker):usersLabel;
            this.recommendationsLabel.setLabel(recommendationsLabel);
            this.usersLabel.setLabel(usersLabel);
            // Refills the existing adapter from the parsed lists through LoadTask, applying the
            // current alpha filter.
            startTask(new LoadTask(this.result, alphaFilter));
        } catch (JSONException e) {
            AppLogger.logException(e);
            listener.onError(e);
        }
    }

    @Override
    public void onHttpError(int status, String result) {
        loadingTask = null;
        // 403: clear the match request flag and store the user again
        if(status == 403) {
            chatData.isMatchRequested = false;
            MatchmakingApi.saveUser(chatData);
            Context context = EyeGuideCFApp.getInstance().getApplicationContext();
            MatchmakingUtils.showConfirmationLost(context);
            listener.onDataLoaded();
        }
        else {
            // Any other status becomes a RuntimeException carrying the response body and is
            // handled like a failed request.
            onException(new RuntimeException(result));
        }
    }

    @Override
    public void onException(Exception e) {
        loadingTask = null;
        // Both lists are emptied so no earlier contacts are shown, then the error is reported, a
        // toast is shown and loading is marked finished.
        chatData.offers.clear();
        chatData.searches.clear();
        listener.onError(e);
        Toast.makeText(EyeGuideCFApp.getInstance(), R.string.exhibitor_details_appointment_request_failed, Toast.LENGTH_SHORT).show();
        listener.onDataLoaded();
    }
}
