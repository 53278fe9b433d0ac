/*
 * Web fragment for the intro page that intercepts app links with host intro. A /checkbox link adds
 * or removes one interest id in AppSettings and marks a change as pending. A /close link stores
 * the analytics choice, shows an optional hint, marks the intro shown, applies pending changes and
 * then leaves the page. On each committed page it re-checks the saved interests through
 * JavaScript. When state is saved it applies pending changes. Other links fall through to
 * WebFragment.
 */
package de.teldatix.android.eyeguidecf.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.Toast;

import de.teldatix.android.eyeguidecf.AppSettings;
import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.content.TimedNotificationManager;
import de.teldatix.android.eyeguidecf.util.AnalyticsTracker;
import de.teldatix.android.eyeguidecf.util.UriFactory;

import java.util.HashSet;
import java.util.Set;

public class IntroPageClient extends WebFragment
{

    /**
     * Set only when a /checkbox link actually changes the stored interests; cleared once those
     * changes are applied.
     */
    private boolean consentChanged;

    @Override
    protected boolean isBookmarkable() { return false; }

    @Override
    protected boolean shouldShowSettings() { return false; }

    /**
     * Does nothing unless a change is pending and the intro has been shown, so repeated calls are
     * harmless. Before the intro is done, the new interest set is also reported to analytics.
     */
    protected void applyInterestChanges()
    {
        if(consentChanged && AppSettings.isIntroShown()) {
            if(!AppSettings.isIntroDone()) {
                // report the selected interests
                AnalyticsTracker.getInstance().trackInterests(AppSettings.getInterests());
            }
            // restart timed notifications as notification criteria may have changed
            TimedNotificationManager.stop();
            TimedNotificationManager.start();
            consentChanged = false;
        }
    }

    @Override
    protected boolean shouldOverrideUrl(final WebView view, final Uri uri)
    {
        // For example, an app link with host intro, path /close and query
        // action=accept&hint=Thanks enables analytics, shows Thanks as a toast and closes the
        // intro.
        if(UriFactory.isEgcfOrAppLink(uri.getScheme())) {
            if("intro".equalsIgnoreCase(uri.getHost())) {
                if ("/close".equals(uri.getPath())) {
                    // process parameters
                    final String action = uri.getQueryParameter("action");
                    // Both values are matched ignoring case; a missing action or any other value
                    // leaves the stored analytics flag unchanged.
                    if (action != null) {
                        if ("accept".equalsIgnoreCase(action)) {
                            EyeGuideCFApp.getInstance().getPreferences().edit().putBoolean("googleAnalyticsEnabled", true).apply();
                        } else if ("reject".equalsIgnoreCase(action)) {
                            EyeGuideCFApp.getInstance().getPreferences().edit().putBoolean("googleAnalyticsEnabled", false).apply();
                        }
                    }
                    final String hint = uri.getQueryParameter("hint");
                    if (!TextUtils.isEmpty(hint)) {
                        Toast.makeText(getContext(), hint, Toast.LENGTH_LONG).show();
                    }
                    // closed
                    AppSettings.markIntroShown();
                    // Must follow markIntroShown, because applyInterestChanges does nothing until
                    // the intro counts as shown.
                    applyInterestChanges();
                    // If the intro is already done, go back to the screen it was opened from.
                    // Otherwise open the home uri.
                    if (AppSettings.isIntroDone()) {
                        listener.handleBack();
                    } else {
                        listener.openUri(listener.getHomeUri());
                    }
                    return true;
                } else if ("/checkbox".equals(uri.getPath())) {
                    final String interestId = uri.getQueryParameter("id");
                    final String active = uri.getQueryParameter("checked");
                    // A link missing either id or checked changes nothing but is still reported as
                    // handled.
                    if (interestId != null && active != null) {
                        // checkbox action
                        final Set<String> curInterest = AppSettings.getInterests();
                        // The set is copied before editing, so the stored set is never changed in
                        // place; a null stored set starts out empty.
                        final Set<String> newInterests = curInterest != null ? new HashSet<>(curInterest) : new HashSet<String>();
                        // Only the exact lowercase string true adds the id; any other value, such
                        // as TRUE, removes it. Re-checking a box that is already checked leaves
                        // consentChanged as it was.
                        if ("true".equals(active)) {
                            if (!newInterests.contains(interestId)) {
                                newInterests.add(interestId);
                                AppSettings.setInterests(newInterests);
                                consentChanged = true;
                            }
                        } else {
                            if (newInterests.contains(interestId)) {
                                newInterests.remove(interestId);
                                AppSettings.setInterests(newInterests);
                                consentChanged = true;
                            }
                        }
                    }
                    // handled here, the parent handling is skipped
                    return true;
                }
            }
        }
        return super.shouldOverrideUrl(view, uri);
    }

    @Override
    protected void onPageCommit(WebView view)
    {
        super.onPageCommit(view);
        // enable previously selected interests
        final Set<String> curInterest = AppSettings.getInterests();
        if (curInterest != null && curInterest.size() > 0) {
            for (String id : curInterest) {
                // enable selected checkboxes
                final String safeId = String.valueOf(id).replace("\\", "\\\\").replace("'", "\\'");
                // Makes one JavaScript call per saved id; the page must define setCheckboxEnabled.
                view.loadUrl("javascript: setCheckboxEnabled('" + safeId + "');");
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // Boxes toggled without ever closing the intro still take effect here.
        super.onSaveInstanceState(outState);
        // apply pending interest changes
        applyInterestChanges();
    }
}
