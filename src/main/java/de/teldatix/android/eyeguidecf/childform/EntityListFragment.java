/*
 * Drives a searchable, sortable and filterable list screen whose data comes from a ListController
 * built from the fragment's URI in createContentView. The controller does the loading. The
 * fragment feeds it search text from afterTextChanged, filter choices from the filter dialog and
 * preview, and sort cycles from the menu. The controller answers through onResult, onDataLoaded
 * and onError, where the adapter, empty view, filter preview and menu are updated. The
 * ignoreTextChange flag keeps text this class writes itself from becoming a filter, and
 * recoveryData plus listPosition carry search state and scroll position across instance-state
 * saves.
 */
package de.teldatix.android.eyeguidecf.childform;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.teldatix.android.eyeguidecf.AppLogger;
import de.teldatix.android.eyeguidecf.AppSettings;
import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.ewes.R;
import de.teldatix.android.eyeguidecf.adapter.EditableListAdapter;
import de.teldatix.android.eyeguidecf.adapter.SectionedAdapter;
import de.teldatix.android.eyeguidecf.core.list.filter.Choice;
import de.teldatix.android.eyeguidecf.core.list.sort.SortOrder;
import de.teldatix.android.eyeguidecf.config.tabs.TabState;
import de.teldatix.android.eyeguidecf.core.data.model.base.Item;
import de.teldatix.android.eyeguidecf.core.data.model.content.ContentNode;
import de.teldatix.android.eyeguidecf.db.AppContext;
import de.teldatix.android.eyeguidecf.db.ChangeListener;
import de.teldatix.android.eyeguidecf.db.DownloadStore;
import de.teldatix.android.eyeguidecf.data.service.Reservations;
import de.teldatix.android.eyeguidecf.fragments.BaseFragment2;
import de.teldatix.android.eyeguidecf.guide2015.view.FilterPreview;
import de.teldatix.android.eyeguidecf.guide2015.view.IndexableListView;
import de.teldatix.android.eyeguidecf.guide2015.view.ViewFinder;
import de.teldatix.android.eyeguidecf.resource.EntityResource;
import de.teldatix.android.eyeguidecf.search.CategoryFragmentBase;
import de.teldatix.android.eyeguidecf.search.ListController;
import de.teldatix.android.eyeguidecf.search.UriRouter;
import de.teldatix.android.eyeguidecf.search.ViewHost;
import de.teldatix.android.eyeguidecf.themefilter.ThemeFilterDialog;
import de.teldatix.android.eyeguidecf.util.AdDisplayHelper;
import de.teldatix.android.eyeguidecf.util.PermissionUtils;
import de.teldatix.android.eyeguidecf.util.UriFactory;
import de.teldatix.android.eyeguidecf.views.BackloadImageView;

import java.io.File;

/**
 * Fragment that provides a searchable list for a given data type. Populates
 * the list view and provides sort and filter options if applicable.
 */
public class EntityListFragment extends BaseFragment2 implements FilterPreview.ActionHandler, ThemeFilterDialog.ThemeFilterListener, ViewHost, TextWatcher, TextView.OnEditorActionListener, AdapterView.OnItemClickListener, ChangeListener {

    /**
     * Set when a downloadable resource is clicked and read once permission request 5 is granted,
     * then cleared.
     */
    private EntityResource pendingDownload;
    protected BackloadImageView backgroundView;
    /**
     * Running reservation-profile request; it is cancelled before a new one starts and when the
     * fragment stops, so at most one is tracked.
     */
    private AsyncTask<String, Void, Object> reservationTask;
    protected EditText searchField;
    private TextView emptyText;
    protected IndexableListView listView;
    protected FilterPreview filterPreview;
    protected ListController listController;
    /**
     * When true, the next afterTextChanged call is swallowed and the flag reset, so setText calls
     * made by this class do not push a filter into the controller.
     */
    protected boolean ignoreTextChange;
    /**
     * Controller state from saveState; onStart hands it back via setSearchText instead of
     * reloading, and onDataLoaded or onError then clears it.
     */
    protected String recoveryData;
    /**
     * Saved list scroll state, restored once on the next successful load and then dropped, so
     * later loads use the default position.
     */
    protected Parcelable listPosition;
    /**
     * Choice reported by onSelectionSet but not yet confirmed; while set, the filter dialog opens
     * with it instead of the controller's filter config.
     */
    protected Choice pendingSelection;

