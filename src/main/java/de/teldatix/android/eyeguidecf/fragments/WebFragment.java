/*
 * Shows one page in a WebView chosen from the fragment's uri. handleUri sorts the uri into a local
 * file URL, a remote http URL or raw HTML passed in the query, and createContentView loads
 * whichever is set, in that order. A WebViewClientImpl receives the progress view and listeners
 * for page commit, errors, feedback URLs and URL overrides, and the empty protected hooks let
 * subclasses react to those events. The options menu offers bookmarking, opening the page in a
 * browser and settings. Scroll and accordion state go through the saved-instance Bundle, and
 * FeedbackTask posts feedback text to a configured upload URL.
 */
package de.teldatix.android.eyeguidecf.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import de.teldatix.android.eyeguidecf.AppLogger;
import de.teldatix.android.eyeguidecf.AppSettings;
import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.StorageManager;
import de.teldatix.android.eyeguidecf.db.AppContext;
import de.teldatix.android.eyeguidecf.core.data.model.base.BaseEntity2;
import de.teldatix.android.eyeguidecf.themes.Theme;
import de.teldatix.android.eyeguidecf.ewes.R;
import de.teldatix.android.eyeguidecf.util.AnalyticsTracker;
import de.teldatix.android.eyeguidecf.util.DateUtils;
import de.teldatix.android.eyeguidecf.util.HttpClient;
import de.teldatix.android.eyeguidecf.util.UriFactory;
import de.teldatix.android.eyeguidecf.util.WebViewSetup;
import de.teldatix.android.eyeguidecf.views.BackloadImageView;
import de.teldatix.android.eyeguidecf.views.ObservableWebView;

import java.util.HashMap;

