/*
 * Runs the app's main screen: a tab bar built from the UI config's controller entries, one
 * fragment pane or, on a large landscape screen, two, plus toolbars, banners, an optional side
 * drawer and kiosk timers. Navigation requests arrive through openUri, which hands some URIs to
 * other apps or handlers and passes the rest to setViewForDescriptors; that method picks fragments
 * via FragmentRouter, swaps them in fragment transactions, highlights a tab and pushes a
 * NavigationHistory entry onto the shared history stack. handleBack and goBackTo pop that stack
 * and replay an entry through the same method, and onSaveInstanceState writes the stack out so
 * initContent can restore it. initContent must run first: it restores history, sets the fragment
 * manager and rotation, builds the layout with configureLayout and then handles the start intent.
 * A configuration change rebuilds the layout and replays the top history entry with
 * orientationChanged set, so that no new entry is recorded.
 */
package de.teldatix.android.eyeguidecf.activities;

import android.animation.LayoutTransition;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import de.teldatix.android.eyeguidecf.AppLogger;
import de.teldatix.android.eyeguidecf.AppSettings;
import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.StorageManager;
import de.teldatix.android.eyeguidecf.beacon.EgBeaconManager;
import de.teldatix.android.eyeguidecf.config.tabs.TabController;
import de.teldatix.android.eyeguidecf.config.tabs.TabController.FeedType;
import de.teldatix.android.eyeguidecf.config.tabs.TabState;
import de.teldatix.android.eyeguidecf.content.AdManager;
import de.teldatix.android.eyeguidecf.content.InboxStore;
import de.teldatix.android.eyeguidecf.childform.MainMenuFragment;
import de.teldatix.android.eyeguidecf.core.childform.fullscreen.FullscreenFragment;
import de.teldatix.android.eyeguidecf.favourites.db.DatedRecord;
import de.teldatix.android.eyeguidecf.data.loader.DetailLoaders;
import de.teldatix.android.eyeguidecf.data.db.content.talks.Talk;
import de.teldatix.android.eyeguidecf.db.AppContext;
import de.teldatix.android.eyeguidecf.db.LoadListener;
import de.teldatix.android.eyeguidecf.core.db.SyncAccounts;
import de.teldatix.android.eyeguidecf.core.db.SyncPrompt;
import de.teldatix.android.eyeguidecf.ewes.R;
import de.teldatix.android.eyeguidecf.fragments.HandshakeFragment;
import de.teldatix.android.eyeguidecf.fragments.BaseFragment2;
import de.teldatix.android.eyeguidecf.fragments.ImageFragment;
import de.teldatix.android.eyeguidecf.fragments.IntroPageClient;
import de.teldatix.android.eyeguidecf.fragments.KeyDownListener;
import de.teldatix.android.eyeguidecf.fragments.MainFragment;
import de.teldatix.android.eyeguidecf.fragments.MapFragment;
import de.teldatix.android.eyeguidecf.fragments.NoTabsFragment;
import de.teldatix.android.eyeguidecf.fragments.QrScanFragment;
import de.teldatix.android.eyeguidecf.favsync.FavouriteSyncDialog;
import de.teldatix.android.eyeguidecf.matchmaking.MatchmakingFragment;
import de.teldatix.android.eyeguidecf.matchmaking.ProfileEditFragment;
import de.teldatix.android.eyeguidecf.util.AnalyticsTracker;
import de.teldatix.android.eyeguidecf.util.DisplayUtils;
import de.teldatix.android.eyeguidecf.util.FragmentRouter;
import de.teldatix.android.eyeguidecf.util.AdDisplayHelper;
import de.teldatix.android.eyeguidecf.util.LinkTarget;
import de.teldatix.android.eyeguidecf.util.NavigationHistory;
import de.teldatix.android.eyeguidecf.util.UriFactory;
import de.teldatix.android.eyeguidecf.util.WifiConnector;
import de.teldatix.android.eyeguidecf.util.toast.ToastHelper;
import de.teldatix.android.eyeguidecf.views.BannerView;
import de.teldatix.android.eyeguidecf.views.TargetOverlayView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.concurrent.TimeUnit;

/**
 * Activity holding the core application UI. It provides the app navigation via
 * tab bar and action bar. Depending on the used device and orientation 1 (phone
 * / portrait) or 2 (tablet / landscape) fragments are shown.
 */