    /**
     * Starts edit mode: hides the keyboard, clears and disables the search field
     * and switches the list into edit mode.
     */
    final void startEditMode() {
        // Only lists backed by an EditableListAdapter can be edited, and a second call while
        // already editing does nothing.
        if (!editMode && getListView().getAdapter() instanceof EditableListAdapter) {
            hideKeyboard();
            // Set before clearing the text so the resulting afterTextChanged does not apply an
            // empty filter.
            ignoreTextChange = true;
            getSearchField().setText("");
            getSearchField().setEnabled(false);
            getListView().enterEditMode();
            editMode = true;
            refreshList();
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // If either the input manager or the fragment view is missing, nothing is hidden.
        if (imm != null && getView() != null) {
            imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        }
    }

    /**
     * Finishes edit mode by enabling the search field again and leaving the list's edit mode.
     */
    private void stopEditMode() {
        // Unlike finishEditMode this runs without any guard and touches neither menu nor
        // controller, which lets onDestroy call it at any time.
        getSearchField().setEnabled(true);
        getListView().exitEditMode();
        editMode = false;
    }

    private void startReservationTask() {
        AdapterUpdateListener listener = new AdapterUpdateListener(this);
        // Without network nothing happens and any earlier task keeps running.
        if (EyeGuideCFApp.getInstance().isNetworkAvailable()) {
            if (reservationTask != null && !reservationTask.isCancelled()) {
                reservationTask.cancel(true);
            }
            reservationTask = Reservations.requestProfile(getContext(), listener, false, true);
        }
    }

    /**
     * Finishes edit mode if it is active.
     *
     * @param listCleanup reload the list instead of only refreshing it
     */
    private void finishEditMode(boolean listCleanup) {
        // Same guard as startEditMode, so calling this outside edit mode does nothing.
        if(editMode && getListView().getAdapter() instanceof EditableListAdapter) {
            stopEditMode();
            refreshList();
            // False asks the controller to refresh; true asks it to reload the whole list.
            if (!listCleanup) {
                getListController().refresh();
            } else {
                getListController().reloadList();
            }
        }
    }

    @Override
    public int getContentId() {
        // Menu resource whose sort and edit items populateMenu shows, hides and retitles.
        return R.menu.menu_entity_list_fragment;
    }

    @Override
    protected boolean needsPreload() {
        return false;
    }

    @Override
    public boolean allowsSplash() {
        return false;
    }

    @Override
    protected String getSplashId() {
        String id = super.getSplashId();
        // Falls back to the controller's query when the base class gives no splash id.
        return TextUtils.isEmpty(id) ? getListController().getQuery() : id;
    }

    @Override
    protected boolean isLoadingRequired() {
        return false;
    }

    protected View getEmptyView() {
        return emptyText;
    }

    /**
     * Empty hook, called from afterTextChanged, onEditorAction, onStop, the edit menu item and
     * both filter dialog callbacks, so a subclass can react at those points.
     */
    protected void onPreloadSuccess() {

    }

    public EditText getSearchField() {
        return searchField;
    }

    public ListController getListController() {
        return listController;
    }

    protected IndexableListView getListView() {
        return listView;
    }

    /**
     * Only rebuilds the options menu, so the edit and sort items follow editMode and the current
     * result.
     */
    protected void refreshList() {
        refreshMenu();
    }

    /**
     * Runs once at the end of the next onDataLoaded and is then cleared; the edit menu stores one
     * here before clearing the alpha filter so it runs after that reload.
     */
    protected Runnable pendingAction = null;

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Invoked by the text field if the contents change.
     * @param s the current field contents
     */
    @Override
    public void afterTextChanged(Editable s) {
        onPreloadSuccess();
        if (!ignoreTextChange) {
            String filter = getSearchField().getText().toString().trim();
            // The filter is sent only if it has at least getMinFilterLength characters and is not
            // a change from empty to empty. With the default minimum 0, typing "ab" sets "ab",
            // erasing it sets "" because the controller still holds "ab", and blank input with no
            // filter held is skipped; "  " counts as blank after trim.
            if (!(filter.length() < getMinFilterLength()
                    || (TextUtils.isEmpty(filter)
                        && TextUtils.isEmpty(getListController().getAlphaFilter())))) {
                getListController().setAlphaFilter(filter);
            }
        } else {
            // Consumes the flag, so only the one programmatic change is skipped.
            ignoreTextChange = false;
        }
    }

    /**
     * Override in subclass to set the minimum length required for filtering.
     * @return minimum filter length
     */
    public int getMinFilterLength() {
        return 0;
    }


    @Override
    public void onSelectionSet(Choice choice) {
        // The choice is kept for the dialog while a null config is applied to the controller.
        pendingSelection = choice;
        getListController().applyConfig((Choice)null);
    }

    @Override
    public void onSelectionDone(Choice choice) {
        pendingSelection = null;
        dismissSplash();
        filterPreview.setFilter(choice);
        getListController().applyConfig(choice);
        // Clearing the search field with the flag set drops the text without sending an empty
        // alpha filter.
        ignoreTextChange = true;
        getSearchField().setText("");
    }

    protected ListController createListController(Uri uri) throws Exception {
        ListController controller = UriRouter.getInstance().createController(uri, this, this);
        // The new controller is resumed right away unless tracking is switched off for this
        // fragment.
        if (!noTracking) {
            controller.onResume();
        }
        return controller;
    }

    @Override
    public void populateMenu(Menu menu) {
        MenuItem sortMenu = menu.findItem(R.id.fragment_entity_list_sort_menu);
        MenuItem editMenu = menu.findItem(R.id.fragment_entity_list_edit_menu);

        if (getListController() != null) {
            SortOrder[] modes = getListController().getSortModes();
            // One sort mode hides the sort item and shows the edit item only for MANUAL, titled by
            // editMode. Several modes hide the edit item and label the sort item with the mode a
            // tap would switch to, or hide it when that mode has no label. No modes hides both.
            if(modes != null && modes.length > 0) {
                if(modes.length == 1) {
                    sortMenu.setVisible(false);
                    editMenu.setVisible(modes[0] == SortOrder.MANUAL);
                    editMenu.setTitle(editMode ? R.string.fav_menu_edit_stop : R.string.fav_menu_edit_begin);
                } else {
                    editMenu.setVisible(false);
                    int res = getSortLabelRes(getListController().getNextSortMode());
                    if(res > 0) {
                        sortMenu.setVisible(true);
                        sortMenu.setTitle(res);
                    } else {
                        sortMenu.setVisible(false);
                    }
                }
            } else {
                sortMenu.setVisible(false);
                editMenu.setVisible(false);
            }

            // The controller adjusts its own menu items after the fragment's.
            getListController().updateMenu(menu);
        }
    }

    private int getSortLabelRes(SortOrder o) {
        // Maps a sort mode to its label resource; -1 means no label, which populateMenu treats as
        // hiding the sort item.
        switch (o) {
            case S_ORDER_NUMERICS_FIRST:
            case S_ORDER_NUMERICS_LAST:
                return R.string.sort_sorder;
            case COUNTRY:
                return R.string.sort_country;
            case HALL_AND_S_ORDER:
            case HALL_AND_BOOTH:
                return R.string.sort_hall;
            default:
                return -1;
        }
    }

    protected void setEmptyText(String s) {
        emptyText.setText(s);
    }

    @Override
    public void onDestroy() {
        // Leaves edit mode and stops change notifications before the base teardown.
        stopEditMode();
        AppContext.getInstance().unregisterChangeListener(this);
        super.onDestroy();
    }

    @Override
    public FragmentListener getListener() {
        return listener;
    }

    protected void setFilterPreviewVisible(boolean visible) {
        filterPreview.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Executed after loading search result and populating the listview.
     */
    @Override
    public void onDataLoaded() {
        AppLogger.logInfo("onDataLoadSuccess");
        dismissSplash();

        // The filter area shows when the controller supports alpha filtering or the preview
        // already holds a filter; a non-empty filter config from the controller also turns it on
        // below.
        Boolean filterVisible = getListController().supportsAlphaFilter() || filterPreview.getCurrentFilter() != null;

        // After a state restore the search field is refilled with the controller's alpha filter,
        // and the flag stops that text from being applied again.
        if (recoveryData != null) {
            ignoreTextChange = true;
            getSearchField().setText(TextUtils.isEmpty(getListController().getAlphaFilter()) ? "" : getListController().getAlphaFilter());
            recoveryData = null;
        }

        // Check for search result and filter

        if (getListController().getFilterConfig() != null && !getListController().getFilterConfig().isEmpty()) {
            filterPreview.setFilter(getListController().getFilterConfig());
            filterVisible = true;
        }

        setFilterPreviewVisible(filterVisible);

        SectionedAdapter s = getListController().getCurrentResult();
        // With results the adapter is attached, and fast scroll is on only if SectionCheck finds
        // enough sections. The saved scroll position is restored, or else the controller's default
        // position is selected when it lies in 0..count-1; position 5 with 3 items is ignored.
        if (s != null && !s.isEmpty()) {
            setEmptyText("");
            getListView().setEmptyView(null);
            getListView().setAdapter(s);
            getListView().setFastScrollEnabled(SectionCheck.hasEnoughSections(s));
            if(listPosition != null) {
                getListView().onRestoreInstanceState(listPosition);
                listPosition = null;
            } else {
                int pos = getListController().getDefaultPosition();
                if (pos >= 0 && pos < s.getCount()) {
                    getListView().setSelection(pos);
                }
            }
        } else {
            // No or empty result shows the controller's empty message instead of a list.
            setEmptyText(getListController().getEmptyMessage());
            getListView().setAdapter(null);
            getListView().setEmptyView(getEmptyView());
        }

        getSearchField().setHint(getListController().getHint());
        refreshList();

        // Runs after adapter and menu are updated, so the action sees the freshly loaded list.
        if (pendingAction != null) {
            pendingAction.run();
            pendingAction = null;
        }
        maybeShowSplash();

        // Reservation status is requested after every successful load while the feature is
        // enabled.
        if (AppSettings.isReservationEnabled()) {
            startReservationTask();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Re-enables text handling that onStop and createContentView switched off.
        ignoreTextChange = false;

        // Restored state goes to the controller as search text instead of a full reload.
        if (!TextUtils.isEmpty(recoveryData)) {
            getListController().setSearchText(recoveryData);
        } else {
            // If we have no recovery data we trigger refresh at this point
            // (after we are fully set up).
            getListController().reloadList();
        }
    }

    @Override
    public void onStop() {
        // Set first so text changes during teardown are not sent to the controller; then the
        // running load and any reservation task are cancelled.
        ignoreTextChange = true;
        getListController().cancelLoading();
        onPreloadSuccess();

        if(reservationTask != null && !reservationTask.isCancelled()) {
            AppLogger.logInfo("cancel reservation status task " + instanceId);
            reservationTask.cancel(true);
        }

        super.onStop();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Consumes the keyboard's search action without filtering; filtering happens in
        // afterTextChanged as the user types.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            onPreloadSuccess();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Item item = (Item) getListView().getAdapter().getItem(position);
        // A downloadable resource first asks for storage-write permission and is opened in
        // onPermissionGranted; an inactive item shows the not-unlocked dialog; any other item
        // opens the controller's URI for it.
        if(item instanceof EntityResource) {
            pendingDownload = (EntityResource) item;
            PermissionUtils.requestStorageWritePermission(this, R.string.permission_desc_download);
        } else if (!UriFactory.isActive(item)) {
            showNotUnlockedDialog(item);
        } else {
            Uri uri = getListController().getItemUri(item);
            if (uri != null) {
                // hand the search placeholder over to content nodes
                String searchTerm = this.uri.getQueryParameter("searchPlaceholder");
                if (searchTerm != null) {
                    if (item instanceof ContentNode) {
                        Uri.Builder b = uri.buildUpon();
                        b.appendQueryParameter("searchPlaceholder", searchTerm);
                        uri = b.build();
                    }
                }
                // Expandable items pass the current adapter and clicked position along with the
                // URI.
                if (item.isExpandable()) {
                    listener.openUriWithList(uri, getListView().getAdapter(), position);
                } else {
                    listener.openUri(uri);
                }
            }
        }
    }

    @Override
    protected TabState loadBanner(Uri uri) {
        TabState state = super.loadBanner(uri);

        // A banner state is built only when the base class gave none and the controller has a real
        // subtitle, meaning neither empty nor "-1".
        if (state == null && getListController() != null) {
            String id = getListController().getQuery();
            String title = getListController().getSubtitle();
            String sort = getListController().getSortLabel();

            if (!TextUtils.isEmpty(title) && !"-1".equals(title)) {
                // use the category id if the controller is category based
                String category = null;
                if (getListController() instanceof CategoryFragmentBase) {
                    category = ((CategoryFragmentBase) getListController()).getCategory().getId();
                }
                // The last flag is true only when splash is allowed and the query id is also
                // neither empty nor "-1".
                state = new TabState(title, sort, instanceId, category, true, !noSplash && !TextUtils.isEmpty(id) && !"-1".equals(id));
            }
        }
        return state;
    }

    public void setFilterVisible(boolean filterVisible) {
        // Read only in createContentView, so it must be set before the view is created to affect
        // the search field.
        this.filterVisible = filterVisible;
    }

    protected void addEmptyView(LayoutInflater inflater, RelativeLayout content) {
        View emptyView = inflater.inflate(R.layout.view_empty_list, null);
        // Starts hidden; onDataLoaded and onError install it as the list's empty view when there
        // is nothing to show.
        emptyView.setVisibility(View.GONE);
        emptyText = ViewFinder.findTextView(emptyView, R.id.view_entity_list_empty);
        content.addView(emptyView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onPermissionGranted(int requestCode) {
        // For code 5 the download set in onItemClick is looked up in the download store and
        // cleared, then opened or reported as not found. Other codes go to the controller if it
        // handles calendar permission results.
        if(requestCode == 5) {
            File f = DownloadStore.getInstance().findFile(pendingDownload.getUrl());
            pendingDownload = null;
            if(f.exists()) {
                openFile(f);
            } else {
                Toast.makeText(getContext(), R.string.download_not_found, Toast.LENGTH_LONG).show();
            }
        } else if (getListController() instanceof AdDisplayHelper.CalendarCallback && getListController() != null) {
            ((AdDisplayHelper.CalendarCallback) getListController()).onPermissionResult(requestCode);
        }
    }


    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) throws Exception {
        View root = inflater.inflate(R.layout.fragment_entity_list, container, false);
        if(!TextUtils.isEmpty("listenbackground.png")) {
            backgroundView = new BackloadImageView(getActivity(), "listenbackground.png");
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            backgroundView.setLayoutParams(params);
            RelativeLayout layout = root.findViewById(R.id.entity_list_container);
            if(layout != null) {
                // Inserted at index 0 so the background is drawn behind the other children.
                layout.addView(backgroundView, 0);
            }
        }

        addEmptyView(inflater, (RelativeLayout)root);
        listView = root.findViewById(R.id.fragment_entity_list_listview);
        getListView().setOnItemClickListener(this);

        searchField = ViewFinder.findEditText(root, R.id.fragment_entity_list_text_filter, this);
        getSearchField().setOnEditorActionListener(this);
        filterPreview = root.findViewById(R.id.fragment_entity_list_filter_preview);
        filterPreview.setFilterPreviewActionHandler(this);

        // View creation fails when no controller can be built for the URI.
        listController = createListController(uri);
        if(getListController() == null) {
            throw new Exception("List controller can't be null");
        }
        // A title that is already set takes precedence over the controller's.
        if (title == null) {
            title = getListController().getTitle();
        }

        // The first text change after setup is ignored; onStart clears the flag.
        ignoreTextChange = true;
        pendingSelection = null;
        editMode = false;

        // Restores search state and scroll position; a fresh start clears both so stale values are
        // not reused.
        if(savedInstanceState != null) {
            if(savedInstanceState.containsKey("recoveryData")) {
                recoveryData = savedInstanceState.getString("recoveryData");
            }
            listPosition = savedInstanceState.getParcelable("listPos");
        } else {
            recoveryData = null;
            listPosition = null;
        }

        // Paired with the unregister call in onDestroy.
        AppContext.getInstance().registerChangeListener(this);

        searchField.setVisibility(!filterVisible ? View.GONE : View.VISIBLE);
        return root;
    }

    /**
     * Only controls the search field's visibility at view creation.
     */
    boolean filterVisible = true;
    protected boolean editMode = false;

    private void openFile(File f) {
        // The viewer is picked by lower-cased extension, so "A.PDF" opens as a PDF; files matching
        // none of the three kinds are not opened.
        String path = f.getPath().toLowerCase();
        if(path.endsWith(".pdf")) {
            AdDisplayHelper.openPdf(this, f);
        } else if(path.endsWith(".mp4")) {
            AdDisplayHelper.openVideo(this, f);
        } else if(isOfficeDocument(f)) {
            AdDisplayHelper.openDocument(this, f);
        }
    }

    @Override
    public Dialog createDialog(int id, Bundle args) {
        // Id 26 is the filter dialog that onSortSelected opens via showScreen; it starts from the
        // pending choice if there is one, otherwise from the controller's filter config.
        if(id == 26) {
            onPreloadSuccess();
            return  new ThemeFilterDialog(getActivity(), getListController().getItemClass(),this, pendingSelection == null ? getListController().getFilterConfig() : pendingSelection);
        }
        return super.createDialog(id, args);
    }

    @Override
    public void onDialogCreated(int id, Dialog dialog) {
        onPreloadSuccess();
        // Re-initialises a reused dialog with the same starting choice as createDialog and, for
        // category lists, with the category as its source.
        if(id == 26 && dialog instanceof ThemeFilterDialog) {
            ThemeFilterDialog d = (ThemeFilterDialog) dialog;
            d.initialize(getListController().getItemClass(), this, pendingSelection == null ? getListController().getFilterConfig() : pendingSelection);
            if (getListController() instanceof CategoryFragmentBase) {
                d.setSource(((CategoryFragmentBase)getListController()).getCategory());
            }
        } else {
            super.onDialogCreated(id, dialog);
        }
    }

    @Override
    public boolean onMenuItemSelected(MenuItem item) {
        if (item != null) {
            if (item.getItemId() == R.id.fragment_entity_list_sort_menu) {
                // The adapter is detached before cycling so the old order is not shown while the
                // controller re-sorts; onDataLoaded attaches the new result.
                getListView().setEmptyView(null);
                getListView().setAdapter(null);
                getListController().cycleSortMode();
                return true;
            } else if (item.getItemId() == R.id.fragment_entity_list_edit_menu) {
                onPreloadSuccess();
                if(!editMode) {
                    if(getListController() != null) {
                        // With an alpha filter active, the stored pendingAction runs after the
                        // reload that clearing the filter causes, instead of starting edit mode at
                        // once.
                        if (!TextUtils.isEmpty(getListController().getAlphaFilter())) {
                            pendingAction = new DelayedLoadRunnable(this);
                            getListController().clearAlphaFilter();
                        } else {
                           startEditMode();
                        }
                    }
                } else {
                    // Tapping edit while editing ends edit mode with a refresh, not a reload.
                    finishEditMode(false);
                }
            } else if (getListController() != null) {
                // Other ids are resolved by the controller to a URI; ids it does not map give
                // false.
                Uri uri = getListController().getMenuUri(item.getItemId());
                if (uri != null) {
                    listener.openUri(uri);
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onChanged(String table, Class dataClass, Integer id) {
        if(listView != null) {
            // Any data change, whatever the table or id, redraws the visible rows and the menu
            // without reloading.
            listView.invalidateViews();
        }
        refreshMenu();
    }

    @Override
    public void onComplete() {
        if(listView != null) {
            listView.invalidateViews();
        }
    }

    @Override
    public void onReset() {
        // Only controllers that accept the "fav_sort_changed" query react; edit mode ends with a
        // reload, then the list is reloaded again.
        if(getListController().acceptsQuery("fav_sort_changed")) {
            finishEditMode(true);
            getListController().reloadList();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        String savedData = getListController().saveState();
        // Empty controller state writes no key and leaves recoveryData as it was.
        if (!TextUtils.isEmpty(savedData)) {
            recoveryData = savedData;
            outState.putString("recoveryData", recoveryData);
        }
        // Scroll position is saved every time and restored once on the next load.
        listPosition = getListView().onSaveInstanceState();
        outState.putParcelable("listPos", listPosition);
    }

    @Override
    public void onResult(ListController.FilterMode mode) {
        AppLogger.logInfo("onBeforeDataLoad");
        if (getActivity() != null) {
            // Alpha filtering shows no progress indicator, so typing does not flash it; other
            // modes show it while the fragment is attached.
            if (mode != ListController.FilterMode.ALPHA_FILTER) {
                showProgress();
            }
        }
    }

    @Override
    public void onError(Exception e) {
        AppLogger.logNetworkAware(EntityListFragment.class, e);
        dismissSplash();
        // Drops recovery data so a failed restore is not retried, then shows the empty view with
        // no adapter.
        if (recoveryData != null) {
            recoveryData = null;
        }
        getListView().setEmptyView(getEmptyView());
        getListView().setAdapter(null);
    }

    @Override
    public void onSortSelected(Choice c) {
        // Opens the filter dialog built in createDialog and set up in onDialogCreated.
        showScreen(26);
    }

}
