/*
 * Acts as the WebView client for a BaseFragment2 host: it decides what each clicked URL does and
 * finishes each loaded page. handleUrl lets an optional override listener decide first. It then
 * matches the URL by scheme, host and extension and passes it to mail, phone, store, file,
 * calendar or contact intents, to in-page commands, to a login prompt, or to loading in this view.
 * onPageFinished sets the title, scroll, search highlighting, accordion state and RSS counts. The
 * inAppPage flag turns on the error-page fallback, SSL alerts and progress hiding.
 */
package de.teldatix.android.eyeguidecf.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.MailTo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import de.teldatix.android.eyeguidecf.AppLogger;
import de.teldatix.android.eyeguidecf.StorageManager;
import de.teldatix.android.eyeguidecf.content.FeedCache;
import de.teldatix.android.eyeguidecf.ewes.R;
import de.teldatix.android.eyeguidecf.guide2015.view.UserPassInputView;
import de.teldatix.android.eyeguidecf.util.AdDisplayHelper;
import de.teldatix.android.eyeguidecf.util.AnalyticsTracker;
import de.teldatix.android.eyeguidecf.util.HttpClient;
import de.teldatix.android.eyeguidecf.util.UriFactory;
import de.teldatix.android.eyeguidecf.views.ObservableWebView;
import de.teldatix.android.eyeguidecf.views.gallery.BaseWebViewClient;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class WebViewClientImpl extends BaseWebViewClient {
    /**
     * Optional callbacks; each use is null-checked, so an unset listener just skips that
     * notification.
     */
    private PageFinishedListener pageFinishedListener;
    private ErrorListener errorListener;
    private UrlListener urlListener;
    private UrlOverrideListener urlOverrideListener;

    /**
     * Argument for the page's setAccordionState() call after each load; an accordion link with
     * path /3 stores 3, with the leading slash removed.
     */
    private String accordionState;

    final BaseFragment2 host;
    final ObservableWebView webView;
    private View progressView;
    /**
     * True while the view shows an in-app page; it enables the error-page fallback, the SSL dialog
     * and progress hiding, and loadExternalUrl sets it.
     */
    private boolean inAppPage;
    /**
     * Counts from RssCountLoader that wait to be written into the page; cleared once written.
     */
    private List<Long> rssCounts;
    /**
     * Set by the first onPageFinished and not reset here, so counts that arrive later are written
     * at once.
     */
    private boolean pageFinished;
    /**
     * True once error.html has been loaded; it makes onPageFinished return early and is cleared
     * only by a reload link.
     */
    private boolean errorShown;
    float zoomScale;
    /**
     * -1 means there is no position to restore; onPageFinished restores only when both coordinates
     * are set.
     */
    int scrollX = -1;
    int scrollY = -1;
    /**
     * Used as the host title when the host has none after an in-app or pre-KitKat load.
     */
    String pendingUrl;
    boolean ready;
    private boolean sslAlertShown;

    public WebViewClientImpl(BaseFragment2 host, ObservableWebView webView) {
        this.host = host;
        this.webView = webView;
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);
        // getActivity() is null once the fragment is detached, and the work below needs a live
        // host.
        FragmentActivity fragmentManager = getHostFragmentManager();
        if (fragmentManager == null)
            return;
        // While the error page is showing, none of the page scripts below run.
        if (errorShown)
            return;

        // An external URL containing '#' is loaded once more, and hashLoaded stops a loop: the
        // first finish of page a#b reloads it and sets the flag, and the second finish only resets
        // it to false.
        if (!inAppPage && url.contains("#") && !hashLoaded) {
            webView.loadUrl(url);
            hashLoaded = true;
        } else {
            hashLoaded = false;
        }

        // evaluateJavascript exists from KitKat on, so older platforms and in-app pages only fill
        // a missing title; otherwise the page's getHeaderBottom() result goes to
        // ScrollOffsetCallback.
        if (inAppPage || Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            if (TextUtils.isEmpty(host.getTitle()))
                showPage(pendingUrl);
        } else {
            webView.evaluateJavascript("getHeaderBottom();", new ScrollOffsetCallback(this));
        }

        highlightSearch(webView);

        if (scrollX != -1 && scrollY != -1) {
            // A one-element array gives the retry runnable a mutable counter that starts at 0.
            final int[] retries = {0};
            webView.postDelayed(new ScrollRetryRunnable(this, webView, retries), 10L);
        }

        host.refreshMenu();

        // Must be set before flushRssCounts, which writes nothing while the page is unfinished.
        pageFinished = true;

        flushRssCounts();

        // Reapplied on every finish so that a reloaded page keeps the stored accordion state.
        if (!TextUtils.isEmpty(accordionState))
            this.webView.loadUrl("javascript: setAccordionState(" + accordionState + ");");

        if (pageFinishedListener != null)
            pageFinishedListener.onPageReady(webView);
    }


    @Override
    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        if (inAppPage && progressView != null)
            progressView.setVisibility(View.GONE);

        AppLogger.logInfo("WebView error " + errorCode + " " + description);
        // Falls back to the stored error.html once. errorShown is set before that load, so a
        // failure of the error page itself triggers no second fallback, and nothing loads if the
        // file is absent.
        if (inAppPage && !errorShown) {
            String errorPath = StorageManager.INSTANCE.getWebPath("error.html");
            File errorFile = new File(errorPath);
            if (errorFile.exists()) {
                errorShown = true;
                String fileUrl = UriFactory.fileUri("error.html").toString();
                webView.loadUrl(fileUrl);
            }
        }

        // The listener is told of every error, whether or not the error page was shown.
        if (errorListener != null)
            errorListener.onError(webView, errorCode, description, failingUrl);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // The load is cancelled on every certificate error; newer platforms also tell the user.
        handler.cancel();
        if (!inAppPage)
            return;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Only one dialog per client, and none without an attached context.
            if (sslAlertShown || getContext() == null)
                return;

            sslAlertShown = true;

            // The spinner is hidden only when the failing URL is the main page being loaded, not
            // one of its resources.
            if (progressView != null && loadingUrl != null && loadingUrl.equals(error.getUrl()))
                progressView.setVisibility(View.GONE);

            AppLogger.logInfo("SSL error for: " + loadingUrl + " " + error.getUrl());

            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            String errorText = String.format(getStringRes(R.string.ssl_error), error.getUrl());
            builder.setMessage(errorText);
            builder.setPositiveButton(R.string.ok_text, new NoOpDialogListener(this));
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    private FragmentActivity getHostFragmentManager() {
        return host.getActivity();
    }

    void showFeedback(String feedback) {
        // Treats null, an empty string, the text null and a quoted empty string as no feedback;
        // the last two are what evaluateJavascript returns for a JavaScript null or empty string.
        if (feedback == null || "null".equals(feedback) || feedback.length() <= 0 || "\"\"".equals(feedback))
            Toast.makeText(getContext(), getStringRes(R.string.feedback_empty), Toast.LENGTH_LONG).show();
        else if (feedback.contains("?")) {
            // Text containing '?' needs confirmation first: 'why?' opens this dialog, whose
            // positive button passes the text on, while 'fine' goes straight to notifyUrl.
            final AlertDialog dlg = new AlertDialog.Builder(getContext())
                    .setMessage(R.string.feedback_question)
                    .setTitle(R.string.feedback_title)
                    .setNegativeButton(android.R.string.cancel, new SilentDialogListener(this))
                    .setPositiveButton(R.string.feedback_send_anyway, new SelectItemDialogListener(this, feedback))
                    .setCancelable(true)
                    .create();
            dlg.setCanceledOnTouchOutside(true);
            dlg.show();
        } else
            notifyUrl(feedback);
    }

    final void notifyUrl(String feedback) {
        if (urlListener != null)
            urlListener.onUrlReceived(feedback);
    }

    private void openIntentUrl(String url) {
        try {
            // Parses an intent: URL; clearing the component and selector leaves only the package,
            // action and data to choose the target activity.
            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME | Intent.URI_ALLOW_UNSAFE);
            intent.setComponent(null);
            intent.setSelector(null);
            if (intent.getPackage() != null && UriFactory.isPackageInstalled(intent.getPackage())) {
                try {
                    startIntent(intent);
                } catch (ActivityNotFoundException anf) {
                    // A missing activity is reported by toast only for the Instagram package; for
                    // other packages it is rethrown to the outer catch, which shows a toast and
                    // logs.
                    if (intent.getPackage().equals("com.instagram.android")) {
                        if (getContext() != null)
                            Toast.makeText(getContext(), getStringRes(R.string.not_supported_feature_text), Toast.LENGTH_SHORT).show();
                    } else
                        throw anf;
                }
            } else if (intent.getPackage() == null)
                startIntent(intent);
            else
                startIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + intent.getPackage())));
        } catch (Exception ee) {
            // Parse failures and launch failures end here: a toast when a context exists, plus a
            // log entry.
            if (getContext() != null)
                Toast.makeText(getContext(), getStringRes(R.string.not_supported_feature_text), Toast.LENGTH_SHORT).show();
            AppLogger.logException(ee);
        }
    }

    /**
     * The extension test ignores case, so report.DOCX counts as an office document.
     */
    private static boolean isOfficeDocument(String path) {
        String up = path.toLowerCase();
        return up.endsWith(".docx") || up.endsWith(".doc") || up.endsWith(".xls") || up.endsWith(".xlsx") ||
                up.endsWith(".ppt") || up.endsWith(".pptx");
    }

    final void showPage(String url) {
        host.setTitle(url);
    }

    /**
     * Reads the title and date (yyyy-MM-dd) query parameters for a calendar intent; an unparseable
     * date only prints a stack trace and skips both the analytics call and the intent.
     */
    private void exportCalendarEvent(Uri uri) {
        String title = uri.getQueryParameter("title");
        String dateStr = uri.getQueryParameter("date");

        try {
            // Locale.ROOT keeps parsing independent of the device locale.
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);
            Date date = dateFormat.parse(dateStr);
            AnalyticsTracker.getInstance().trackCalendarExport(dateStr, title);
            Intent intent = AdDisplayHelper.buildCalendarIntent(title, null, null, date, null, true);
            launchIntent(intent);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the local file named by the URI's path, as openPdf and openVideo do with their own
     * viewers; any failure, including a missing path, shows a toast and is logged.
     */
    private void openOfficeDocument(Uri uri) {
        try {
            String path = uri.getPath();
            File file = new File(path);
            AdDisplayHelper.openDocument(host, file);
        } catch (Exception e) {
            if (getContext() != null)
                Toast.makeText(getContext(), getStringRes(R.string.error_opening_ms_office), Toast.LENGTH_LONG).show();
            AppLogger.logErrorFor(WebFragment.class, e);
        }
    }

    private void openPdf(Uri uri) {
        try {
            String path = uri.getPath();
            File file = new File(path);
            AdDisplayHelper.openPdf(host, file);
        } catch (Exception e) {
            if (getContext() != null)
                Toast.makeText(getContext(), getStringRes(R.string.error_opening_pdf), Toast.LENGTH_LONG).show();
            AppLogger.logErrorFor(WebFragment.class, e);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void highlightSearch(final WebView view) {
        if (!TextUtils.isEmpty(searchText)) {
            // The highlighting script comes from a string resource and runs before
            // searchhi.process is called with the escaped text; for example, don't becomes don\'t.
            String jsFunc = getStringRes(R.string.search_hightlight_script);

            // the search text goes into a single-quoted JavaScript string
            String escapedText = searchText.replace("\\", "\\\\").replace("'", "\\'");
            final String jsCode = "javascript: " + jsFunc + " searchhi.process('" + escapedText + "');";

            // javascript: URLs run only when JavaScript is enabled in the view's settings.
            view.getSettings().setJavaScriptEnabled(true);
            view.loadUrl(jsCode);
        }
    }

    private void sendMail(WebView webView, String url) {
        // Splits the mailto URL into recipient, subject, optional cc and body for a send intent;
        // the message/rfc822 type narrows the chooser to mail apps.
        MailTo mailTo = MailTo.parse(url);
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("message/rfc822");
        i.putExtra(Intent.EXTRA_EMAIL, new String[]{mailTo.getTo()});
        i.putExtra(Intent.EXTRA_SUBJECT, mailTo.getSubject());
        if (mailTo.getCc() != null)
            i.putExtra(Intent.EXTRA_CC, new String[]{mailTo.getCc()});
        i.putExtra(Intent.EXTRA_TEXT, mailTo.getBody());
        startIntent(Intent.createChooser(i, getStringRes(R.string.send_email)));
        webView.reload();
    }

    private String getStringRes(int id) {
        return host.getString(id);
    }

    public void setPendingUrl(String pendingUrl) {
        this.pendingUrl = pendingUrl;
    }

    public boolean isErrorShown() {
        return errorShown;
    }

    public void setAccordionState(String accordionState) {
        this.accordionState = accordionState;
    }

    public interface UrlListener {
        void onUrlReceived(String url);
    }

    public interface ErrorListener {
        void onError(WebView webView, int code, String description, String failingUrl);
    }

    public interface PageFinishedListener {
        void onPageReady(WebView view);
    }

    public interface UrlOverrideListener {
        /**
         * Returning true stops handleUrl from processing the URI any further.
         */
        boolean shouldOverrideUrl(WebView view, Uri uri);
    }

    @Override
    public void handleUrl(WebView webView, String url) {
        // Checks run top to bottom and the first match wins, so the override listener comes before
        // every built-in rule.
        Uri uri = Uri.parse(url);

        String scheme = uri.getScheme();

        if (urlOverrideListener != null) {
            if (urlOverrideListener.shouldOverrideUrl(webView, uri))
                return;
        }

        if ("mailto".equalsIgnoreCase(scheme)) {
            sendMail(webView, url);
        } else if ("tel".equalsIgnoreCase(scheme) || "market".equalsIgnoreCase(scheme)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            launchIntent(intent);
        } else if (UriFactory.isFileScheme(scheme) && StorageManager.INSTANCE.isUnderRootDir(uri.getPath()) &&"VCF".equalsIgnoreCase(StorageManager.INSTANCE.getExtension(url))) {
            // File URLs under the storage root open as a contact import when they end in .vcf or
            // in the PDF viewer when they end in .pdf; the MP4 and office checks below have no
            // root check.
            importVcard(uri);
        } else if (UriFactory.isFileScheme(scheme) &&  StorageManager.INSTANCE.isUnderRootDir(uri.getPath()) && "PDF".equalsIgnoreCase(StorageManager.INSTANCE.getExtension(uri.getPath())))
            openPdf(uri);
        else if (UriFactory.isFileScheme(scheme) && "MP4".equalsIgnoreCase(StorageManager.INSTANCE.getExtension(uri.getPath())))
            openVideo(uri);
        else if (UriFactory.isFileScheme(scheme) && isOfficeDocument(uri.getPath()))
            openOfficeDocument(uri);
        else if (UriFactory.isEgcfOrAppLink(scheme) && "accordion".equalsIgnoreCase(uri.getHost())) {
            // Only stores the accordion path for the next page finish; nothing is loaded.
            this.accordionState = uri.getPath();
            if (this.accordionState != null && this.accordionState.startsWith("/"))
                this.accordionState = this.accordionState.substring(1);
        } else if ("data".equalsIgnoreCase(scheme)) {
            // data URLs are left alone
        } else if ("intent".equalsIgnoreCase(scheme)) {
            openIntentUrl(url);
        } else if (UriFactory.isEgcfOrAppLink(scheme) && "reload".equalsIgnoreCase(uri.getHost()) && errorShown) {
            // Acts only while the error page is up: it clears the flag so the next finish runs
            // normally, then reloads loadingUrl.
            errorShown = false;
            webView.loadUrl(loadingUrl);
        } else if (UriFactory.isEgcfOrAppLink(scheme) && "exportCalendar".equalsIgnoreCase(uri.getHost())) {
            exportCalendarEvent(uri);
        } else if (UriFactory.isEgcfOrAppLink(scheme) && "feedback".equalsIgnoreCase(uri.getHost())) {
            requestFeedback(webView, uri);
        }
        else if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            // For http(s) URLs: a login prompt if the URL needs credentials; from external pages,
            // social links go to an outside app with analytics; otherwise the URL loads here if a
            // main URL is set, and if not the host decides.
            if (HttpClient.requiresAuth(url))
                showCredentialsDialog(uri);
            else if (!inAppPage && UriFactory.isSocialUri(uri)) {
                AnalyticsTracker.getInstance().trackUrlView(url, "");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startIntent(intent);
                } catch (Exception e) {
                    if (getContext() != null)
                        Toast.makeText(getContext(), R.string.opening_browser_failed, Toast.LENGTH_SHORT).show();
                    AppLogger.logException(e);
                }
            } else {
                if (loadingUrl != null && ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())))
                    loadExternalUrl(url, uri);
                else {
                    AppLogger.logInfo(url);
                    host.getListener().openUri(uri);
                }
            }
        } else if ("about".equalsIgnoreCase(scheme)) {
            AppLogger.logInfo("ignoring URL: "+url);
        }
        else {
            AppLogger.logInfo(url);
            host.getListener().openUri(uri);
        }
    }

    private void openVideo(Uri uri) {
        try {
            String path = uri.getPath();
            File file = new File(path);
            AdDisplayHelper.openVideo(host, file);
        } catch (Exception e) {
            if (getContext() != null)
                Toast.makeText(getContext(), getStringRes(R.string.error_opening_video), Toast.LENGTH_LONG).show();
            AppLogger.logErrorFor(WebFragment.class, e);
        }
    }

    void launchIntent(Intent intent) {
        host.startActivitySafely(intent);
    }

    private void showCredentialsDialog(Uri uri) {
        final UserPassInputView userPassInputView = new UserPassInputView(getContext());
        userPassInputView.setPadding(10, 0, 10, 0);
        final Dialog credentialsDialog = new AlertDialog.Builder(getContext())
                .setCancelable(true)
                .setView(userPassInputView)
                .setTitle(R.string.login_credentials_text)
                .setPositiveButton(R.string.ok_text, new SyncLoginClickListener(this, userPassInputView, uri))
                .setNegativeButton(R.string.cancel_text, new CancelDialogListener(this))
                .create();

        credentialsDialog.setOnShowListener(new LoginDialogShowListener(this, userPassInputView));
        credentialsDialog.show();
    }

    public String getAccordionState() {
        return accordionState;
    }

    private String searchText;
    /**
     * URL of the main page load; used by the error reload, for SSL matching, and as the condition
     * for loading http(s) links in this view.
     */
    private String loadingUrl;


    public void setScrollY(int scrollY) {
        this.scrollY = scrollY;
    }

    final Context getContext() {
        return host.getContext();
    }

    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }

    /**
     * Toggled by onPageFinished so that a '#' URL is reloaded only once per pair of finishes.
     */
    private boolean hashLoaded;

    private void flushRssCounts() {
        // Needs both the counts and a finished page; whichever of onPageFinished and
        // RssCountLoader comes second does the writing.
        if (rssCounts == null || !pageFinished)
            return;

        // Feed index i maps to setRSSCount(i, count), so counts [3, 0] give setRSSCount(0,3) and
        // setRSSCount(1,0).
        for (int i = 0; i < rssCounts.size(); i++)
            webView.loadUrl("javascript: setRSSCount(" + Integer.toString(i) + "," + Long.toString(rssCounts.get(i)) + ");");

        rssCounts = null;
    }

    /**
     * Counts are fetched off the main thread and written once both they and the page are ready.
     */
    public void loadRssCounts() {
        new RssCountLoader().execute();
    }

    public void setScrollX(int scrollX) {
        this.scrollX = scrollX;
    }

    public void setPageFinishedListener(PageFinishedListener pageFinishedListener) {
        this.pageFinishedListener = pageFinishedListener;
    }

    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public void setUrlListener(UrlListener urlListener) {
        this.urlListener = urlListener;
    }

    public void setUrlOverrideListener(UrlOverrideListener urlOverrideListener) {
        this.urlOverrideListener = urlOverrideListener;
    }

    public void setProgressView(View progressView) {
        this.progressView = progressView;
    }

    public void setLoadingUrl(String loadingUrl) {
        this.loadingUrl = loadingUrl;
    }

    public void setInAppPage(boolean inAppPage) {
        this.inAppPage = inAppPage;
    }

    private void importVcard(Uri uri) {
        try {
            String vcard = StorageManager.INSTANCE.readText(new File(uri.getPath()));
            Intent intent = AdDisplayHelper.buildVcardIntent(vcard);
            launchIntent(intent);
        } catch (Exception e) {
            AppLogger.logErrorFor(WebFragment.class, e);
        }
    }

    private void requestFeedback(WebView webView, Uri uri) {
        String feedback = uri.getQueryParameter("message");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript("getFeedback();", new FeedbackCallback(this));
        } else {
            showFeedback(feedback);
        }
    }

    private void loadExternalUrl(String loadingUrl, Uri uri) {
        // A pdf extension after the last dot sends the URI to the host: doc.PDF does, while
        // site.com/page yields com/page and loads here.
        int idx = loadingUrl.lastIndexOf('.');
        if (idx > 0 && "pdf".equalsIgnoreCase(loadingUrl.substring(idx+1))) {
            host.getListener().openUri(uri);
            return;
        }

        // From here the page counts as in-app, so errors fall back to error.html and SSL errors
        // show a dialog.
        inAppPage = true;
        if (progressView != null)
            progressView.setVisibility(View.VISIBLE);
        host.setHasOptionsMenu(false);
        this.loadingUrl = loadingUrl;
        webView.loadUrl(loadingUrl);
    }

    private void startIntent(Intent intent) {
        // Unlike launchIntent, exceptions reach the caller; openIntentUrl and the social-link
        // branch catch them.
        host.startActivity(intent);
    }

    private final class RssCountLoader extends AsyncTask<Void, Void, Object> {
        @Override
        protected Object doInBackground(Void... voids) {
            // A feed whose count fails adds 0, so list positions stay aligned with feed indexes.
            ArrayList<Long> counts = new ArrayList<Long>();
            int size = FeedCache.getInstance().getFeedCount();
            for (int i = 0; i < size; i++)
                try {
                    long newItemCount = FeedCache.getInstance().getNewItemCount(i);
                    counts.add(newItemCount);
                } catch (Exception e) {
                    AppLogger.logNetworkAware(RssCountLoader.class, e);
                    counts.add(0L);
                }
            return counts;
        }

        @Override
        protected void onPostExecute(Object result) {
            if (result == null || result instanceof Exception)
                return;
            // onPostExecute runs on the main thread, so the page is updated from there.
            rssCounts = (List<Long>)result;
            flushRssCounts();
        }
    }
}