public class EgcfFragmentActivity extends BaseDialogActivity
        implements BaseFragment2.FragmentListener, View.OnClickListener, AdManager.BannerListener, LoadListener {

    private final boolean	started				= true;
    /**
     * Display rotation captured in initContent and onConfigurationChanged before the layout is
     * built; initTabs reads it to size tab cells for a horizontal bar (0 or 180) or a vertical one
     * (any other value).
     */
    private int				lastRotation		= -1;
    /**
     * Cap on history entries; when the stack holds this many, setViewForDescriptors drops the
     * oldest entry at index 0 before pushing a new one.
     */
    private final int		maxHistorySize		= 30;
    // navigation history for back button
    Stack<NavigationHistory> history;

    // flag indicating if quit was requested
    private boolean			quitPending			= false;

    /**
     * Both toolbars are looked up again by configureLayout after every setContentView, so
     * references into a previous layout are replaced on each rebuild.
     */
    private Toolbar			leftToolbar;
    private Toolbar			rightToolbar;
    /**
     * Background applied to the left toolbar when the main menu fragment sets its title in
     * setFragmentTitle.
     */
    private Drawable		toolbarBackground;


    /**
     * Set by onActivityResult and consumed by handlePendingLink on the next resume, which then
     * opens pendingLink instead of showing an interstitial.
     */
    private boolean			returnedFromActivity;
    /**
     * True after request codes 5 or 6 return; it stops onRestart from advancing the right banner
     * and makes openTab(TabState) keep the current pending tab state. setViewForDescriptors clears
     * it at its end.
     */
    private boolean			fromActivityResult;
    /**
     * The "egcfLink" extra from a request code 6 result; opened once by handlePendingLink and then
     * cleared.
     */
    private String			pendingLink;

    // tab state whose banners are shown
    private TabState					pendingTabState;

    /**
     * One controller per FeedType; if the config lists a type twice, addTabView keeps the first
     * controller here although both tabs are added to the tab host.
     */
    private HashMap<FeedType, TabController>	tabControllers;
    private TabHost						tabHost;
    private TabWidget					tabWidget;
    /**
     * Tab tags in the order the tabs were added; configureLayout uses its size to select the last
     * tab.
     */
    private ArrayList<String>			tabIds;
    /**
     * Tab count after the QR scanner tab may have been removed; it is the divisor for the tab cell
     * size, and with zero tabs the division gives infinity, which the clamp turns into the 100dp
     * maximum.
     */
    private int							tabCount;

    // manager for managing fragments
    protected FragmentManager			fragmentManager;

    // banner below action bar
    BannerView							topBanner;
    // banner on the right side
    BannerView							rightBanner;
    // view showing fragment(s)
    protected Fragment					leftFragment;

    /**
     * Only assigned in the dual-pane branch of setViewForDescriptors, so in a single-pane layout
     * it stays null after configureLayout cleared it.
     */
    protected Fragment					rightFragment;

    /**
     * List state handed over by openUriWithList so the shown fragment can read it back through
     * getListAdapter and getListPosition; clearListState resets both on openUri and on back.
     */
    ListAdapter							listAdapter;
    int									listPosition;

    /**
     * Fragment that asked for the currently shown custom dialog; createDialog delegates to it and
     * onDialogClosed only dismisses for it.
     */
    BaseFragment2						dialogRequester;

    // navigation drawer

    DrawerLayout						drawerLayout;
    /**
     * Only created when the side menu is enabled, so code that uses it checks for null.
     */
    ActionBarDrawerToggle				drawerToggle;

    private CountDownTimer				kioskHomeTimer;
    /**
     * When an ad timer exists, startKioskTimer restarts it instead of the home timer, and
     * restartKioskTimer discards it so the home countdown takes over again.
     */
    CountDownTimer						kioskAdTimer;

    /**
     * Cleared by startKioskTimer; while it is true, onUserInteraction does not restart the kiosk
     * timers.
     */
    boolean								kioskTimerPaused;

    // tab highlight view
    private TargetOverlayView			tabHighlightView;
    /**
     * True from the moment the highlight overlay is attached to the content view until its close
     * listener runs.
     */
    private boolean						highlightShowing;
    // true if 2 panes are shown / used
    private boolean						dualPane;
    // the QR scanner tab is only shown if set (device has a camera)
    private boolean						cameraAvailable;

    /**
     * Set by onConfigurationChanged so the next setViewForDescriptors call skips the same-state
     * check, restores the left pane from history and records no new history entry; that call
     * resets it.
     */
    private boolean						orientationChanged		= false;

    /**
     * Receives the shutdown action in initContent before the receiver is registered with it.
     */
    IntentFilter						shutdownFilter			= new IntentFilter();

    /**
     * Only the activity instance that registered the receiver holds it, and onDestroy unregisters
     * it only in that case.
     */
    private ShutdownReceiver			shutdownReceiver;

    /**
     * Both listeners are re-attached by setupToolbar each time a pane's fragment or menu changes.
     */
    private final Toolbar.OnMenuItemClickListener	leftMenuListener	= new PrimaryMenuItemListener(this);
    private final Toolbar.OnMenuItemClickListener	rightMenuListener	= new SecondaryMenuItemListener(this);

    /**
     * Re-runs showTabHighlight after each tab bar layout pass, because tab positions are only
     * known once the bar has been laid out.
     */
    View.OnLayoutChangeListener			tabLayoutListener		=
            (v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> showTabHighlight();


    /**
     * Runs once per setting of the "checkFavChanges" preference, which is removed at the end
     * whether or not any talk changed.
     */
    private void checkFavoriteChanges() {
        if (!EyeGuideCFApp.getInstance().getBooleanPrefOrDefault("checkFavChanges", false)) {
            return;
        }
        // For example talks A (time changed), B (unchanged) and C (cancelled) give the id list
        // "A,C".
        List<Talk> list = DetailLoaders.loadTalks();
        List<String> talkIds = new ArrayList<String>();
        for (Talk t : list) {
            if (t.isTimeChanged() || t.isRoomChanged() || t.isCanceled()) {
                talkIds.add(t.getId());
            }
        }
        // The changed ids are joined with commas into the "ids" parameter of a talks-host app URI;
        // that URI goes into an inbox notification and, as "callUri", into the arguments of dialog
        // 25.
        if (!talkIds.isEmpty()) {
            Bundle data = new Bundle();
            String[] params = { "ids", "title" };
            String values[] = { TextUtils.join(",", talkIds),
                    this.getString(R.string.update_talk_changes_title) };
            Uri uri = UriFactory.appUriWithParams(EyeGuideCFApp.getInstance().talksHost, params, values);
            data.putParcelable("callUri", uri);
            InboxStore.addNotification(null, getString(R.string.update_talk_changes), uri, null, "lecture_change", 0);
            showDialog(25, data);
        }
        EyeGuideCFApp.getInstance().removePref("checkFavChanges");
    }


    private void updateSystemUi() {
        // Because && binds tighter than ||, the hidden-tab-bar condition applies only to the map
        // and fullscreen fragments; the QR scanner or a set kiosk timeout hides the status bar on
        // their own. The tab bar visibility read here is the one updateOrientation has just set.
        boolean noStatusBar = leftFragment instanceof QrScanFragment
                || (leftFragment instanceof MapFragment
                        || leftFragment instanceof FullscreenFragment)
                        && tabWidget.getVisibility() == View.GONE
                || AppSettings.isKioskTimeoutSet();
        if (noStatusBar) {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            View decorView = getWindow().getDecorView();
            // Hides the status bar while keeping the layout stable and letting content extend
            // under it; the immersive flag keeps the bars hidden until the user swipes them in.
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_IMMERSIVE);
        } else {
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            View decorView = getWindow().getDecorView();
            // Zero clears every system UI flag, restoring the normal bars.
            decorView.setSystemUiVisibility(0);
        }
    }

    private void updateOrientation() {
        // force portrait on phones unless a fragment allows rotation, otherwise allow sensor
        boolean needsRotate =
                leftFragment != null && AppSettings.isRotatable(leftFragment) ||
                        rightFragment != null && AppSettings.isRotatable(rightFragment);
        // Tablets, or phones whose shown fragment may rotate, follow the sensor; all other cases
        // are locked to portrait.
        if (DisplayUtils.isTablet() || needsRotate) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            AppLogger.logDebug("setOrientation sensor");
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            AppLogger.logDebug("setOrientation portrait");
        }

        // The tab bar is hidden when a phone shows a rotatable fragment in landscape, or when the
        // left pane is a NoTabsFragment or QrScanFragment. For example a rotatable map on a phone
        // turned to landscape hides the bar; the same map in portrait keeps it unless the next
        // branch applies.
        if (!(((DisplayUtils.isTablet())
                || !needsRotate || DisplayUtils.getOrientation() != Configuration.ORIENTATION_LANDSCAPE) &&
                (!(leftFragment instanceof NoTabsFragment)
                        && !(leftFragment instanceof QrScanFragment))
        )) {
            tabWidget.setVisibility(View.GONE);
        } else if (leftFragment instanceof MainMenuFragment ||
                !AppSettings.isTabBarEnabled()
        ) {
            // The main menu fragment and a disabled tab bar also hide it; only the remaining cases
            // show it.
            tabWidget.setVisibility(View.GONE);
        } else {
            tabWidget.setVisibility(View.VISIBLE);
        }
    }

    private String getStartControllerId() {
        // The default is the name of CATALOG, so parseTabType can turn either value into a
        // FeedType.
        return EyeGuideCFApp.getInstance().getUiCustomConfig().getString("startController",
                FeedType.CATALOG.toString());
    }

    /**
     * Loads the tab controller settings from the layout storage.
     */
    @SuppressWarnings("unchecked")
    private List<TabController> loadTabControllers() {
        // Expects an Object[] whose entries are maps; entries that are not maps are skipped, and
        // any other value yields an empty list.
        Object value = EyeGuideCFApp.getInstance().getUiCustomConfig().get("controllerInfos");

        List<TabController> tabControllerList = new ArrayList<TabController>();
        if (value instanceof Object[]) {
            Object[] controllerInfos = (Object[]) value;

            for (int i = 0; i < controllerInfos.length; i++) {
                Object info = controllerInfos[i];
                if (info instanceof Map<?, ?>) {
                    Map<String, Object> infoMap = (Map<String, Object>) info;

                    // Values are cast directly, so a non-string title or a banner list that is not
                    // an array throws ClassCastException.
                    String controllerType = (String) infoMap.get("controllerType");
                    String tabTitle = (String) infoMap.get("tabBarTitle");
                    String bgImage = (String) infoMap.get("bgImage");
                    String navTitle = (String) infoMap.get("navBarTitle");
                    Object[] bannerList = (Object[]) infoMap.get("bannerList");
                    Object[] bannerDestinations = (Object[]) infoMap.get("bannerDestinations");
                    String mapUrl = (String) infoMap.get("url");
                    String bannerListStr = "";
                    String bannerDestinationsStr = "";
                    // Banner names and destinations are joined with '|' and kept aligned by index;
                    // a missing destination leaves an empty segment. For example names [a, b, c]
                    // with destinations [x] give "a|b|c" and "x||".
                    if (bannerList != null && bannerList.length > 0) {
                        StringBuilder sbBannerList = new StringBuilder();
                        StringBuilder sbBannerDestinations = new StringBuilder();
                        for (int j = 0; j < bannerList.length; j++) {
                            if (j > 0) {
                                sbBannerList.append('|');
                                sbBannerDestinations.append('|');
                            }
                            sbBannerList.append(bannerList[j]);
                            if (bannerDestinations != null && j < bannerDestinations.length) {
                                sbBannerDestinations.append(bannerDestinations[j]);
                            }
                        }
                        bannerListStr = sbBannerList.toString();
                        bannerDestinationsStr = sbBannerDestinations.toString();
                    }

                    // FeedType.valueOf is case-sensitive, so the config's controller type must
                    // match a constant name exactly.
                    FeedType type = parseTabType(controllerType);

                    tabControllerList.add(new TabController(type, tabTitle, bannerListStr, bannerDestinationsStr,
                            bgImage, navTitle, mapUrl));
                }
            }
        } else {
            AppLogger.logDebug("no tabControllers!!!");
        }
        return tabControllerList;
    }

    private void addTabHighlightListener() {
        // Checked on every resume, so the listener is added again as long as the preference reads
        // true.
        if (EyeGuideCFApp.getInstance().getBooleanPref("showTabHighlighting", true)) {
            tabWidget.addOnLayoutChangeListener(tabLayoutListener);
        }
    }

    private void initTabs() {
        AppLogger.logDebug("initTabs");
        tabHost = (TabHost) findViewById(R.id.tabhost);
        // TabHost requires setup() before tabs can be added when it is not hosted by a
        // TabActivity.
        tabHost.setup();
        tabIds = new ArrayList<String>();
        tabWidget = (TabWidget) findViewById(android.R.id.tabs);
        tabWidget.setDividerDrawable(null);
        int width = EyeGuideCFApp.getInstance().getDisplayMetrics().widthPixels;
        int height = EyeGuideCFApp.getInstance().getDisplayMetrics().heightPixels;

        List<TabController> controllers = loadTabControllers();
        // The QR scanner tab is dropped before counting so cell sizes are divided among the
        // remaining tabs only.
        for (Iterator<TabController> iter = controllers.iterator(); iter.hasNext();) {
            TabController controller = iter.next();
            if (controller.getFeedType() == FeedType.QRSCANNER && !cameraAvailable) {
                iter.remove();
            }
        }

        tabCount = controllers.size();

        // The map is reused and cleared so a rebuild after a configuration change keeps no
        // controller from the previous layout.
        if (tabControllers == null) {
            tabControllers = new HashMap<FeedType, TabController>(tabCount);
        }
        tabControllers.clear();

        // Calculate tabbar cell height
        float minTabViewHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
                EyeGuideCFApp.getInstance().getDisplayMetrics()); // 60dp minimum cell height
        float maxTabViewHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100,
                EyeGuideCFApp.getInstance().getDisplayMetrics()); // 100dp maximum cell height

        float tabViewWidth;
        float tabViewHeight;

        // A horizontal bar splits the screen width, e.g. 1080px over 5 tabs gives 216px, which
        // lies within 180–300px and becomes the cell size; a vertical bar splits the height the
        // same way and uses a square cell.
        if (this.lastRotation == Surface.ROTATION_0 || this.lastRotation == Surface.ROTATION_180) {
            // Tabbar is horizontal
            tabViewWidth = width * 1.0f / tabCount;
            tabViewHeight = Math.min(Math.max(tabViewWidth, minTabViewHeight), maxTabViewHeight);
        } else {
            // Tabbar is vertical
            tabViewHeight = height * 1.0f / tabCount;
            tabViewHeight = Math.min(Math.max(tabViewHeight, minTabViewHeight), maxTabViewHeight);
            tabViewWidth = tabViewHeight;
        }

        // Add a view for each tab entry. Don't forget to set an onClickListener!
        for (int i = 0; i < controllers.size(); i++) {
            TabController controller = controllers.get(i);
            controller.setIndex(i);
            // The computed size is passed as the first size argument and 0 as the second, so
            // createTabSpec sets only one dimension of the indicator.
            addTabView(controller, tabViewHeight, 0, TabController.getIconResId(controller.getFeedType()));
            // Collects an overlay target for each tab that has a hint file; showTabHighlight later
            // positions them.
            showTabHighlightHint(controller.getFeedType());
            // The tab just added is the last child of the widget, so the click listener lands on
            // its indicator.
            tabHost.getTabWidget().getChildAt(
                    tabHost.getTabWidget().getTabCount() - 1).setOnClickListener(EgcfFragmentActivity.this);
        }

    }

    private void reloadBanners() {
        // With a pending tab state its banner settings are shown; without one a null name hides
        // the right banner.
        if (pendingTabState != null) {
            reloadBannerContent(pendingTabState.getBannerName(), pendingTabState.getBannerDestination(),
                    pendingTabState.getQrDestination(), pendingTabState.isClearCache(),
                    pendingTabState.isStartAnimation());
        } else {
            reloadBannerContent(null, null, null);
        }
    }

    private void clearListState() {
        listAdapter = null;
        // INVALID_POSITION marks that no list position is stored.
        listPosition = ListView.INVALID_POSITION;
    }

    private void restartKioskTimer() {
        // With both timers present the ad timer is dropped, so each user interaction returns to
        // the home countdown.
        if (kioskHomeTimer != null && kioskAdTimer != null) {
            kioskAdTimer.cancel();
            kioskAdTimer = null;
        }
        if (kioskHomeTimer != null) {
            // cancel then start restarts the countdown from its full duration.
            kioskHomeTimer.cancel();
            kioskHomeTimer.start();
        }
    }

    private void updateStackTitles() {
        // Copies the shown fragments' session state and toolbar titles into the top history entry,
        // so they survive state saving and the fragment teardown of a configuration change.
        if (!history.isEmpty()) {
            Stack<LinkTarget> stack = history.peek().getHistory();
            LinkTarget firstDesc = null;
            LinkTarget secondDesc = null;
            // A two-target entry shows only its top target in a single pane, so that target
            // belongs to the left fragment; in dual pane the lower target is the left pane and the
            // top one the right pane.
            if (stack.size() == 2) {
                if (!isDualPane()) {
                    firstDesc = stack.peek();
                } else {
                    secondDesc = stack.peek();
                    firstDesc = stack.elementAt(stack.size() - 2);
                }
            } else {
                firstDesc = stack.peek();
            }
            if (firstDesc != null && leftFragment != null) {
                firstDesc.initSession(leftFragment);
                if (leftToolbar.getTitle() != null) {
                    firstDesc.setTitle(leftToolbar.getTitle().toString());
                }
            }
            if (secondDesc != null && rightFragment != null) {
                secondDesc.initSession(rightFragment);
                if (rightToolbar.getTitle() != null) {
                    secondDesc.setTitle(rightToolbar.getTitle().toString());
                }
            }
        }
    }

    private void startKioskTimer() {
        kioskTimerPaused = false;
        // The preference is in seconds; a missing value (-1) or any non-positive value leaves the
        // kiosk timers off.
        long kioskSecondsToTimeout = EyeGuideCFApp.getInstance().getLongPref("kioskTimeout", -1L);

        if (kioskSecondsToTimeout > 0) {
            // An existing ad timer takes precedence and is restarted from full length instead of
            // the home timer.
            if (kioskAdTimer != null) {
                kioskAdTimer.cancel();
                kioskAdTimer.start();
                AppLogger.logDebug("Restarted kiosk ad timer");
            } else {
                if (kioskHomeTimer != null) {
                    kioskHomeTimer.cancel();
                } else {
                    // The home timer is created once and reused; for a 120-second setting both
                    // duration and tick interval are 120000 ms.
                    kioskHomeTimer = new KioskTimeoutTimer(this, TimeUnit.SECONDS.toMillis(kioskSecondsToTimeout),
                            TimeUnit.SECONDS.toMillis(kioskSecondsToTimeout));
                }
                kioskHomeTimer.start();
                AppLogger.logDebug("Started kiosk timer with timeout " + kioskSecondsToTimeout);
            }
        }
    }

    private void cancelKioskTimers() {
        // Called on pause so no kiosk timeout fires while the activity is not in the foreground.
        if (kioskHomeTimer != null) {
            kioskHomeTimer.cancel();
        }
        if (kioskAdTimer != null) {
            kioskAdTimer.cancel();
        }
    }

    private void showTabHighlight() {
        // Only acts while an overlay exists and has not been closed.
        if (tabHighlightView != null && !tabHighlightView.isClosed()) {
            boolean updated = false;
            for (TargetOverlayView.Target t : tabHighlightView.getTargetList()) {
                FeedType target = (FeedType) t.getPayload();
                TabController controller = tabControllers.get(target);
                // Each target's payload is the FeedType given in showTabHighlightHint; its
                // controller index selects the tab view, whose centre in window coordinates
                // becomes the target position. For example a 216x180 tab at (200, 1700) gives
                // (308, 1790).
                int tabIndex = controller.getIndex();
                View targetView = tabWidget.getChildTabViewAt(tabIndex);
                int[] windowLoc = new int[2];
                targetView.getLocationInWindow(windowLoc);
                int x = Math.round(windowLoc[0] + targetView.getWidth() * 0.5f);
                int y = Math.round(windowLoc[1] + targetView.getHeight() * 0.5f);
                Point p = new Point(x, y);
                // A centre of (0, 0) means the tab view has not been laid out yet, so that target
                // keeps its old position.
                if (p.x != 0 || p.y != 0) {
                    t.setPosition(p);
                    updated = true;
                }
            }
            // On the first call the overlay is added as the top child of the content view and the
            // layout listener is removed; later calls only redraw when a position changed.
            if (tabHighlightView.getParent() == null) {
                final ViewGroup parent = (ViewGroup) EgcfFragmentActivity.this.findViewById(android.R.id.content);
                parent.addView(tabHighlightView, parent.getChildCount());
                highlightShowing = true;
                tabHighlightView.requestLayout();
                // Closing the overlay detaches it, opens the configured start tab and stores the
                // flag that stops the highlight from being shown again.
                tabHighlightView.setOnCloseListener(() -> {
                    parent.removeView(tabHighlightView);
                    EgcfFragmentActivity.this.tabHighlightView = null;
                    String controllerId = getStartControllerId();
                    FeedType tabFeedType = tabControllers.get(parseTabType(controllerId)).getFeedType();
                    openTab(tabFeedType);
                    highlightShowing = false;
                    EyeGuideCFApp.getInstance().putScopedBoolean("showTabHighlighting", false);
                });
                tabWidget.removeOnLayoutChangeListener(tabLayoutListener);
                tabHighlightView.setOnTouchListener(new ResultCallbackListener(this));
            } else {
                if (updated) {
                    tabHighlightView.invalidate();
                }
            }
        }
    }

    public static boolean isOfficeDocument(String fileName) {
        // Matching is case-insensitive on the suffix only, so "Slides.PPTX" matches and
        // "report.pdf" does not; a null name throws.
        fileName = fileName.toLowerCase();
        return fileName.endsWith(".docx") ||
                fileName.endsWith(".doc") ||
                fileName.endsWith(".xls") ||
                fileName.endsWith(".xlsx") ||
                fileName.endsWith(".ppt") ||
                fileName.endsWith(".pptx");
    }

    private void showTabHighlightHint(FeedType target) {
        // For MAP the hint file is "tabbarhighlight_map.html"; a tab gets a highlight target only
        // if StorageManager resolves a path for that file.
        String hintFile = "tabbarhighlight_" + target.name().toLowerCase() + ".html";
        String hintPath = StorageManager.INSTANCE.getWebPath(hintFile);
        if (TextUtils.isEmpty(hintPath)) {
            // no hint is available
            return;
        }
        // The overlay is created lazily, so it exists only when at least one tab has a hint.
        if (tabHighlightView == null) {
            tabHighlightView = new TargetOverlayView(this);
        }
        tabHighlightView.addTarget(hintFile, target);
    }

    private void highlightActiveTab(FeedType tabId) {
        // Types that are null or have no tab are logged and ignored, leaving the current tab
        // colours as they are.
        if (tabId == null || TextUtils.isEmpty(tabId.toString()) || !isTabOpen(tabId)) {
            try {
                AppLogger.logDebug("invalid tab: " + tabId);
            } catch (Exception e) {
            }
            return;
        }
        for (int i = 0; i < tabWidget.getTabCount(); i++) {
            View tabView = tabWidget.getChildAt(i);
            ImageView tabIcon = (ImageView) tabView.findViewById(R.id.tab_indicator_icon);
            TextView tabText = (TextView) tabView.findViewById(R.id.tab_indicator_text);
            Drawable icon = null;
            if (tabIcon != null) {
                icon = tabIcon.getDrawable();
            }
            if (icon != null) {
                // The indicator's tag is the FeedType set in createTabSpec, compared here by its
                // name.
                String tag = tabView.getTag().toString();
                if (tag.equalsIgnoreCase(tabId.toString())) {

                    // The old filter is cleared before the new tint is applied; tabs without an
                    // icon drawable are skipped, text included.
                    icon.setColorFilter(null);
                    icon.setColorFilter(getResources().getColor(R.color.tabbar_color), PorterDuff.Mode.SRC_IN);
                    tabText.setTextColor(getResources().getColor(R.color.tabbar_color));
                } else {

                    icon.setColorFilter(null);
                    icon.setColorFilter(Color.parseColor("#706f6f"), PorterDuff.Mode.SRC_IN);
                    tabText.setTextColor(Color.parseColor("#706f6f"));
                }
                icon.invalidateSelf();
            }
        }
    }

    final void openTab(FeedType target) {
        // For the map tab buildMapUri may return the tab URI extended by the current map page;
        // otherwise the tab's default URI is opened.
        Uri concreteUri = buildMapUri(target);
        LinkTarget lt = new LinkTarget(concreteUri != null ?
                concreteUri : tabControllers.get(target).getUri(), null);
        // The target is passed as the tab to highlight, so the clicked tab is marked even if the
        // URI would map to another type.
        setViewForDescriptors(lt, null, null, target);
        // The tab spec's tag is the FeedType name, so this selects the matching tab.
        tabHost.setCurrentTabByTag(target.toString());
    }

    public void setupDrawer() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Needs leftToolbar, so configureLayout calls this only after the toolbars have been
        // looked up.
        drawerToggle = new EgcfDrawerToggle(this, this, drawerLayout, leftToolbar,
                R.string.details_desc, R.string.details_desc);
        drawerLayout.setDrawerListener(drawerToggle);
        drawerToggle.syncState();
        findViewById(R.id.left_toolicon).setVisibility(View.GONE);

        // The drawer content is a MainFragment loading "menu.html", added to the drawer container.
        Fragment fragment = new MainFragment();
        Bundle args = new Bundle();
        args.putString("uri", "menu.html");
        fragment.setArguments(args);

        FragmentTransaction transaction = fragmentManager.beginTransaction();

        transaction.add(R.id.left_drawer, fragment);

        transaction.commit();
    }

    public boolean isHighlightShowing() {
        return highlightShowing;
    }

    /**
     * Removes the entry below the top and keeps the top, e.g. [A, B, C] becomes [A, C]; fewer than
     * two entries make pop throw EmptyStackException.
     */
    public void collapseHistory() {
        NavigationHistory navigationHistory = history.pop();
        history.pop();
        history.push(navigationHistory);
    }

    protected void handlePendingLink() {
        // A normal resume shows a configured interstitial; a resume after an activity result opens
        // the pending link instead.
        if (!returnedFromActivity) {
            if (!TextUtils.isEmpty(AdManager.getInstance().getInterstitialName())) {
                AdDisplayHelper.showInterstitial(this);
            }
        } else {
            returnedFromActivity = false;
            if (!TextUtils.isEmpty(pendingLink)) {
                openUri(Uri.parse(pendingLink));
                pendingLink = null;
            }

        }
    }

    protected void launchStartActivity(Intent intent) {
        // Forwards the intent's data and extras to StartActivity and finishes this activity, so
        // the start activity takes over.
        Intent newIntent = new Intent(EyeGuideCFApp.getInstance().getApplicationContext(), StartActivity.class);
        if (intent != null) {
            newIntent.setData(intent.getData());
            newIntent.putExtras(intent);
        }
        startActivity(newIntent);
        finish();
        AppLogger.logDebug("calling start activity");
    }

    @Override
    public Uri getHomeUri() {
        // While the intro is due, the current URI is returned unchanged.
        if (AppSettings.shouldShowIntro()) {
            return UriFactory.currentUri();
        }
        // A leftover intro-in-progress flag is cleared and logged before a home URI is chosen.
        if (EyeGuideCFApp.getInstance().getPreferences().getBoolean("introInProgress", false)) {
            EyeGuideCFApp.getInstance().getPreferences().edit().putBoolean("introInProgress", false).apply();
            AppLogger.logWarning("PREF_INTRO_IN_PROGRESS still set");

        }
        // In kiosk mode a stored and parsable "kioskHome" URI wins; otherwise the app URI for the
        // main menu host is used.
        if (AppSettings.isKioskTimeoutSet()) {
            SharedPreferences prefs = EyeGuideCFApp.getInstance().getPreferences();
            String kioskHomeUri = prefs.getString("kioskHome", null);
            if (!TextUtils.isEmpty(kioskHomeUri)) {
                Uri uri = null;
                try {
                    uri = Uri.parse(kioskHomeUri);
                } catch (Exception e) {
                    AppLogger.logException(e);
                }
                if (uri != null) {
                    return uri;
                }
            }
        }

        String host = EyeGuideCFApp.getInstance().mainMenuAction;
        return UriFactory.appUri(host);
    }

    @Override public boolean handleBack() {
        // With entries [A, B, C] and C shown, C is popped and goBackTo pops and displays B, which
        // setViewForDescriptors pushes again, leaving [A, B].
        if (history.size() > 1) {
            AppLogger.logDebug("back");
            NavigationHistory navigationHistory = history.pop();
            clearListState();
            goBackTo(navigationHistory);

        } else if (quitPending == false) {
            // At the root the first back press shows a quit hint and a second one finishes; any
            // navigation in setViewForDescriptors resets the flag.
            quitPending = true;
            Toast.makeText(this, getString(R.string.quit_message), Toast.LENGTH_SHORT).show();
        } else {
            finish();
        }
        // The back event is reported as handled in every branch.
        return true;
    }

    @Override public boolean isDualPane() {
        return dualPane;
    }

    /**
     * Returns the adapter stored by openUriWithList, or null after clearListState.
     */
    @Override public ListAdapter getListAdapter() {
        return listAdapter;
    }

    @Override public int getListPosition() {
        return listPosition;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        returnedFromActivity = true;

        // Request code 5 is the one showSplash starts with; codes 5 and 6 reset the ad-showing
        // flag and mark that the activity resumes from a result.
        if (requestCode == 5 || requestCode == 6) {
            AdDisplayHelper.setShowing(false);
        }
        if (requestCode == 5) {
            fromActivityResult = true;
        } else if (requestCode == 6) {
            fromActivityResult = true;
            if (data != null) {
                // Only request code 6 carries a link to open on the next resume.
                pendingLink = data.getStringExtra("egcfLink");
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Tab indicators carry their FeedType as tag (see createTabSpec).
     */
    @Override public void onClick(View v) {
        openTab((FeedType) v.getTag());
    }

    @Override
    @SuppressLint("WrongConstant") public void onConfigurationChanged(Configuration newConfig) {
        // Before initContent has created the history there is no state to replay.
        if (null == history) {
            super.onConfigurationChanged(newConfig);
            return;
        }
        // Runs pending transactions so the fragments being snapshotted are the ones actually
        // attached.
        fragmentManager.executePendingTransactions();
        // update history before destroying fragments
        updateStackTitles();
        super.onConfigurationChanged(newConfig);
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        AppLogger.logDebug("getRotation " + display.getRotation());
        lastRotation = display.getRotation();
        orientationChanged = true;
        // configureLayout removes both fragments and rebuilds the views for the new orientation.
        configureLayout(newConfig.orientation);
        // The top entry is replayed from copies: its first two targets when it holds more than
        // one, else its only target.
        Stack<LinkTarget> stack = history.peek().getHistory();
        if (stack.size() > 1) {
            setViewForDescriptors(stack.firstElement().copy(), stack.elementAt(1).copy(), null, null);
        } else {
            setViewForDescriptors(stack.peek().copy(), null, null, null);
        }

        // A null banner name hides the right banner until a tab state requests one.
        reloadBannerContent((String) null, (String) null, (String) null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The right pane gets the back key first, then the left pane; handleBack runs only if
            // neither consumes it.
            if (rightFragment instanceof KeyDownListener && ((KeyDownListener) rightFragment)
                    .onKeyDown(keyCode, event)) {
                return true;
            } else if (leftFragment instanceof KeyDownListener && ((KeyDownListener) leftFragment)
                    .onKeyDown(keyCode, event)) {
                return true;
            } else {
                return handleBack();
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }

    @Override protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // While the config is not loaded handleNewIntent either hands over to StartActivity or
        // waits; otherwise the intent is processed like a start intent without replaying history.
        if (!handleNewIntent(intent, false)) {
            AppLogger.logDebug("onNewIntent handleStartIntent");
            handleStartIntent(intent, false);
        } else {
            AppLogger.logDebug("onNewIntent callingStartActivity");
        }
    }

    @Override protected void onPause() {
        // Timers are cancelled, beacon scanning moves to background mode and favourite load
        // callbacks stop; onResume reverses each of these.
        cancelKioskTimers();
        super.onPause();
        EgBeaconManager.setBackgroundScanning(true);
        AppContext.getInstance().removeLoadListener(this);
    }

    @Override public void onDestroy() {
        // Only the instance that registered the shutdown receiver unregisters it and clears the
        // app's callback.
        if (shutdownReceiver != null) {
            LocalBroadcastManager.getInstance(EyeGuideCFApp.getInstance().getApplicationContext())
                    .unregisterReceiver(shutdownReceiver);
            EyeGuideCFApp.getInstance().setFragmentActivityCallback(null);
            shutdownReceiver = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
        // Both panes are told about the prepared dialog, whichever one requested it.
        if (leftFragment != null && leftFragment instanceof BaseFragment2) {
            ((BaseFragment2) leftFragment).onDialogCreated(id, dialog);
        }
        if (rightFragment != null && rightFragment instanceof BaseFragment2) {
            ((BaseFragment2) rightFragment).onDialogCreated(id, dialog);
        }
        super.onPrepareDialog(id, dialog, args);
    }

    @Override public void onRestart() {
        super.onRestart();
        // Moves the visible right banner to its next image when the activity restarts, except when
        // returning from an activity result.
        if (rightBanner != null && rightBanner.getVisibility() == View.VISIBLE && !fromActivityResult) {
            rightBanner.skipToNext();
        }
    }

    @Override
    protected void onResume() {
        AppLogger.logDebug("onResume EgcfFragmentActivity");

        super.onResume();
        // If the config is not loaded, StartActivity has been launched and the rest of the resume
        // work is skipped.
        if (handleNewIntent(null, true)) {
            return;
        }
        if (leftFragment != null && leftToolbar != null && leftFragment instanceof BaseFragment2) {
            ((BaseFragment2) leftFragment).populateMenu(leftToolbar.getMenu());
        }
        if (rightFragment != null && rightToolbar != null && rightFragment instanceof BaseFragment2) {
            ((BaseFragment2) rightFragment).populateMenu(rightToolbar.getMenu());
        }
        EgBeaconManager.setBackgroundScanning(false);
        // Timers, pending link, highlight listener, favourite check and load listener are set up
        // only after the config check passed.
        startKioskTimer();
        handlePendingLink();
        addTabHighlightListener();
        checkFavoriteChanges();
        AppContext.getInstance().addLoadListener(this);
        // The sync prompt is shown only when the feature is enabled and the app reports a prompt
        // as due.
        if (AppSettings.isSyncPromptEnabled()) {
            if (EyeGuideCFApp.getInstance().isSyncPromptDue()) {
                SyncPrompt.show(this);
            }
        }
    }

    @Override
    @SuppressLint("MissingSuperCall") protected void onSaveInstanceState(Bundle outState) {
        if (history != null) {
            // Titles and sessions are written into the top entry first; the stack is saved bottom
            // to top and initContent pushes it back in the same order.
            updateStackTitles();
            NavigationHistory[] array = new NavigationHistory[history.size()];
            outState.putParcelableArray("egcf-history", history.toArray(array));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Bluetooth hints are handled only when the config is loaded.
        if (!handleNewIntent(null, false)) {
            if (EyeGuideCFApp.getInstance().isBleAvailable() && EyeGuideCFApp.getInstance().getBluetoothAdapter() != null) {
                // The hint dialog 22 is shown once, the first start on a device with BLE and an
                // adapter.
                if (!EyeGuideCFApp.getInstance().getBooleanPrefOrDefault("bleHintShown", false)) {
                    EyeGuideCFApp.getInstance().putBooleanPref("bleHintShown", true);
                    // only gets shown once
                    showDialog(22);
                } else if (EyeGuideCFApp.getInstance().getBooleanPrefOrDefault("bleServiceEnabled", false) &&
                        !EyeGuideCFApp.getInstance().isBluetoothEnabled() &&
                        EgBeaconManager.isEventActiveOrYesterday()
                ) {

                    // The last request time is stored as milliseconds in a string preference.
                    String requestTimeStr = EyeGuideCFApp.getInstance().getStringPref(
                            "bleBluetoothRequestTime");

                    // Asks at most once per day: a request stored at time T is repeated only after
                    // T + 86400000 ms.
                    if (requestTimeStr == null ||
                            (Long.parseLong(requestTimeStr) + TimeUnit.DAYS.toMillis(1)) < System.currentTimeMillis()) {
                        requestBluetoothEnable();

                        EyeGuideCFApp.getInstance().putStringPref("bleBluetoothRequestTime",
                                Long.toString(System.currentTimeMillis()));
                    }
                }
            }
            // Seeds the favourites badge from the records already loaded; later changes arrive
            // through onLoaded.
            updateFavoritesBadge(AppContext.getInstance().getFavoriteRecords());
        }
    }

    @Override public void onUserInteraction() {
        super.onUserInteraction();
        // Each user touch or key restarts the kiosk countdown unless the timers are paused.
        if (!kioskTimerPaused) {
            restartKioskTimer();
        }
    }

    @Override
    protected void onSkip() {
        // Both panes are told the splash was skipped.
        if (leftFragment != null && leftFragment instanceof BaseFragment2) {
            ((BaseFragment2) leftFragment).onSkip();
        }
        if (rightFragment != null && rightFragment instanceof BaseFragment2) {
            ((BaseFragment2) rightFragment).onSkip();
        }
    }

    @Override
    protected void onSetup() {
        // Both panes are told the splash was dismissed.
        if (leftFragment != null && leftFragment instanceof BaseFragment2) {
            ((BaseFragment2) leftFragment).onSplashDismissed();
        }
        if (rightFragment != null && rightFragment instanceof BaseFragment2) {
            ((BaseFragment2) rightFragment).onSplashDismissed();
        }
    }

    private void updateFavoritesBadge(List<DatedRecord> records) {
        int favCounter = 0;
        // For example records with counts 2, 0 and 3 give a badge of 5; a total of 0 hides the
        // badge.
        for (DatedRecord rec : records) {
            favCounter += rec.getCount();
        }

        // The HTML favourites tab is preferred when configured; otherwise the native favourites
        // tab gets the badge.
        if (isTabOpen(FeedType.HTML_FAVORITES)) {
            setTabBadgeCount(FeedType.HTML_FAVORITES, favCounter);
        } else {
            setTabBadgeCount(FeedType.FAVORITES, favCounter);
        }
    }

    /**
     * Given a FeedType, returns the map uri extended by the id of the current map page if the target
     * is the map tab.
     *
     * @param target
     *            FeedType of the tab to open
     * @return The uri to use for opening the map tab (may be null)
     */
    Uri buildMapUri(FeedType target) {
        // The target must have a tab, since its controller's URI is read directly.
        Uri mapUri = tabControllers.get(target).getUri();
        TabController mapController = tabControllers.get(FeedType.MAP);
        Uri concreteMapUri = null;
        // Only a target whose URI equals the map tab's URI is extended, and only when there is
        // more than one history entry.
        if (mapController != null && mapUri.equals(mapController.getUri())) {
            // map tab, keep the id of the current map page if set
            if (history.size() > 1) {
                LinkTarget linkTarget = history.peek().getHistory().get(0);
                Uri currentUri = linkTarget.getUri();
                // The current page must be on the hall host; if its "id" differs from the tab's
                // and MapFragment reports an active parameter, that parameter and its current
                // value are appended. For example, if it named "hall" with value "B", "…?id=1"
                // would become "…?id=1&hall=B".
                if (EyeGuideCFApp.getInstance().hallHost.equals(currentUri.getHost())) {

                    String mapId = mapUri.getQueryParameter("id");
                    String currentId = currentUri.getQueryParameter("id");
                    String idType = MapFragment.getActiveParameter(currentUri);
                    if (!TextUtils.equals(mapId, currentId) && !TextUtils.isEmpty(idType)) {
                        String idValue = currentUri.getQueryParameter(idType);
                        concreteMapUri = mapUri.buildUpon().appendQueryParameter(idType, idValue).build();
                    }
                }
            }
        }
        return concreteMapUri;
    }

    @Override
    public void onLoaded(List<DatedRecord> result) {
        // Called by AppContext while this activity is registered, between onResume and onPause.
        updateFavoritesBadge(result);
    }

    private void configureLayout(int orientation) {
        // Both fragments are removed and their fields nulled so setViewForDescriptors treats the
        // panes as empty and adds new fragments to the new layout.
        FragmentTransaction ft = fragmentManager.beginTransaction();

        float diagonal = DisplayUtils.getScreenDiagonal();
        if (leftFragment != null) {
            ft.remove(leftFragment);
            leftFragment = null;
        }
        if (rightFragment != null) {
            ft.remove(rightFragment);
            rightFragment = null;

        }
        // Committed before setContentView replaces the containers the fragments lived in.
        ft.commit();

        // select layout
        if (diagonal > 6.5f && orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // use two-pane layout
            setContentView(R.layout.master_detail_dual);
            dualPane = true;
            AppLogger.logDebug("using master_detail_dual");
        } else {
            setContentView(R.layout.tabs_activity);

            AppLogger.logDebug("using tabs activity");
            dualPane = false;
        }

        // A configured kiosk top banner is shown only if setImages accepts its files, and while it
        // is visible the right banner stays hidden.
        topBanner = (BannerView) findViewById(R.id.top_banner);
        String bannerName = EyeGuideCFApp.getInstance().getStringPref("kioskTopBannerId");
        String bannerDest = EyeGuideCFApp.getInstance().getStringPref("kioskTopBannerDestination");
        if (!TextUtils.isEmpty(bannerName)) {
            try {
                AnalyticsTracker.getInstance().trackBannerView(bannerName, null);
            } catch (Exception e) {
                AppLogger.logException(e);
            }
            AdManager.BannerState desc = new AdManager.BannerState(bannerName, bannerDest, null);
            topBanner.setOnClickListener(new IndexedOptionClickListener(this, desc));
            File[] images = AdManager.getInstance().getBannerFiles(bannerName);

            if (topBanner.setImages(images, 0)) {
                topBanner.setVisibility(View.VISIBLE);
            }
        }

        rightBanner = (BannerView) findViewById(R.id.image_banner_right);
        // Connects the new right banner view to AdManager with this activity as its listener.
        AdManager.getInstance().attachBanner(rightBanner, EgcfFragmentActivity.this);

        LinearLayout tabContainer = (LinearLayout) findViewById(R.id.tab_container);
        // LayoutTransition.CHANGING requires API level 16 (Jelly Bean).
        if (tabContainer != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            LayoutTransition layoutTransition = tabContainer.getLayoutTransition();
            layoutTransition.enableTransitionType(LayoutTransition.CHANGING);
        }

        // Tabs are built after setContentView because initTabs looks up the tab host in the new
        // layout.
        initTabs();

        // The initial right banner comes from the start intent's extras, if any.
        reloadBannerContent(getIntent().getStringExtra("bannerId"),
                getIntent().getStringExtra("bannerDestination"), null);


        // open last tab
        tabHost.setCurrentTab(tabIds.size() - 1);

        // Looked up after initTabs, so code that runs during tab setup cannot use the toolbars of
        // this layout.
        leftToolbar = (Toolbar) findViewById(R.id.left_toolbar);
        rightToolbar = (Toolbar) findViewById(R.id.right_toolbar);

        // Applied to both toolbars; a missing right toolbar is ignored by styleToolbarTitle.
        styleToolbarTitle(leftToolbar);
        styleToolbarTitle(rightToolbar);

        ImageView leftToolicon = (ImageView) findViewById(R.id.left_toolicon);
        if (leftToolicon != null) {
            leftToolicon.setClickable(true);
            leftToolicon.setOnClickListener(new ReloadClickListener(this));
        }

        // The drawer is set up last, after the left toolbar it attaches to.
        if (EyeGuideCFApp.getInstance().isSideMenuEnabled()) {
            setupDrawer();
        }
    }


    @Override public void showCustomDialog(BaseFragment2 requester, int id, Bundle extras) {
        // A dialog still held by another fragment is closed first through onDialogClosed, so that
        // fragment is informed.
        if (dialogRequester != null) {
            // notify other fragment of dismiss (dialog in this fragment is currently displayed,
            // but other fragment doesn't know about it
            onDialogClosed(dialogRequester);
        }
        dialogRequester = requester;
        AppLogger.logDebug("showCustomDialog " + id);
        // createDialog will delegate to the requester recorded just above.
        showDialog(id, extras);

    }

    public Menu getMenuFor(BaseFragment2 requester) {

        // Returns the menu of the pane the requester occupies, or null if it is in neither pane or
        // that toolbar is missing.
        if (requester.equals(leftFragment)) {
            if (leftToolbar != null) {
                return leftToolbar.getMenu();
            }
        } else if (requester.equals(rightFragment)) {
            if (rightToolbar != null) {
                return rightToolbar.getMenu();
            }
        }

        return null;
    }

    @Override public void onDialogClosed(BaseFragment2 requester) {
        // Only the fragment that opened the dialog may dismiss it; calls from other fragments are
        // only logged.
        if (requester == dialogRequester) {
            dismissDialog();
            dialogRequester = null;
        } else if (dialogRequester == null) {
            AppLogger.logDebug("dialog requester is null");
        } else {
            AppLogger.logDebug("dialog requester is " + requester.getClass().getSimpleName());
        }
    }

    private FeedType tabTypeForUri(Uri uri) {
        FeedType matchedType = null;
        // Only egcf or app-link URIs map to a tab; everything else yields null.
        if (uri != null && UriFactory.isEgcfOrAppLink(uri.getScheme())) {
            String host = uri.getHost();
            if (host.equals(EyeGuideCFApp.getInstance().favoritesHost) ||
                    host.equals(EyeGuideCFApp.getInstance().favoritesHost)) {
                // favorites
                matchedType = isTabOpen(FeedType.HTML_FAVORITES) ? FeedType.HTML_FAVORITES : FeedType.FAVORITES;
            } else if (uri.getLastPathSegment() != null) {
                // Content pages map by file name, e.g. ".../highlights.html" gives HIGHLIGHTS and
                // ".../index.html" gives INFO; other names yield null.
                if (uri.getLastPathSegment().equals("ihome.html")) {
                    matchedType = FeedType.CATALOG;
                } else if (uri.getLastPathSegment().equals("highlights.html")) {
                    matchedType = FeedType.HIGHLIGHTS;
                } else if (uri.getLastPathSegment().equals("favorites.html")) {
                    matchedType = FeedType.HTML_FAVORITES;
                } else if (uri.getLastPathSegment().equals("index.html") ) {
                    matchedType = FeedType.INFO;
                } else if (uri.getLastPathSegment().equals("matchmaking.html")) {
                    matchedType = FeedType.MATCHMAKING;
                } else if (uri.getLastPathSegment().equals("quicklinks.html")) {
                    matchedType = FeedType.QUICKLINKS;
                } else if (uri.getLastPathSegment().equals("events.html")) {
                    matchedType = FeedType.EVENTS;
                }

            } else {
                // A hall URI without path opens the finder when "showcfinder=1" and the map
                // otherwise.
                if (uri.getHost().equals(EyeGuideCFApp.getInstance().hallHost)) {
                    if (uri.getQueryParameter("showcfinder") != null
                            && uri.getQueryParameter("showcfinder").equals("1")) {
                        matchedType = FeedType.WCFINDER;
                    } else {
                        matchedType = FeedType.MAP;
                    }
                } else {
                    uri.getLastPathSegment();
                }
            }
        }
        return matchedType;
    }

    @Override
    protected Dialog createDialog(int id, Bundle args) {
        Dialog dialog = null;

        // Custom dialogs are built by the requesting fragment; without one the left pane and then
        // the right pane are asked.
        if (dialogRequester != null) {
            dialog = dialogRequester.createDialog(id, args);
        } else {
            AppLogger.logDebug("WARNING: dialogRequester null, custom dialogs must be opened using " +
                    "dialogRequester (ID = " + id + ")");

            if (leftFragment != null && leftFragment instanceof BaseFragment2) {
                dialog = ((BaseFragment2) leftFragment).createDialog(id, args);
            }
            if (dialog == null && rightFragment != null &&
                    rightFragment instanceof BaseFragment2) {
                dialog = ((BaseFragment2) rightFragment).createDialog(id, args);
            }

        }
        return dialog;
    }

    protected boolean handleNewIntent(Intent intent, boolean onResume) {
        // Returns true whenever the config is not loaded, telling the caller to stop;
        // StartActivity is launched only on resume or for a VIEW intent, otherwise a later call
        // retries.
        if (!EyeGuideCFApp.getInstance().isConfigLoaded()) {
            if (onResume || (intent != null && intent.getAction() != null && intent.getAction()
                    .equals(Intent.ACTION_VIEW))) {
                launchStartActivity(intent);
            } else {
                AppLogger.logDebug("wait onNewIntent");
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    @SuppressLint("WrongConstant")
    protected void initContent(Bundle inState) {
        AppLogger.logDebug("initializeUI");

        final Intent startIntent = getIntent();
        if (handleNewIntent(startIntent, false)) {
            AppLogger.logDebug("callingStartActivity");
            return;
        }
        // The shutdown receiver is registered only if the app has no callback yet, so one activity
        // instance owns it.
        if (EyeGuideCFApp.getInstance().getFragmentActivityCallback() == null) {
            shutdownFilter.addAction("EYEGUIDECFACTIVITY_SHUTDOWN");

            shutdownReceiver = new ShutdownReceiver(EgcfFragmentActivity.this);
            LocalBroadcastManager.getInstance(EyeGuideCFApp.getInstance().getApplicationContext())
                    .registerReceiver(shutdownReceiver, shutdownFilter);
            EyeGuideCFApp.getInstance().setFragmentActivityCallback(shutdownReceiver);

        }
        boolean skipBackGoBack = false;
        // Restored history is pushed back bottom to top; a non-empty restore makes
        // handleStartIntent replay the top entry instead of opening home.
        if (null != inState) {
            Parcelable[] savedStateArray = inState.getParcelableArray("egcf-history");
            history = new Stack<NavigationHistory>();
            for (Parcelable historiumItem : savedStateArray) {
                history.push((NavigationHistory) historiumItem);
            }
            skipBackGoBack = !history.isEmpty();
        }
        if (null == history) {
            history = new Stack<NavigationHistory>();
        }

        // Camera availability must be known before configureLayout, because initTabs drops the QR
        // tab without a camera.
        cameraAvailable = AdDisplayHelper.isCameraAvailable(this);
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        // Rotation and fragment manager are also needed by configureLayout, hence set before it.
        lastRotation = display.getRotation();
        AppLogger.logDebug("getRotation " + display.getRotation());
        fromActivityResult = false;
        fragmentManager = getSupportFragmentManager();

        configureLayout(getResources().getConfiguration().orientation);
        handleStartIntent(startIntent, skipBackGoBack);
    }

    @Override public void openUriWithList(Uri uri, ListAdapter listAdapter, int listPosition) {
        // When a list adapter was already set, the previous list-opened entry is removed after the
        // new one is pushed, e.g. [L, D1] plus D2 gives [L, D1, D2] and then [L, D2].
        boolean updated = this.listAdapter != null;
        this.listAdapter = listAdapter;
        this.listPosition = listPosition;
        openUriPair(uri, null);
        if (updated) {
            collapseHistory();
        }
    }

    public boolean isTabOpen(FeedType tabId) {
        // True when a tab exists for the type, not whether it is selected.
        return tabControllers.containsKey(tabId);
    }

    public static FeedType parseTabType(String controllerType) {
        if (TextUtils.isEmpty(controllerType)) {
            return null;
        }
        FeedType type = null;
        try {
            // Unknown names throw inside valueOf; that is logged and null returned, as for an
            // empty name.
            type = FeedType.valueOf(controllerType);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        return type;
    }


    @Override
    public void openUri(Uri uri) {
        // Any navigation through this method forgets stored list state.
        clearListState();
        String scheme = uri.getScheme();
        // With the internal browser disabled every http(s) URI opens in an external app; with it
        // enabled, the next three branches send only .pdf, .mp4 and office documents outside.
        if (UriFactory.isHttpScheme(scheme) && (!EyeGuideCFApp.getInstance().isInternalBrowserEnabled()
                || uri.getPath().toLowerCase().endsWith(".pdf"))) {
            Intent viewIntent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(viewIntent);
        }
        else if (UriFactory.isHttpScheme(scheme) && (!EyeGuideCFApp.getInstance().isInternalBrowserEnabled()
                || uri.getPath().toLowerCase().endsWith(".mp4"))) {
            Intent viewIntent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(viewIntent);
        }
        else if (UriFactory.isHttpScheme(scheme) && (!EyeGuideCFApp.getInstance().isInternalBrowserEnabled()
                || isOfficeDocument(uri.getPath()))) {
            Intent viewIntent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(viewIntent);
        } else if (UriFactory.isEgcfOrAppLink(scheme)
                && uri.getHost().equals(EyeGuideCFApp.getInstance().browserHost)) {
            // The browser host carries the real web address in its "url" parameter, which is
            // opened externally.
            String webUrl = uri.getQueryParameter("url");
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl));
            startActivity(browserIntent);
        }

        else if (UriFactory.isEgcfOrAppLink(scheme) && uri.getHost().equals(EyeGuideCFApp.getInstance().wifiHost)) {
            // The right pane is preferred as the fragment that handles the Wi-Fi connection
            // result.
            BaseFragment2 frag;
            if (rightFragment instanceof BaseFragment2) {
                frag = (BaseFragment2) rightFragment;
            } else if (leftFragment instanceof BaseFragment2) {
                frag = (BaseFragment2) leftFragment;
            } else {
                frag = null;
            }

            WifiConnector.connect(uri, frag);
        } else if (UriFactory.isEgcfOrAppLink(scheme) && uri.getHost().equals(EyeGuideCFApp.getInstance().webDataHost)
                && uri.getPath().toLowerCase().endsWith(".pdf")) {
            try {
                // The path is resolved under the local web directory; the PDF opens only when a
                // BaseFragment2 pane exists, and any failure shows an error toast.
                String filePath = uri.getPath();
                File webFolder = StorageManager.INSTANCE.resolveWebDir(false);
                File myFile = new File(webFolder, filePath);
                BaseFragment2 frag;
                if (rightFragment instanceof BaseFragment2) {
                    frag = (BaseFragment2) rightFragment;
                } else if (leftFragment instanceof BaseFragment2) {
                    frag = (BaseFragment2) leftFragment;
                } else {
                    frag = null;
                }
                if (frag != null) {
                    AdDisplayHelper.openPdf(frag, myFile);
                }

            } catch (Exception ev) {
                Toast.makeText(this, this.getResources().getString(R.string.error_opening_pdf),
                        Toast.LENGTH_LONG).show();
                AppLogger.logErrorFor(EgcfFragmentActivity.class, ev);
            }

        } else if (!(UriFactory.isEgcfOrAppLink(scheme) || UriFactory.isHttpScheme(scheme)
                || UriFactory.isFileScheme(scheme))) {

            // Schemes other than egcf/app link, http(s) and file, such as tel or mailto, go to
            // another app; if none can handle them a toast is shown.
            Intent viewIntent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(viewIntent);
            } catch (Exception e) {
                android.widget.Toast.makeText(EgcfFragmentActivity.this, getString(R.string.not_supported_feature_text),
                        Toast.LENGTH_SHORT).show();
                AppLogger.logException(e);
            }

        } else if (uri.getHost() == null) {
            // App URIs without a host are logged and ignored.
            AppLogger.logWarning("ignoring uri: " + uri.toString());
        } else if (uri.getHost().equals(EyeGuideCFApp.getInstance().switchTabHost)) {
            String controllerType = uri.getQueryParameter("controllerType");

            // An unknown or absent controller type yields no controller and only a warning.
            TabController tabController = tabControllers.get(parseTabType(controllerType));
            if (tabController != null) {
                // Opens the tab's default URI through the full dispatch again.
                openUri(tabController.getUri());
            } else {
                AppLogger.logWarning("no tab for controller type: " + controllerType);
            }
        } else if (uri.getHost().equals(EyeGuideCFApp.getInstance().catStartHost)) {
            // Opens the home URI from getHomeUri through the full dispatch.
            openUri(getHomeUri());
        } else if (uri.getHost().equals(EyeGuideCFApp.getInstance().favoritesSyncHost)) {
            if (!TextUtils.isEmpty("")) {
                String title = uri.getQueryParameter("title");
                openUri(UriFactory.buildFavSyncUri(SyncAccounts.getInstance().get(SyncAccounts.getDefaultKey()).getId(),
                        title));
            } else {
                // Shows the favourite sync dialog fragment on the support fragment manager.
                FavouriteSyncDialog.newInstance().show(fragmentManager, "show");
            }
        } else {
            // Every remaining URI is shown in the panes without a second target.
            openUriPair(uri, null);
        }
    }

    private void handleStartIntent(Intent intent, boolean isBackPressed) {
        if (null != intent) {
            // check intent action for URI
            String action = intent.getAction();
            // Only VIEW intents with egcf or app-link data are handled as links; others fall
            // through to the history checks below.
            if (action != null && action.equals(Intent.ACTION_VIEW)) {
                Uri uri = intent.getData();
                if ((uri != null)
                        && UriFactory.isEgcfOrAppLink(uri.getScheme())) {
                    AppLogger.logDebug("handleStartIntent: " + uri);
                    // handle uri for updating config
                    if (uri.getHost().equals(getString(R.string.uri_host_config))) {
                        if (uri.getBooleanQueryParameter("dump", false)) {
                            AppLogger.logWarning("dump");
                        }
                        EyeGuideCFApp.getInstance().applyUriParameters(uri);
                        startKioskTimer();
                        ToastHelper.makeText(
                                getApplicationContext(),
                                "Test config set! Restarting app...",
                                Toast.LENGTH_LONG).show();
                        new Handler().postDelayed(new ReturnToStartRunnable(this), TimeUnit.SECONDS.toMillis(1));
                        return;
                    } else {
                        // check extras for messageId to be tracked
                        if (intent.getExtras() != null) {
                            String actionId = intent.getExtras().getString("beaconActionId");
                            if (actionId != null) {
                                AnalyticsTracker.getInstance().trackBeaconClick(actionId, uri.toString());
                            }
                            String geofenceActionId = intent.getExtras().getString("geofenceActionId");
                            if (geofenceActionId != null) {
                                AnalyticsTracker.getInstance().trackGeofencingClick(geofenceActionId, uri.toString());
                            }
                            String messageId = intent.getExtras().getString("PUSH_RECEIVER_EXTRA__ACTION_ID");
                            if (messageId != null) {
                                AnalyticsTracker.getInstance().trackPushRemoteClick(messageId, uri.toString());
                            }
                            String timedNotificationId = intent.getExtras().getString("EXTRA_TIMED_NOTIFICATION_ID");
                            if (timedNotificationId != null) {
                                AnalyticsTracker.getInstance().trackPushLocalClick(timedNotificationId,
                                        uri.toString());
                            }
                        }

                        // open Uri
                        openUri(uri);

                        // open home screen only if history is empty
                        if (history.isEmpty()) {
                            openUri(getHomeUri());
                        }
                    }
                    return;
                }
            }
        }
        // With empty history the home page is opened; with a restored history and isBackPressed
        // set, goBackTo(null) pops the top entry and displays it, which pushes it again.
        if (history.isEmpty()) {
            // view / activity created by launcher or unknown source
            openUri(getHomeUri());
        } else if (isBackPressed) {

            goBackTo(null);
        }
    }

    @Override
    public void closeTab(TabState state) {
        // Only the tab state whose banners are shown can clear them; a null pending state makes
        // reloadBanners hide the right banner.
        if (state == pendingTabState) {
            pendingTabState = null;

            reloadBanners();
        }
    }

    public TabController getTabController(FeedType type) {
        // Null when the type has no tab.
        return tabControllers.get(type);
    }

    public void openUriPair(Uri first, Uri second) {
        // A null second URI gives a LinkTarget whose URI is null, which setViewForDescriptors
        // treats as no second target.
        setViewForDescriptors(new LinkTarget(first, null), new LinkTarget(second, null), null,
                null);
    }

    /**
     * Update the contents of the fragment containers based on the given descriptors. This function alone may not
     * be enough to update the complete UI as corresponding UI elements for the descriptor (e.g. tab) need to be
     * made visible.
     * 
     * @param descriptor
     *            First descriptor, may be null
     * @param secondDescriptor
     *            Optional second descriptor, may be null
     * @param from
     *            Source history entry, may be null
     * @param controllerToOpen
     *            Tab to highlight, may be null
     */
    public void setViewForDescriptors(LinkTarget descriptor, LinkTarget secondDescriptor,
            final NavigationHistory from, FeedType controllerToOpen) {
        if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START)) {
            // Any navigation closes an open side drawer.
            drawerLayout.closeDrawer(Gravity.START); // close drawer on navigation
        }

        Uri first = descriptor != null ? descriptor.getUri() : null;
        Uri second = secondDescriptor != null ? secondDescriptor.getUri() : null;
        AppLogger.logDebug("setViewForDescriptor: " + (first != null ? first : "-") +
                ", " + (second != null ? second : "-"));


        // Navigating cancels a pending quit, so the next back at the root shows the hint again.
        quitPending = false;

        // check if state is already visible
        final Stack<LinkTarget> navigationState;
        // The same-state check compares against the entry being left when going back, nothing
        // after an orientation change or with empty history, and otherwise the current top entry.
        if (from != null) {
            navigationState = from.getHistory();
        } else if (history.isEmpty() || orientationChanged) {
            navigationState = null;
        } else {
            navigationState = history.peek().getHistory();
        }
        LinkTarget secondOldDesc = null;
        LinkTarget firstOldDesc = null;
        if (navigationState != null) {
            // A single target belongs to the left pane; with two, the top is the right pane and
            // the one below it the left pane.
            if (navigationState.size() == 1) {
                firstOldDesc = navigationState.peek();
            } else {
                secondOldDesc = navigationState.peek();
                firstOldDesc = navigationState.elementAt(navigationState.size() - 2);
            }
            // When both URIs match the old state nothing changes: no fragment swap, no tab
            // highlight and no history entry.
            if (first.equals(firstOldDesc.getUri()) && (
                    second == null && secondOldDesc == null ||
                            second != null && secondOldDesc != null && second.equals(
                                    secondOldDesc.getUri()))) {
                // same state as before
                return;
            }
        }
        Fragment left = null;
        // A map already showing a matching hall URI is kept and updated in place rather than
        // recreated.
        if (EyeGuideCFApp.getInstance().hallHost.equals(descriptor.getUri().getHost()) &&
                leftFragment != null && leftFragment.getClass().equals(MapFragment.class)
                && ((MapFragment) leftFragment).matchesUri(descriptor.getUri())) {
            left = leftFragment;
            ((MapFragment) left).updateUri(descriptor.getUri());
        }

        if (left == null) {
            left = FragmentRouter.fragmentForRequest(descriptor);
        }
        Fragment right = null;


        // A second URI is routed to the right pane; otherwise the first URI is tried as right-pane
        // content.
        if (second != null) {
            right = FragmentRouter.routeFragment(secondDescriptor);

        } else if ((right = FragmentRouter.routeFragment(descriptor)) != null) {
            // If the first URI routes only as right-pane content it moves to the second slot and
            // first becomes null; if it also has a left fragment, first stays and second
            // duplicates it.
            if (left == null) {
                secondDescriptor = descriptor;
                second = first;
                first = null;
            } else {
                secondDescriptor = descriptor;
                second = first;
            }
        }

        // both null => LaunchIntent
        if (null == left && null == right) {
            // With no fragment for the URI, a non-app link is opened in another app when one
            // resolves it; returning here prevents a navigation loop.
            Intent intent = new Intent(Intent.ACTION_VIEW, first);
            if (!UriFactory.isEgcfOrAppLink(first.getScheme()) && intent.resolveActivity(getPackageManager()) != null) {
                AppLogger.logDebug("starting intent for uri: " + first);
                startActivity(intent);
            } else {
                // nothing to display so avoid infinite loop
                AppLogger.logWarning("undefined state");
            }
            return;
        }

        // handle single screen layout
        if (!dualPane) {
            // prefer right fragment over left
            if (right != null) {
                // In a single pane the right-pane fragment is preferred and shown in the left
                // container together with its descriptor.
                left = right;
                descriptor = secondDescriptor;
            }
        } else {

            // *** BEGIN update right fragment ***
            // ensure the right fragment is not null
            if (right == null) {
                // In dual pane the right pane is never empty; an ImageFragment fills it when there
                // is no right-pane content.
                right = new ImageFragment();
            }

            // The right fragment is replaced when its URI changed or when it is the placeholder.
            if (right != null && (!UriFactory.sameUri(second, secondOldDesc != null ? secondOldDesc.getUri() : null)
                    || right instanceof ImageFragment)) {
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                if (rightFragment != null) {
                    // save the state of the old fragment
                    if (secondOldDesc != null) {
                        // The outgoing right fragment's session and title are saved into its old
                        // descriptor so going back can restore them.
                        secondOldDesc.initSession(rightFragment);
                        if (rightToolbar.getTitle() != null) {
                            secondOldDesc.setTitle(rightToolbar.getTitle().toString());
                        }
                    }
                    fragmentTransaction.remove(rightFragment);
                    fragmentTransaction.add(R.id.right_layout, right);
                    AppLogger.logDebug("add right fragment with remove: "
                            + right.getClass());
                } else {
                    fragmentTransaction.add(R.id.right_layout, right);
                    AppLogger.logDebug("add right fragment: "
                            + right.getClass());
                }
                if (secondDescriptor != null) {
                    if (!TextUtils.isEmpty(secondDescriptor.getTitle())) {
                        rightToolbar.setTitle(secondDescriptor.getTitle());
                    }
                } else {
                    // Without a second descriptor the right title is cleared.
                    rightToolbar.setTitle(null);
                }
                rightFragment = right;
                fragmentTransaction.commit();
                // The right toolbar menu is rebuilt for the new fragment.
                setupToolbar(rightToolbar, rightFragment, rightMenuListener);
            }
            // if no left fragment is visible, load the home uri
            if (leftFragment == null && left == null) {
                // In dual pane with nothing on the left, the left pane loads the home URI.
                first = getHomeUri();
                left = FragmentRouter.fragmentForRequest(new LinkTarget(first, null));
            }
        }

        // restore after orientation change
        if (orientationChanged && dualPane && left == null && !history.isEmpty()) {
            // After an orientation change in dual pane, the left pane is rebuilt from the top
            // entry's first target.
            left = FragmentRouter.fragmentForRequest(history.peek().getHistory().firstElement());
        }

        // The left fragment is replaced only when it is a different object and either its URI
        // changed or the layout is single pane; a reused map fragment therefore skips this.
        if (left != null && !left.equals(leftFragment) &&
                (!UriFactory.sameUri(first, firstOldDesc != null ? firstOldDesc.getUri() : null) || !dualPane)) {

            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();


            if (null != leftFragment) {
                // save section information
                if (!dualPane && secondOldDesc != null) {
                    // In a single pane the left container showed the top target, so its session
                    // goes into that target's descriptor.
                    firstOldDesc = secondOldDesc;
                }
                if (firstOldDesc != null) {
                    firstOldDesc.initSession(leftFragment);
                    if (leftToolbar.getTitle() != null) {
                        firstOldDesc.setTitle(leftToolbar.getTitle().toString());
                    }
                }
                fragmentTransaction.remove(leftFragment);

                fragmentTransaction.add(R.id.left_layout, left);
                AppLogger.logDebug("add left fragment with remove: "
                        + left.getClass());
            } else {
                fragmentTransaction.add(R.id.left_layout, left);
                AppLogger.logDebug("add left fragment: " + left.getClass());
            }

            if (descriptor != null && !TextUtils.isEmpty(descriptor.getTitle())) {
                leftToolbar.setTitle(descriptor.getTitle());
            }
            // leaving the intro page -> clear back stack
            if ((leftFragment instanceof IntroPageClient)) {
                // Leaving the intro page with the tab bar enabled clears the history once, so back
                // cannot return to the intro.
                if (AppSettings.isTabBarEnabled() && ! AppSettings.isIntroShown()) {
                    history.removeAllElements();
                    AppSettings.markIntroShown();
                }
            }
            leftFragment = left;
            fragmentTransaction.commit();
            setupToolbar(leftToolbar, leftFragment, leftMenuListener);
        }

        // highlight currently active tab
        if (first == null || left == null) {
            // When first or left is null, the first URI for the history and tab highlight falls
            // back to the home URI or the top entry's first target.
            if (history.isEmpty()) {
                first = getHomeUri();
            } else {
                first = history.peek().getHistory().firstElement().getUri();
            }
        }
        // Tab choice order: the explicit tab, the type of the first URI, of the second, the top
        // history entry's type, the start controller, then CATALOG.
        if (controllerToOpen == null) {
            controllerToOpen = tabTypeForUri(first);
            if (controllerToOpen == null) {
                controllerToOpen = tabTypeForUri(second);
            }
            if (controllerToOpen == null || !isTabOpen(controllerToOpen)) {
                if (history.size() > 0) {
                    controllerToOpen = history.peek().getType();
                } else {
                    try {
                        String controllerId = getStartControllerId();
                        controllerToOpen = tabControllers.get(parseTabType(controllerId)).getFeedType();
                    } catch (Exception e) {
                        AppLogger.logException(e);
                        controllerToOpen = FeedType.CATALOG;
                    }
                    if (controllerToOpen == null || !isTabOpen(controllerToOpen)) {
                        controllerToOpen = FeedType.CATALOG;
                    }
                }
            }
        }
        highlightActiveTab(controllerToOpen);


        if (!orientationChanged) {
            // record the new state in the history unless restoring after an orientation change
            Stack<LinkTarget> newTargets = new Stack<LinkTarget>();
            // An app-link URI with a "callback" parameter is not recorded; the current top entry
            // is removed instead.
            if (first.getQueryParameter("callback") != null &&
                    UriFactory.isEgcfOrAppLink(first.getScheme()) ||
                    second != null &&
                            second.getQueryParameter("callback") != null &&
                            UriFactory.isEgcfOrAppLink(second.getScheme())
            ) {
                if (!history.isEmpty()) {
                    history.pop();
                }
            } else {
                newTargets.push(new LinkTarget(first, null));
                if (second != null) {
                    newTargets.push(new LinkTarget(second, null));
                }
                // A new entry is pushed only when its targets differ from the top entry's.
                if (history.isEmpty() || !newTargets.equals(history.peek().getHistory())) {
                    // A handshake or matchmaking right pane opened with a "url" parameter, other
                    // than a profile edit fragment, pops the top entry instead of pushing when
                    // more than one entry exists.
                    if (history.size() > 1 && (right instanceof HandshakeFragment ||
                            right instanceof MatchmakingFragment) && second != null &&
                            second.getQueryParameter("url") != null) {
                        if (!(right instanceof ProfileEditFragment)) {
                            history.pop();
                        }
                    } else {
                        NavigationHistory navigationHistory = new NavigationHistory(controllerToOpen, newTargets);
                        // At 30 entries the oldest is dropped before pushing.
                        if (history.size() == maxHistorySize) {
                            // remove oldest
                            history.removeElementAt(0);
                        }
                        history.push(navigationHistory);
                    }

                }
            }
        }

        updateRightContainer(first, second);

        // updateOrientation sets the tab bar visibility that updateTitleContainer and
        // updateSystemUi then read, so this order matters.
        updateOrientation();

        updateTitleContainer();

        updateSystemUi();


        // Both flags last only for one call of this method.
        orientationChanged = false;
        fromActivityResult = false;

    }

    private void updateRightContainer(Uri first, Uri second) {
        // restore state after change between tab
        LinearLayout rightLayout = (LinearLayout) findViewById(R.id.right_layout_container);
        // Only layouts with a right container are affected, so single-pane layouts skip this.
        if (rightLayout != null) {
            // Both URIs present with the first on the favourites, split-view or hall host give the
            // right pane weight 1; e.g. favourites plus a detail page.
            boolean shouldOpenDualPane = (first != null && second != null) && (
                    first.getHost().equals(EyeGuideCFApp.getInstance().favoritesHost) ||
                            first.getHost().equals(EyeGuideCFApp.getInstance().splitViewHost) ||
                            first.getHost().equals(EyeGuideCFApp.getInstance().hallHost));
            if (shouldOpenDualPane) {

                ViewGroup.LayoutParams params = rightLayout.getLayoutParams();
                if (params instanceof LinearLayout.LayoutParams) {
                    ((LinearLayout.LayoutParams) params).weight = 1;
                }
                findViewById(R.id.right_layout_container).setVisibility(View.VISIBLE);
            }
            // Hide dualPane layout for map and fullscreen
            else if ((first != null && first.getHost().equals(EyeGuideCFApp.getInstance().hallHost)) ||
                    (second != null && second.getHost().equals(EyeGuideCFApp.getInstance().hallHost)) ||
                    (first != null && first.getHost().equals(EyeGuideCFApp.getInstance().fullscreenHost)) ||
                    (second != null && second.getHost().equals(EyeGuideCFApp.getInstance().fullscreenHost)) ||
                    (first != null && first.getHost().equals(EyeGuideCFApp.getInstance().favoritesHost)) ||
                    (second != null && second.getHost().equals(EyeGuideCFApp.getInstance().favoritesHost)) ||
                    (first != null && first.getHost().equals(EyeGuideCFApp.getInstance().splitViewHost)) ||
                    (second != null && second.getHost().equals(EyeGuideCFApp.getInstance().splitViewHost)) ||
                    (first != null && first.getHost().equals(EyeGuideCFApp.getInstance().singlePaneHost)) ||
                    (second != null && second.getHost().equals(EyeGuideCFApp.getInstance().singlePaneHost))) {
                // Otherwise any URI on the hall, fullscreen, favourites, split-view or single-pane
                // host hides the right pane, e.g. a hall URI alone.
                findViewById(R.id.right_layout_container).setVisibility(View.GONE);

            } else {
                // All other pairs, such as catalog plus detail, show the right pane with weight 2.
                ViewGroup.LayoutParams params = rightLayout.getLayoutParams();
                if (params instanceof LinearLayout.LayoutParams) {
                    ((LinearLayout.LayoutParams) params).weight = 2;
                }
                findViewById(R.id.right_layout_container).setVisibility(View.VISIBLE);
            }
        }
    }

    private void setupToolbar(Toolbar toolbar, Fragment fragment, Toolbar.OnMenuItemClickListener listener) {
        if (toolbar != null) {
            // The menu is cleared and rebuilt from the fragment's positive content id; fragments
            // that are not BaseFragment2 leave it empty.
            toolbar.getMenu().clear();
            if (fragment != null && fragment instanceof BaseFragment2) {
                int menuId = ((BaseFragment2) fragment).getContentId();
                if (menuId > 0) {
                    toolbar.inflateMenu(menuId);
                }
            }
            toolbar.setOnMenuItemClickListener(listener);
        }

    }

    /**
     * Applies the app typeface to the title view of the given toolbar.
     */

    public static void styleToolbarTitle(Toolbar toolbar) {
        if (toolbar != null) {
            // Toolbar creates its title TextView only once a title is set, so a placeholder title
            // is set, the TextView showing it gets the typeface, and the title is cleared again.
            toolbar.setTitle("x");
            for (int i = 0; i < toolbar.getChildCount(); i++) {
                View child = toolbar.getChildAt(i);
                if (child instanceof TextView) {
                    TextView t = (TextView) child;
                    if (t.getText().equals(toolbar.getTitle())) {
                        t.setTypeface(EyeGuideCFApp.georgiaTypeface);
                    }
                }
            }
            toolbar.setTitle("");
        }
    }


    public void setTabBadge(int tabId, int count) {
        // Indexes outside the tab widget are ignored; a count of 0 or less hides the badge.
        if (tabHost != null && tabHost.getTabWidget().getChildCount() > tabId) {
            View v = tabHost.getTabWidget().getChildAt(tabId);
            TextView badge = (TextView) v.findViewById(R.id.tab_indicator_badge);

            if (badge != null) {
                if (count > 0) {
                    badge.setVisibility(View.VISIBLE);
                    badge.setText(Integer.toString(count));
                } else {
                    badge.setVisibility(View.GONE);
                }
            }
        }
    }

    public void setTabBadgeCount(FeedType feedType, int count) {
        // Types without a tab are ignored.
        TabController tabController = tabControllers.get(feedType);
        if (tabController != null) {
            setTabBadge(tabController.getIndex(), count);
        }
    }

    private void addTabView(TabController tabController, float tabHeight, float tabWidth,
            int iconId) {
        FeedType type = tabController.getFeedType();
        // The first controller per type is kept; the tab itself is added regardless.
        if (!tabControllers.containsKey(type)) {
            tabControllers.put(type, tabController);
        }
        TabHost.TabSpec spec = createTabSpec(type, tabController.getTabBarTitle(), iconId, tabHeight,
                tabWidth);
        tabIds.add(type.toString());
        tabHost.addTab(spec);
    }

    private TabHost.TabSpec createTabSpec(FeedType type, String title, int icon, float height,
            float width) {
        // The spec's tag is the FeedType name, which setCurrentTabByTag in openTab matches.
        TabHost.TabSpec spec = tabHost.newTabSpec(type.toString());
        View tabIndicator = LayoutInflater.from(this).inflate(R.layout.tab_indicator, tabWidget,
                false);
        // The indicator view carries the FeedType itself, read by onClick and highlightActiveTab.
        tabIndicator.setTag(type);
        TextView tabTitleView = (TextView) tabIndicator.findViewById(R.id.tab_indicator_text);
        tabTitleView.setText(title);
        ImageView tabImageView = (ImageView) tabIndicator.findViewById(R.id.tab_indicator_icon);
        tabImageView.setImageResource(icon);

        // The indicator was inflated with the tab widget as parent, so its layout params are
        // LinearLayout params.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabIndicator
                .getLayoutParams();
        // The first size argument sets the indicator's width and the second its height; a value of
        // 0 or less keeps the size from the layout.
        if (height > 0) {
            lp.width = Math.round(height);
        }
        if (width > 0) {
            lp.height = Math.round(width);
        }
        tabIndicator.setLayoutParams(lp);

        spec.setIndicator(tabIndicator);
        // Every tab shares the empty tabcontent view; the panes are filled by fragment
        // transactions instead.
        spec.setContent(android.R.id.tabcontent);
        return spec;
    }

    private void goBackTo(NavigationHistory stateToStore) {
        // The popped entry is redisplayed and pushed again by setViewForDescriptors; stateToStore
        // is the entry being left, used for its same-state check.
        NavigationHistory description = history.pop();
        Stack<LinkTarget> targets = description.getHistory();
        if (targets.size() == 1) {
            // A single target shows alone; otherwise the last two targets form the pane pair, and
            // the entry's type selects the tab.
            setViewForDescriptors(targets.peek().withoutSplashAndTracking(), null, stateToStore, description.getType());
        } else {
            // set view to last descriptor pair
            setViewForDescriptors(targets.elementAt(targets.size() - 2).withoutSplashAndTracking(), targets.peek()
                    .withoutSplashAndTracking(), stateToStore, description.getType());
        }
    }

    @Override
    public void setFragmentTitle(BaseFragment2 requester, String title) {
        // Only the pane whose fragment asked gets the title; the main menu shows the toolbar icon
        // on the stored background with a primary-coloured drawer arrow, other fragments a
        // primary-coloured toolbar with a white arrow.
        if (leftFragment != null && leftToolbar != null && requester.equals(leftFragment)) {
            if (leftFragment instanceof MainMenuFragment) {
                leftToolbar.findViewById(R.id.toolbar_icon).setVisibility(View.VISIBLE);
                leftToolbar.setBackground(toolbarBackground);
                leftToolbar.setTitleTextColor(Color.WHITE);
                if (drawerToggle != null) {
                    drawerToggle.getDrawerArrowDrawable().setColor(
                            getResources().getColor(R.color.primary_color));
                }
            } else {
                leftToolbar.findViewById(R.id.toolbar_icon).setVisibility(View.GONE);
                leftToolbar.setBackgroundColor(getResources().getColor(R.color.primary_color));
                leftToolbar.setTitleTextColor(Color.WHITE);
                if (drawerToggle != null) {
                    drawerToggle.getDrawerArrowDrawable().setColor(Color.WHITE);
                }
            }
            leftToolbar.setTitle(title);
        }

        if (rightFragment != null && rightToolbar != null && requester.equals(rightFragment)) {
            rightToolbar.setTitle(title);
        }

    }

    @Override
    public void openTab(TabState state) {
        // After an activity result the existing pending state is kept and the flag consumed; if
        // the new state has the same banner, the right banner is only made visible again.
        if (fromActivityResult && pendingTabState != null) {
            fromActivityResult = false;
            if (state != null && pendingTabState.getBannerName().equals(state.getBannerName())) {
                reloadBannerContent(true);
            }
            return;
        }
        // Otherwise the new state becomes the one whose banners are shown.
        pendingTabState = state;
        reloadBanners();
    }

    private void reloadBannerContent(boolean show) {
        // The right banner shows only when requested and no top banner is visible.
        rightBanner.setVisibility(show && (topBanner == null || topBanner.getVisibility() != View.VISIBLE) ?
                View.VISIBLE : View.GONE);
    }

    public void openLink(String link) {
        // Empty links are ignored; otherwise the link opens with AdManager's current text for it.
        if (!TextUtils.isEmpty(link)) {
            AdDisplayHelper.openLink(link, AdManager.getInstance().getCurrentText(link), this);
        }
    }

    public void onFragmentsReset() {

    }

    @Override
    public void onUriReceived(Uri uri) {
        // Received URIs go through the same dispatch as in-app links.
        openUri(uri);
    }

    @Override
    public void showSplash(String id) {
        // The splash activity starts only if a splash file exists for the id; its result arrives
        // as request code 5.
        if (!TextUtils.isEmpty(id) && AdManager.getInstance().getSplashFile(id) != null) {
            Intent intent = new Intent(this, SplashActivity.class);
            intent.putExtra("id", id);
            AdDisplayHelper.setShowing(true);
            startActivityForResult(intent, 5);
        }
    }

    @Override
    public void reloadMenu() {
        // Menus are rebuilt first and then each fragment fills in its items.
        setupToolbar(leftToolbar, leftFragment, leftMenuListener);
        setupToolbar(rightToolbar, rightFragment, rightMenuListener);
        if (leftFragment instanceof BaseFragment2 && leftToolbar != null) {
            ((BaseFragment2) leftFragment).populateMenu(leftToolbar.getMenu());
        }
        if (rightFragment instanceof BaseFragment2 && rightToolbar != null) {
            ((BaseFragment2) rightFragment).populateMenu(rightToolbar.getMenu());
        }
    }

    private void reloadBannerContent(String bannerName, String bannerDestination, String qrDestination) {
        // A banner with animation disabled is reloaded with cache clearing and without animation;
        // otherwise without clearing and with animation.
        reloadBannerContent(bannerName, bannerDestination, qrDestination, rightBanner.isAnimationDisabled(),
                !rightBanner.isAnimationDisabled());
    }

    private void reloadBannerContent(String bannerName, String bannerDestination, String qrDestination,
            boolean clearCache, boolean startAnimation) {
        // The banner is hidden when there is no name, the display is narrower than 320 pixels, or
        // a top banner is visible.
        if (TextUtils.isEmpty(bannerName) || EyeGuideCFApp.getInstance().getDisplayMetrics().widthPixels < 320 ||
                topBanner != null && topBanner.getVisibility() == View.VISIBLE) {
            reloadBannerContent(false);
        } else {
            AdManager.getInstance().showBanner(bannerName, bannerDestination, qrDestination, clearCache,
                    startAnimation);
        }
    }

    @Override
    public String getTabTitle(FeedType type) {

        TabController controller = tabControllers.get(type);
        // Returns an empty string for types without a tab.
        return controller != null ? controller.getNavBarTitle() : "";
    }

    @Override
    public void onAction(String action, String destination) {
        if (!TextUtils.isEmpty(destination)) {
            Uri uri = Uri.parse(destination);
            // App links, or any destination when the internal browser is enabled, stay in the app;
            // other destinations go to openUrl.
            if (UriFactory.isEgcfOrAppLink(uri.getScheme()) || EyeGuideCFApp.getInstance().isInternalBrowserEnabled()) {
                openUri(uri);
            } else {
                openUrl(destination);
            }
        }
    }

    @Override
    public Context getContext() {
        // The activity itself serves as the context for LoadListener callers.
        return this;
    }

    private void updateTitleContainer() {
        // Hide the title container for the scanner and fullscreen fragments
        if (leftFragment instanceof QrScanFragment) {
            findViewById(R.id.left_title_container).setVisibility(View.GONE);
        } else if (leftFragment instanceof FullscreenFragment &&
                tabWidget.getVisibility() == View.GONE) {
            findViewById(R.id.left_title_container).setVisibility(View.GONE);
        } else {
            findViewById(R.id.left_title_container).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Finishes the given activity when the shutdown action is broadcast locally; initContent
     * registers it and onDestroy unregisters it.
     */
    public final class ShutdownReceiver extends BroadcastReceiver {
        final BaseDialogActivity activity;

        public ShutdownReceiver(BaseDialogActivity activity) {
            this.activity = activity;
        }

        @Override public void onReceive(Context context, Intent intent) {
            if ("EYEGUIDECFACTIVITY_SHUTDOWN".equals(intent.getAction())) {
                activity.finish();
            }

        }
    }

    @Override public Uri getCurrentPage() {
        // The top target of the newest history entry; the home page when there is none.
        if (history == null || history.isEmpty() || history.peek().getHistory().isEmpty()) {
            return getHomeUri();
        }
        // For a two-target entry this is the second (right-pane) target.
        return history.peek().getHistory().peek().getUri();
    }

    @Override public void refresh() {
        // Reopens the current page through the full openUri dispatch.
        openUri(getCurrentPage());
    }
}
