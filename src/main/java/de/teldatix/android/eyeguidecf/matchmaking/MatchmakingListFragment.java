/*
 * Shows the matchmaking contact list on top of EntityListFragment and adds several extras around
 * it. Typing in the search field is debounced by 500 ms before FilterTextRunnable applies it. An
 * end-side drawer holds a FilterView. A teaser web page sits over a blurred copy of the list while
 * the user is missing or unconfirmed, and a one-time overlay points at the filter toolbar item.
 * createContentView must run first, because it sets the views, list controller and uiHandler that
 * the other methods use. onStart registers a broadcast receiver that reloads the list, onResume
 * marks the fragment resumed and may show the overlay, and onStop undoes what onStart added.
 */
package de.teldatix.android.eyeguidecf.matchmaking;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.drawerlayout.widget.DrawerLayout;

import de.teldatix.android.eyeguidecf.AppLogger;
import de.teldatix.android.eyeguidecf.AppSettings;
import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.StorageManager;
import de.teldatix.android.eyeguidecf.matchmaking2.Contact;
import de.teldatix.android.eyeguidecf.matchmaking2.MatchmakingApi;
import de.teldatix.android.eyeguidecf.search.MatchmakingList;
import de.teldatix.android.eyeguidecf.db.AppContext;
import de.teldatix.android.eyeguidecf.childform.EntityListFragment;
import de.teldatix.android.eyeguidecf.core.list.filter.Choice;
import de.teldatix.android.eyeguidecf.ewes.R;
import de.teldatix.android.eyeguidecf.fragments.KeyDownListener;
import de.teldatix.android.eyeguidecf.guide2015.view.FilterPreview;
import de.teldatix.android.eyeguidecf.guide2015.view.IndexableListView;
import de.teldatix.android.eyeguidecf.guide2015.view.ViewFinder;
import de.teldatix.android.eyeguidecf.util.WebViewSetup;
import de.teldatix.android.eyeguidecf.views.BackloadImageView;
import de.teldatix.android.eyeguidecf.views.BlurredLayout;
import de.teldatix.android.eyeguidecf.views.FilterView;
import de.teldatix.android.eyeguidecf.views.TargetOverlayView;
import de.teldatix.android.eyeguidecf.views.gallery.BaseWebViewClient;

public class MatchmakingListFragment extends EntityListFragment implements KeyDownListener {
    DrawerLayout drawerLayout;
    /**
     * When true, text changes go straight to the base class handling instead of the debounced
     * search.
     */
    protected boolean suppressTextChange = false;
    /**
     * Reloads the list whenever the confirm broadcast arrives. It is registered in onStart and
     * unregistered in onStop.
     */
    ConfirmReceiver confirmReceiver = new ConfirmReceiver();
    /**
     * Set only after a successful registration, so unregistering is skipped when registration
     * threw.
     */
    private boolean confirmReceiverRegistered;
    /**
     * Created lazily by showFilterHighlight and then reused. Its isClosed state decides whether
     * back presses and later highlight calls still act on it.
     */
    TargetOverlayView filterOverlay;
    private WebView webView;
    /**
     * Added to the title container in onStart when the filter hint applies, and removed again in
     * onStop.
     */
    private View.OnLayoutChangeListener layoutChangeListener = new LayoutChangeListener(this);
    private ViewGroup listContainer;
    /**
     * Set in onResume. showFilterHighlight does nothing until it is true.
     */
    private boolean resumed;
    /**
     * Created at the end of createContentView. FilterOverlayCloseListener posts its follow-up work
     * to it.
     */
    Handler uiHandler;
    /**
     * Null when the list controller hides the filter. setFilterPreviewVisible and onSelectionSet
     * test for this.
     */
    FilterView filterPanel;
    private BlurredLayout blurredLayout;
    /**
     * Must be true, together with resumed, before showFilterHighlight will attach the overlay.
     */
    boolean visible;

