/*
 * Shows favourite records in a web page by building one javascript: call per record and running
 * the batch in the web view. The records are loaded in doPreload or by FavoritesRefreshTask. The
 * page finishing and the records arriving can happen in either order. If the page finishes first,
 * onPageFinished sets renderPending and preload injects later; otherwise onPageFinished injects at
 * once. Each record that has a date schedules a delayed reload on a Handler. Between onStart and
 * onStop the fragment is registered with AppContext as its listener, so onFinished triggers a
 * refresh.
 */
package de.teldatix.android.eyeguidecf.fragments;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import de.teldatix.android.eyeguidecf.AppLogger;
import de.teldatix.android.eyeguidecf.activities.BaseDialogActivity;
import de.teldatix.android.eyeguidecf.ewes.R;
import de.teldatix.android.eyeguidecf.favourites.db.DatedRecord;
import de.teldatix.android.eyeguidecf.db.AppContext;
import de.teldatix.android.eyeguidecf.db.ErrorListener;
import de.teldatix.android.eyeguidecf.views.ObservableWebView;

import java.util.List;

import org.json.JSONException;

public class FavoritesFragment extends WebFragment implements ErrorListener {

    /**
     * Holds the pending delayed reloads. It is replaced on every injection and set to null by
     * cancelRefresh.
     */
    Handler handler;
    /**
     * One shared instance is used, so a single removeCallbacks call drops every pending reload at
     * once.
     */
    private final Runnable refreshRunnable = new ReloadRunnable(this);
    List<DatedRecord> favorites;
    /**
     * True when the page finished loading before favorites was loaded. preload then injects the
     * records and clears the flag.
     */
    boolean renderPending;

    @Override
    public void onSplashDismissed() {
        AppLogger.logInfo("FavoritesFrag adDialogShow");
        if (backgroundView != null) {
            backgroundView.cancelBackload();
        }
    }

    /**
     * Cancels the reloads scheduled by the previous injection before making a new Handler, so
     * repeated injections do not pile up timers.
     */
    private void recreateHandler() {
        cancelRefresh();
        handler = new Handler();
    }

    final void cancelRefresh() {
        if (handler != null) {
            handler.removeCallbacks(refreshRunnable);
            handler = null;
        }
    }

    private void loadFavorites() {
        favorites = AppContext.getInstance().getFavoriteRecords();
    }
    
    private static String escapeJsString(String s) {
        StringBuilder out = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            if (Character.isLetterOrDigit(ch) || ch == ' ') {
                out.append(ch);
            } else {
                String hex = Integer.toHexString(ch);
                out.append("\\u").append("0000", hex.length(), 4).append(hex);
            }
        }
        return out.toString();
    }

    private void injectFavorites(final WebView view) {
        StringBuilder builder = new StringBuilder();
        builder.append("javascript: ");
        recreateHandler();
        
        // The loop needs favorites to be non-null. Every caller either checks this or has just
        // loaded the list.
        for(DatedRecord r: favorites ) {
            builder.append("setFavCount('")
                .append(escapeJsString(String.valueOf(r.getName())))
                .append("','")
                .append(r.getId().toString())
                .append("','")
                    .append(Integer.toString(r.getCount()))
                .append("'); ");
            // reload a few seconds after the record's date has passed
            if( r.getDate() != null ) {
                // The delay is the time left until the record's date plus 5000 ms. A date 60 s
                // ahead gives 65000 ms. A date more than 5 s in the past gives a negative delay,
                // and the reload then runs as soon as possible.
                handler.postDelayed(refreshRunnable, r.getDate().getTime()-System.currentTimeMillis()+5000);
            }
        }
        
        // evaluateJavascript exists only from API 19. Older versions run the same script by
        // loading it as a URL.
        if (Build.VERSION.SDK_INT < 19) {
            view.loadUrl(builder.toString());
        } else {
            view.evaluateJavascript(builder.toString(), null);
        }
    }
    
    @Override
    protected void preload() throws JSONException {
        super.preload();
        // Runs after doPreload has filled favorites. It injects only if onPageFinished had found
        // no records yet.
        if( renderPending ) {
            injectFavorites(webView);
            renderPending = false;
        }
    }

    @Override
    protected void doPreload() throws Exception {
        super.doPreload();
        loadFavorites();
    }

    @Override
    protected WebViewClient createWebViewClient() {
        return new FavoritesWebViewClient(this, webView);
    }

    protected class FavoritesWebViewClient extends WebViewClientImpl {

        FavoritesWebViewClient(BaseFragment2 aFragment, ObservableWebView aView) {
            super(aFragment, aView);
        }

        @Override
        public void onPageFinished(WebView view, final String url) {
            super.onPageFinished(view, url);
            // If the records are not loaded yet, injection is deferred to preload through
            // renderPending.
            if( favorites != null ) {
                injectFavorites(webView);
            } else {
                renderPending = true;
            }
        }
    }

    private class FavoritesRefreshTask extends AsyncTask<Object, Object, Object> {

        private final WebView view;

        public FavoritesRefreshTask(WebView aView) {
            view = aView;
        }

        @Override
        protected Object doInBackground(Object... params) {
            // Loads on the background thread. onPostExecute then injects the result on the UI
            // thread.
            FavoritesFragment.this.loadFavorites();
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            if (view != null) {
                injectFavorites(view);
                view.invalidate();
            }
        }
    }

    public void refreshFavourites() {
        if (webView != null) {
            // Reloads the records and injects them again without reloading the page itself.
            new FavoritesRefreshTask(webView).execute();
        }
    }

    @Override
    protected boolean needsPreload() {
        return true;
    }

    @Override
    protected boolean isLoadingRequired() {
        return false;
    }

    @Override
    public void onPermissionDenied(int requestCode) {
        Toast.makeText(getContext(), R.string.no_permission_private_talk, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPermissionGranted(int requestCode) {
        refreshFavourites();
    }

    @Override
    public void onStart() {
        super.onStart();
        AppContext.getInstance().addListener(this);
    }

    @Override
    public void onFinished() {
        // When AppContext reports that an update is required, the open dialog is dismissed and an
        // alert offers the update instead of refreshing.
        if( AppContext.getInstance().isUpdateRequired() ) {
            BaseDialogActivity activity = (BaseDialogActivity) getActivity();
            if (activity != null) {
                activity.dismissDialog();
                new AlertDialog.Builder(activity).
                        setMessage(R.string.press_version_update_text).
                        setPositiveButton(R.string.ok_text, new StartActivityClickListener(this, activity)).
                        create().show();
            }
        } else {
            refreshFavourites();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        AppContext.getInstance().removeListener(this);
        // Removes pending delayed reloads so none fire after the fragment has stopped.
        cancelRefresh();
    }
    
    @Override
    public void onSkip() {
        AppLogger.logInfo("FavoritesFrag adDialogClose");
        if (backgroundView != null) {
            AppLogger.logInfo("FavoritesFrag start backloader");
            // onSkip starts the background load and onSplashDismissed cancels it.
            backgroundView.startBackload();
        }
    }

    @Override
    public void onError(Exception e, int id) {
        
    }

}