public class WebFragment
	extends BaseFragment2
	implements KeyDownListener
{

    String remoteUrl;
    BackloadImageView backgroundView;
    public ObservableWebView webView;
    private String pageTitle;
    /**
     * After handleUri, fileUrl is forced to "" whenever remoteUrl is non-empty, so at most one of
     * the two drives loading.
     */
    private String fileUrl;
    /**
     * Set only in loadRemoteUrl for URLs starting with "http"; ProgressChromeClient ignores
     * progress events while it is false.
     */
    private boolean showProgress;
    private FrameLayout progressLayout;
    private boolean bookmarksDisabled = false;
    /**
     * True when the fragment's uri equals the listener's home uri; it controls the settings menu
     * item, the accordion state save and the RSS fallback.
     */
    private boolean atRootPage = false;
    private FeedbackTask feedbackTask;
    private WebViewClientImpl webClient;

    private void loadRssCounts() {
        webClient.loadRssCounts();
    }

    /**
     * Without an "rssFeedPages" config entry, only the root page counts as a feed page. Otherwise
     * the last path segment of fileUrl must equal one of the entries, so remote pages, whose
     * fileUrl is "", never match.
     */
    private boolean isRssFeedPage() {
        Object[] feeds = EyeGuideCFApp.getInstance().getUiCustomConfig().getArray("rssFeedPages");
        if (feeds == null) {
            return atRootPage;
        }
        if (!TextUtils.isEmpty(fileUrl)) {

            try {
                String s = Uri.parse(fileUrl).getLastPathSegment();
                for (Object f : feeds) {
                    if (f.equals(s)) {
                        return true;
                    }
                }
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }
        return false;
    }

    /**
     * The fragment's title field is used in preference to the title reported by the page. A
     * bookmark is only built when both the URL and the title are non-empty, otherwise null is
     * returned.
     */
    private Theme createBookmark() {
        String url = resolveUrl();
        String title = TextUtils.isEmpty(this.title) ? this.pageTitle : this.title;
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(title)) {
            return new Theme(title, url);
        } else {
            return null;
        }
    }

    /**
     * Turns built-in zoom off after setupWebView has applied zoomEnabled, so remote pages end up
     * without zoom controls. The "http" prefix check also covers https.
     */
    private void loadRemoteUrl() {
        webView.getSettings().setBuiltInZoomControls(false);
        if (remoteUrl.startsWith("http")) {
            showProgress = true;
            webClient.setInAppPage(showProgress);
            progressLayout.setVisibility(View.VISIBLE);
        }
        // The onPageFinished2 hook is called before the load starts, not after the page finishes.
        onPageFinished2(webView);
        loadUrlInView(webView, remoteUrl);
    }

    /**
     * Prefers the local file URL, then the URL currently in the WebView (falling back to remoteUrl
     * before anything has loaded), and otherwise whatever the WebView reports. Non-null results go
     * through UriFactory.stripFileBase, and null comes back when no URL is known.
     */
    private String resolveUrl() {
        String url;
        if (!TextUtils.isEmpty(fileUrl)) {
            url = this.fileUrl;
        } else if (!TextUtils.isEmpty(remoteUrl)) {
            url = webView.getUrl();
            if (url == null) {
                url = remoteUrl;
            }
        } else {
            url = webView.getUrl();
        }
        return url != null ? UriFactory.stripFileBase(url) : null;
    }

    private void addToFavorites() {
        try {
            Theme fav = createBookmark();
            if (fav != null) {
                AppContext.getInstance().addBookmark(fav);
                // Rebuilding the menu lets populateMenu show the bookmark icon for the new
                // favourite state.
                refreshMenu();
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Loads fileUrl, with any query appended by handleUri passed through UriFactory.stripQuery,
     * and with the onBeforeLoad hook called first. When the uri has a "bgImage" parameter, an
     * image view is inserted at index 0 of the container so it sits behind the WebView.
     */
    private void addBackgroundImage(View view) {
        HashMap<String, String> extraHeaders = new HashMap<String, String>();
        onBeforeLoad(webView);
        webView.loadUrl(UriFactory.stripQuery(fileUrl), extraHeaders);

        String bgImage = uri.getQueryParameter("bgImage");
        if (!TextUtils.isEmpty(bgImage)) {
            backgroundView = new BackloadImageView(getActivity(), bgImage);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            backgroundView.setLayoutParams(lp);

            // transparent web view over the background image, drawn in software
            webView.setBackgroundColor(0);
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

            RelativeLayout root = (RelativeLayout) view.findViewById(R.id.web_fragment_container);
            if (root != null) {
                root.addView(backgroundView, 0);
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView(WebView webView2) {
        WebViewSetup.configure(webView2);
        webView2.getSettings().setDomStorageEnabled(true);
        webView2.getSettings().setDatabaseEnabled(true);

        // Universal access from file URLs is disabled from Jelly Bean on; the database path is set
        // explicitly only for Jelly Bean versions below KitKat.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webView2.getSettings().setAllowUniversalAccessFromFileURLs(false);

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                webView2.getSettings().setDatabasePath("/data/data/" + webView2.getContext().getPackageName() + "/databases/");
            }
        }
        enableZoom(webView2);
    }

    /**
     * With a "baseUrl" parameter, relative references in the HTML resolve against it. Without one,
     * loadData takes the string as URL content, so it is percent-encoded first.
     */
    private void loadHtmlData(String data) {
        onPageStarted(webView);
        String baseUrl = uri.getQueryParameter("baseUrl");
        if (baseUrl != null) {
            webView.loadDataWithBaseURL(baseUrl, data, "text/html", "utf-8", null);
        } else {
            data = Uri.encode(data);
            webView.loadData(data, "text/html; charset=utf-8", null);
        }
    }

    /**
     * The parameter is the text that gets uploaded. The serial executor runs uploads one at a
     * time, and feedbackTask keeps the latest one so onStop can cancel it.
     */
    private void startFeedbackUpload(String uri) {
        showProgress();
        feedbackTask = new FeedbackTask(uri);
        feedbackTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    /**
     * The WebView is not scrolled here; the values are handed to webClient. Accordion state is
     * restored only when both scroll keys are present, and onSaveInstanceState writes it only for
     * the root page.
     */
    private void restoreScrollState(Bundle savedInstanceState) {
        if (savedInstanceState != null
                && savedInstanceState.containsKey("scrollX")
                && savedInstanceState.containsKey("scrollY")) {
            int x = savedInstanceState.getInt("scrollX");
            int y = savedInstanceState.getInt("scrollY");
            webClient.setScrollX(x);
            webClient.setScrollY(y);

            if (savedInstanceState.containsKey("htmlState")) {
                String htmlState = savedInstanceState.getString("htmlState");
                webClient.setAccordionState(htmlState);
            }
        }
    }

    protected WebViewClient createWebViewClient() {
        return webClient;
    }

    protected boolean isBookmarkable() {
        return !bookmarksDisabled;
    }

    protected boolean canOpenInBrowser() {
        // Only http pages can be opened in a browser, and never while a kiosk timeout is set.
        return de.teldatix.android.eyeguidecf.util.UriFactory.isHttpUri(resolveUrl())
                && !AppSettings.isKioskTimeoutSet();
    }

    protected boolean shouldShowSettings() {
        return atRootPage && !AppSettings.isKioskTimeoutSet();
    }

    @Override
    public void populateMenu(Menu menu) {
        MenuItem mi_bookmark = menu.findItem(R.id.default_menu_add_to_favorites);
        MenuItem mi_browser = menu.findItem(R.id.default_menu_open_in_browser);

        BaseEntity2 fav;
        // The bookmark item appears only when bookmarks are allowed, the WebView exists and a
        // bookmark with both URL and title can be built. The icon reflects the stored favourite
        // state.
        if (isBookmarkable() && webView != null && (fav = createBookmark()) != null) {
            mi_bookmark.setIcon(DateUtils.getBookmarkIcon(fav.getFavoriteState()));
            // mutate() gives this item its own drawable state, so the white tint does not spread
            // to other users of the same icon.
            mi_bookmark.getIcon().mutate().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
            mi_bookmark.setVisible(true);
        } else {
            mi_bookmark.setVisible(false);
        }

        mi_browser.setVisible(canOpenInBrowser());
        menu.findItem(R.id.default_menu_settings).setVisible(shouldShowSettings());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (backgroundView != null) {
            backgroundView.setImageDrawable(null);
            backgroundView = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();

        if (backgroundView != null) {
            AppLogger.logInfo("WebFragment start backloader");
            backgroundView.startBackload();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (isRssFeedPage()) {
            loadRssCounts();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cookies are persisted only for remote pages and only when the setting is on. Lollipop
        // and later flush CookieManager, while older versions sync through CookieSyncManager.
        if (remoteUrl != null && AppSettings.isPersistCookies()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                CookieManager.getInstance().flush();
            } else {
                CookieSyncManager.getInstance().sync();
            }
        }
        if (feedbackTask != null) {
            feedbackTask.cancel(true);
        }
        if (backgroundView != null) {
            backgroundView.cancelBackload();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the WebView history unless webClient is showing an error page.
        // Returning false leaves the key to the caller.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView != null
                    && webView.canGoBack() && !webClient.isErrorShown()) {
                webView.goBack();
                return true;
            }
        }
        return false;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_webview, container, false);
        webView = (ObservableWebView) v.findViewById(R.id.web_fragment_webview);
        progressLayout = (FrameLayout) v.findViewById(R.id.web_fragment_progress_bar_layout);
        // Arguments are required; a fragment created without them fails here.
        if (getArguments() == null) {
            throw new IllegalArgumentException("args must not be null");
        }

        // webClient must exist before restoreScrollState and handleUri, because both write into
        // it.
        webClient = new WebViewClientImpl(this, webView);
        webClient.setProgressView(progressLayout);
        webClient.setPageFinishedListener(this::onPageCommit);
        webClient.setErrorListener(this::onReceivedError);
        webClient.setUrlListener(s -> startFeedbackUpload(s));
        webClient.setUrlOverrideListener(this::shouldOverrideUrl);

        setupWebView(webView);

        restoreScrollState(savedInstanceState);

        // Bookmarks are off when the main config disables them; only when they are globally
        // enabled can the uri's "bookmarkDisabled" value turn them off. handleUri may still
        // disable them later for raw HTML.
        bookmarksDisabled = !EyeGuideCFApp.getInstance().getMainConfig().getBoolean("bookmarksEnabled", true);

        if (!bookmarksDisabled) {
            bookmarksDisabled = UriFactory.isTrueValue(uri.getQueryParameter("bookmarkDisabled"));
        }

        atRootPage = uri.equals(listener.getHomeUri());

        final String hint = uri.getQueryParameter("hint");
        if (!TextUtils.isEmpty(hint)) {
            Toast.makeText(getContext(), hint, Toast.LENGTH_LONG).show();
        }

        webView.setWebViewClient(createWebViewClient());
        webView.setWebChromeClient(new ProgressChromeClient());

        String htmlData = handleUri(uri);

        // Loading order is a local file first, then a remote URL, then raw HTML. A uri that yields
        // none of these loads nothing.
        if (!TextUtils.isEmpty(fileUrl)) { // due to file:
            addBackgroundImage(v);
        } else if (!TextUtils.isEmpty(remoteUrl)) {
            loadRemoteUrl();
        } else if (!TextUtils.isEmpty(htmlData)) { // raw html
            loadHtmlData(htmlData);
        }
        return v;
    }

    protected void loadUrlInView(WebView webView, String url) {
        // webClient is told the pending and loading URL before the load begins, so its callbacks
        // for this load already see it.
        webClient.setPendingUrl(url);
        webClient.setLoadingUrl(url);
        webView.loadUrl(url);
    }

    /**
     * Called from ProgressChromeClient whenever the page reports a non-empty title.
     */
    protected void setPageTitle(String title) {
        this.pageTitle = title;
        webClient.setPendingUrl(this.pageTitle);
    }

    @Override
    public boolean onMenuItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.default_menu_add_to_favorites) {
            addToFavorites();
            return true;

        } else if (item.getItemId() == R.id.default_menu_open_in_browser) {
            Bundle requestData = new Bundle();
            requestData.putString("uri", resolveUrl());
            // Hands the resolved URL to the request with id 13 in a "uri" Bundle entry.
            showRequest(13, requestData);
            return true;

        } else if (item.getItemId() == R.id.default_menu_settings) {
            Uri settings = UriFactory.settingsTitleUri();
            listener.openUri(settings);
            return true;
        }
        return false;
    }

    @Override
    public int getContentId() {
        return R.menu.menu_web_fragment;
    }

    @Override
    protected boolean needsPreload() {
        return false;
    }

    @Override
    protected boolean isLoadingRequired() {
        return false;
    }

    /**
     * Registered with webClient as the URL override listener; this default returns false for every
     * URL.
     */
    protected boolean shouldOverrideUrl(WebView view, Uri uri2) {
        return false;
    }

    /**
     * Called by loadHtmlData just before raw HTML is loaded.
     */
    protected void onPageStarted(WebView view) {
    }

    /**
     * Called by loadRemoteUrl before the remote load starts.
     */
    protected void onPageFinished2(WebView view) {
    }

    /**
     * Called by addBackgroundImage before the local file is loaded.
     */
    protected void onBeforeLoad(WebView view) {
    }

    /**
     * Registered with webClient as its page-finished listener.
     */
    protected void onPageCommit(WebView view) {
    }


    /**
     * Registered with webClient as its error listener.
     */
    protected void onReceivedError(WebView view, int errorCode, String message, String url) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (webView != null) {
            outState.putInt("scrollX", webView.getScrollX());
            outState.putInt("scrollY", webView.getScrollY());
        }

        // Accordion state is saved only for the root page, matching restoreScrollState.
        if (atRootPage) {
            outState.putString("htmlState", webClient.getAccordionState());
        }
    }

    private void enableZoom(WebView webView) {
        // Only the presence of "zoomEnabled" counts, so any value, even an empty one, turns zoom
        // controls on.
        boolean enableZoom = (uri.getQueryParameter("zoomEnabled") != null);
        if (enableZoom) {
            webView.getSettings().setBuiltInZoomControls(true);
        }
    }

    private String handleUri(Uri uri) {
        String scheme = uri.getScheme();
        String host = uri.getHost();
        String fragment = uri.getFragment();
        String data = null;
        if (!TextUtils.isEmpty(scheme)) {
            if (UriFactory.isEgcfOrAppLink(scheme)) {
                String searchText = uri.getQueryParameter("q");
                // The "q" search text is passed on for every app-link uri, whatever its host.
                webClient.setSearchText(searchText);
                if (host.equalsIgnoreCase(EyeGuideCFApp.getInstance().picsHost)) {
                    String path = uri.getQueryParameter("path");
                    fileUrl = "file://" + StorageManager.INSTANCE.getPicturePath(path);
                } else if (host.equalsIgnoreCase(EyeGuideCFApp.getInstance().abstractsHost)) {
                    String path = uri.getQueryParameter("path");
                    fileUrl = "file://" + StorageManager.INSTANCE.getWebPath(path);
                } else {
                    this.title = uri.getQueryParameter("title");
                    // http params
                    String query = uri.getQueryParameter("url");
                    if (query != null) {
                        if (query.startsWith("file://")) {
                            fileUrl = query;
                        } else {
                            remoteUrl = uri.getQueryParameter("url");
                        }
                    } else {
                        // raw html
                        data = uri.getQueryParameter("stringdata");
                        if (data != null) {
                            // Raw HTML has no stable URL, so it cannot be bookmarked.
                            bookmarksDisabled = true;
                        } else {
                            fileUrl = uri.getPath();
                            String uriQuery = uri.getQuery();
                            if (fileUrl != null) {
                                fileUrl = "file://" + StorageManager.INSTANCE.getWebPath(fileUrl);
                            }
                            // The whole query of the app-link uri is re-appended, including
                            // parameters such as "title" that this method also reads.
                            if (!TextUtils.isEmpty(uriQuery)) {
                                fileUrl += "?" + uriQuery;
                            }
                            if (!TextUtils.isEmpty(fragment)) {
                                fileUrl += "#" + fragment;
                            }
                        }
                    }
                }
            } else if (scheme.equals("http") || scheme.equals("https")) {
                remoteUrl = uri.toString();
            } else if (UriFactory.isFileScheme(scheme)) {
                fileUrl = uri.toString();
            } else {
                // Any other scheme, and a uri without one, is treated as a path into the web
                // storage directory.
                fileUrl = "file://" + StorageManager.INSTANCE.getWebPath(uri.getPath());
            }
        } else {
            fileUrl = "file://" + StorageManager.INSTANCE.getWebPath(uri.getPath());
        }

        // Clearing fileUrl keeps the remote URL first for createContentView, resolveUrl and
        // isRssFeedPage.
        if (!TextUtils.isEmpty(remoteUrl)) {
            fileUrl = "";
        }
        return data;
    }

    private class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int progress) {
            if (showProgress) {
                // The progress layout is hidden once loading reaches 100 and shown for anything
                // below it.
                if (progress >= 100) {
                    progressLayout.setVisibility(View.GONE);

                } else {
                    progressLayout.setVisibility(View.VISIBLE);

                }
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String newTitle) {
            super.onReceivedTitle(view, newTitle);
            if (!TextUtils.isEmpty(newTitle)) {
                WebFragment.this.setPageTitle(newTitle);

                final de.teldatix.android.eyeguidecf.fragments.WebFragment frag = de.teldatix.android.eyeguidecf.fragments.WebFragment.this;
                // Each fragment sends one analytics view: noTracking is set after the first
                // successful call, so later titles, for example after in-page navigation, are not
                // tracked.
                if (frag.created && !frag.noTracking && frag.uri != null
                        && frag.pageTitle != null) {

                    try {
                        // Remote pages are tracked with their URL and the page title. Otherwise
                        // the "url" parameter, or the whole uri, is tracked with the fragment
                        // title in preference to the page title.
                        if (!TextUtils.isEmpty(frag.remoteUrl)) {
                            AnalyticsTracker.getInstance().trackUrlView(frag.remoteUrl, frag.pageTitle);
                        } else {
                            String url = frag.uri.getQueryParameter("url");
                            if (TextUtils.isEmpty(url)) {
                                url = frag.uri.toString();
                            }
                            String title = frag.title != null ? frag.title : frag.pageTitle;
                            AnalyticsTracker.getInstance().trackWebsiteView(url, title);
                        }
                        frag.noTracking = true; // don't track again
                    } catch (Exception e) {
                        AppLogger.logException(e);
                    }
                }
            }
        }
    }

    public class FeedbackTask extends AsyncTask<Object, Object, Object> {

        final String uploadUrl;
        final String text;

        FeedbackTask(String text) {
            this.text = text;
            // The configured "crashreport_url" must contain "$(NAME)", which is replaced with a
            // log-file name built from "feedback".
            this.uploadUrl = EyeGuideCFApp.getInstance().getUrlConfig().getString("crashreport_url")
                    .replace("$(NAME)",
                            AppLogger.LogFileWriter.buildLogFileName("feedback"));
        }

        @Override
        protected Object doInBackground(Object... args) {
            StringBuffer response = new StringBuffer();
            try {
                // The text is sent as raw bytes in the platform default charset, with the
                // octet-stream content type.
                HttpClient.post(uploadUrl, this.text.getBytes(),
                        "application/octet-stream", response);

            } catch (Exception e) {
                AppLogger.logNetworkAware(FeedbackTask.class, e);
                // The exception itself becomes the task result, so onPostExecute can tell failure
                // (non-null) from success (null).
                return e;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            // Clearing the field stops onStop from cancelling a task that has already finished.
            feedbackTask = null;
            dismissSplash();
            if (result != null) {
                Context context = EyeGuideCFApp.getInstance().getApplicationContext();
                Toast.makeText(context, getString(R.string.feedback_upload_failed), Toast.LENGTH_LONG).show();
            } else {
                Context context = EyeGuideCFApp.getInstance().getApplicationContext();
                Toast.makeText(context, getString(R.string.feedback_upload_succeeded), Toast.LENGTH_LONG).show();
                // Only a successful upload leaves the page through the listener's back handling;
                // after a failure the user stays on it.
                listener.handleBack();
            }
        }
    }

}