    class ConfirmReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context ctx, Intent intent)
        {
            // An exception from the reload is logged here rather than thrown out of onReceive.
            try
            {
                getListController().reloadList();
            }
            catch (Exception ex)
            {
                AppLogger.logException(ex);
            }
        }
    }

    /**
     * Links tapped in the teaser page are opened through the fragment listener.
     */
    private class FilterWebViewClient extends BaseWebViewClient
    {
        @Override
        public void handleUrl(WebView view, String newUrl)
        {
            Uri newUri = Uri.parse(newUrl);
            listener.openUri(newUri);
        }
    }

    /**
     * Reveals the blurred layout and loads the teaser file only when canShowTeaser allows it. It
     * relies on blurredLayout and webView from createContentView.
     */
    private void loadTeaser()
    {
        if (canShowTeaser())
        {
            String teaserUri = StorageManager.INSTANCE.getWebPath("matchmaking_teaser.html");
            blurredLayout.setVisibility(View.VISIBLE);
            loadHtml(teaserUri);
        }
    }

    /**
     * True while the mmFilterDone preference is unset and the hint page exists in web storage.
     */
    private boolean shouldShowFilterHint()
    {
        return !EyeGuideCFApp.getInstance().getBooleanPref("mmFilterDone", false)
                && StorageManager.INSTANCE.getWebFile("navbarhighlighting_matchmaking_filter.html").exists();
    }

    /**
     * The teaser applies while no user is stored or the user is not confirmed, and only if a
     * teaser path was resolved.
     */
    private boolean canShowTeaser()
    {
        String teaserUri = StorageManager.INSTANCE.getWebPath("matchmaking_teaser.html");
        return (MatchmakingApi.isUserMissing() || !MatchmakingApi.isConfirmed()) && !TextUtils.isEmpty(teaserUri);
    }

    /**
     * Registration failures are printed and swallowed, so the rest of onStart still runs.
     */
    private void registerConfirmReceiver()
    {
        try
        {
            IntentFilter filter = new IntentFilter();
            filter.addAction("de.teldatix.android.eyeguidecf.fragments.matchmaking.CONFIRM");
            getContext().registerReceiver(confirmReceiver, filter);
            // The flag is set only after registerReceiver has returned, so a failed registration
            // leaves nothing to unregister.
            confirmReceiverRegistered = true;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Runs the debounced search. It is created at field initialisation, so it posts to the looper
     * of the thread that builds the fragment.
     */
    Handler searchHandler = new Handler();

    /**
     * There is one shared instance, so removeCallbacks in afterTextChanged cancels the earlier
     * pending search before a new one is posted.
     */
    Runnable searchRunnable = new FilterTextRunnable(this);

    private void unregisterConfirmReceiver()
    {
        if (!confirmReceiverRegistered)
            return;
        // Cleared before unregistering, so a second call returns early instead of unregistering
        // twice.
        confirmReceiverRegistered = false;
        getContext().unregisterReceiver(confirmReceiver);
    }

    final void showFilterHighlight()
    {
        // Once the overlay exists and has been closed, further calls do nothing, so the highlight
        // does not reappear.
        if (filterOverlay == null || !filterOverlay.isClosed())
        {
            if (!visible || !resumed)
            {
                return;
            }

            View filterItem = getActivity().findViewById(R.id.action_toggle_filter);
            // Stays {0, 0} when the toolbar item is not found, which the check below treats like
            // an unlaid-out item.
            int[] location = {0, 0};
            if (filterItem != null)
            {
                filterItem.getLocationInWindow(location);
            }

            // the toolbar item has not been laid out yet
            if (location[0] == 0 && location[1] == 0)
            {
                return;
            }

            // The overlay and its web-page-finished listener are built only once and kept across
            // calls.
            if (filterOverlay == null)
            {
                filterOverlay = new TargetOverlayView(getContext());
                filterOverlay.setOnWebPageFinishedListener(new EndDrawerOpener(this));
            }

            // Clearing first keeps exactly one target, so index 0 below is the filter item on
            // every call.
            filterOverlay.getTargetList().clear();
            filterOverlay.addTarget("navbarhighlighting_matchmaking_filter.html", filterItem);
            // Aims at the item's centre. An item at window position (900, 40) sized 96 by 56 gives
            // the point (948, 68).
            int x = location[0] + Math.round(filterItem.getWidth() * 0.5f);
            int y = location[1] + Math.round(filterItem.getHeight() * 0.5f);
            filterOverlay.getTargetList().get(0).setPosition(new Point(x, y));

            if (filterOverlay.getParent() == null)
            {
                ViewGroup parent = (ViewGroup)getActivity().findViewById(android.R.id.content);
                // Adding at index getChildCount places the overlay above all existing content
                // children.
                parent.addView(filterOverlay, parent.getChildCount());
                // Records the hint as done as soon as the overlay is first attached, before the
                // user closes it.
                EyeGuideCFApp.getInstance().putScopedBoolean("mmFilterDone", true);
                // The close listener receives the same parent, so it removes the overlay from the
                // view group it was added to.
                filterOverlay.setOnCloseListener(new FilterOverlayCloseListener(this, parent));
            }
            else
            {
                // When the overlay is already attached, only a redraw is needed to show the
                // updated target position.
                filterOverlay.invalidate();
            }
        }
    }

    /**
     * Uses the filter menu only when filter themes are enabled and a stored user exists. Otherwise
     * it returns the base content id.
     */
    @Override
    public int getContentId()
    {
        if (!AppSettings.hasNoMatchMakingFilterThemes())
        {
            Contact contactData = MatchmakingApi.loadUser(EyeGuideCFApp.getInstance());
            if (contactData != null && !MatchmakingApi.isUserMissing())
            {
                return R.menu.menu_mm_filter;
            }
        }

        return super.getContentId();
    }

    /**
     * Debounces search. Each change cancels the pending search and posts a new one 500 ms later,
     * so typing a, b and c within half a second runs one search 500 ms after c. ignoreTextChange,
     * set in createContentView, swallows one change without scheduling a search and is then reset.
     */
    @Override
    public void afterTextChanged(Editable s)
    {
        if (suppressTextChange)
        {
            super.afterTextChanged(s);
        }
        else
        {
            searchHandler.removeCallbacks(searchRunnable);
            if (!ignoreTextChange)
            {
                searchHandler.postDelayed(searchRunnable, 500);
            }
            else
            {
                ignoreTextChange = false;
            }
        }
    }

    @Override
    protected void setFilterPreviewVisible(boolean visible)
    {
        // The preview stays hidden whenever the drawer's filter panel exists. It shows only when
        // there is no panel and visible is true.
        filterPreview.setVisibility(filterPanel != null || !visible ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // resumed is set before the highlight attempt, because showFilterHighlight returns early
        // without it.
        resumed = true;
        if (shouldShowFilterHint())
        {
            showFilterHighlight();
        }
    }

    @Override
    public void onStart()
    {
        registerConfirmReceiver();
        super.onStart();

        loadTeaser();
        // The layout listener is hooked only when no teaser covers the list and the hint is still
        // due. onStop removes it unconditionally.
        if (!canShowTeaser() && shouldShowFilterHint())
        {
            View top = getActivity().findViewById(R.id.left_title_container);
            if (top != null)
            {
                top.addOnLayoutChangeListener(layoutChangeListener);
            }
        }
    }

    @Override
    public void onStop()
    {
        // The guarded helper makes this a no-op when registration failed or already was undone.
        unregisterConfirmReceiver();
        super.onStop();
        // Mirrors the addition in onStart. Removing a listener that was never added has no
        // effect.
        View top = getActivity().findViewById(R.id.left_title_container);
        if (top != null)
        {
            top.removeOnLayoutChangeListener(layoutChangeListener);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // While the highlight overlay is open, back advances it and the event is consumed. In
        // every other case, returning false leaves the key to others.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            if (filterOverlay != null && !filterOverlay.isClosed())
            {
                filterOverlay.advance();
                return true;
            }
        }

        return false;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void loadHtml(String uri)
    {
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.loadUrl("file://" + uri);
        WebViewSetup.configure(webView);
        webView.setWebViewClient(new FilterWebViewClient());
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) throws Exception
    {
        View content = inflater.inflate(R.layout.fragment_mm_person_list, parent, false);

        listContainer = (ViewGroup) content.findViewById(R.id.entity_list_container);
        if (!TextUtils.isEmpty("listenbackground.png"))
        {
            backgroundView = new BackloadImageView(getActivity(), "listenbackground.png");
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            backgroundView.setLayoutParams(params);
            // The background goes behind the other children at index 0, and only if the container
            // was found.
            if (listContainer != null)
            {
                listContainer.addView(backgroundView, 0);
            }
        }

        // Setup no data view
        addEmptyView(inflater, (RelativeLayout) content.findViewById(R.id.entity_list_container));

        listView = (IndexableListView)content.findViewById(R.id.fragment_entity_list_listview);
        getListView().setOnItemClickListener(this);

        // Setup search field
        searchField = ViewFinder.findEditText(content, R.id.fragment_entity_list_text_filter, this);
        getSearchField().setOnEditorActionListener(this);

        filterPreview = (FilterPreview) content.findViewById(R.id.fragment_entity_list_filter_preview);
        filterPreview.setFilterPreviewActionHandler(this);

        blurredLayout = (BlurredLayout) content.findViewById(R.id.blurred_layout);
        webView = (WebView) content.findViewById(R.id.blurred_layout_webview);

        // The blurred layout draws from the list container, which produces the blurred list behind
        // the teaser.
        blurredLayout.setSourceView(listContainer);

        listController = createListController(uri);
        // A null controller aborts view creation with an exception.
        if (getListController() == null)
        {
            throw new Exception("List controller can't be null");
        }

        // Keeps a title that was set earlier and only falls back to the controller's title when
        // none exists.
        if (title == null)
        {
            title = getListController().getTitle();
        }

        // Swallows the next text change in afterTextChanged and resets the pending selection and
        // edit mode for the fresh view.
        ignoreTextChange = true;
        pendingSelection = null;
        editMode = false;

        // Restores recovery data and list position from saved state, or clears both on a fresh
        // start.
        if (savedInstanceState != null)
        {
            if (savedInstanceState.containsKey("recoveryData"))
            {
                this.recoveryData = savedInstanceState.getString("recoveryData");
            }

            this.listPosition = savedInstanceState.getParcelable("listPos");
        }
        else
        {
            this.recoveryData = null;
            this.listPosition = null;
        }

        AppContext.getInstance().register(this);

        drawerLayout = (DrawerLayout)content.findViewById(R.id.drawer_layout);
        // When the controller hides the filter, the drawer is locked shut and filterPanel stays
        // null. Otherwise a FilterView is placed in the drawer frame.
        if (!((MatchmakingList) getListController()).isFilterHidden())
        {
            FrameLayout filterDrawer = (FrameLayout)content.findViewById(R.id.mm_filter);
            filterPanel = new FilterView(getContext());
            filterPanel.setFilterChangedListener(new ItemCheckAdapter(this));
            filterDrawer.addView(filterPanel);
        }
        else
        {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
        // Created last, so overlay close callbacks can post through it once the view exists.
        uiHandler = new Handler();
        return content;
    }

    @Override
    public void populateMenu(Menu menu)
    {
        // Base menu entries are added only without filter themes, which matches the menu chosen in
        // getContentId.
        if (AppSettings.hasNoMatchMakingFilterThemes())
        {
            super.populateMenu(menu);
        }
    }

    @Override
    public void onSelectionSet(Choice choice)
    {
        // Clears the drawer's filter before the base class applies the new selection, then hides
        // the preview.
        if (filterPanel != null)
        {
            filterPanel.reset();
        }
        super.onSelectionSet(choice);
        filterPreview.setVisibility(View.GONE);
    }

    @Override
    public boolean onMenuItemSelected(MenuItem item)
    {
        // Toggles the end-side filter drawer. The false result leaves the item unconsumed in every
        // case.
        if (item != null && item.getItemId() == R.id.action_toggle_filter)
        {
            if (drawerLayout.isDrawerOpen(Gravity.END))
            {
                drawerLayout.closeDrawer(Gravity.END);
            }
            else
            {
                drawerLayout.openDrawer(Gravity.END);
            }
        }

        return false;
    }

    @Override
    public void onSortSelected(Choice choice)
    {
        // Sorting opens the filter drawer if it is not already open and never closes it.
        if (!drawerLayout.isDrawerOpen(Gravity.END))
        {
            drawerLayout.openDrawer(Gravity.END);
        }
	}
}
