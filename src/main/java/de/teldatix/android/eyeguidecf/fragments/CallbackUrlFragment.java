/*
 * Web fragment that routes a URI through an external return address. When its content view is
 * created it reads the return query parameter of its own URI, and handleUri later builds a link to
 * that address that carries the incoming URI as callback. Opening in a browser and bookmarking are
 * both turned off. handleUri depends on createContentView having run first, because returnUrl is
 * null until then.
 */
package de.teldatix.android.eyeguidecf.fragments;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import java.util.Set;

/**
 * A web fragment that rewrites a URI into the URL given by its "return"
 * query parameter, passing the original URI as the "callback" parameter.
 */
public class CallbackUrlFragment extends WebFragment {

    /**
     * Set in createContentView; stays null if the URI has no return parameter.
     */
    String returnUrl;

    protected void hideKeyboard() {
        final Activity activity = getActivity();

        if (activity != null) {
            final InputMethodManager imm = (InputMethodManager) activity.getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            // With nothing focused, a new View stands in so the call below still has a view to
            // take a window token from.
            View view = activity.getCurrentFocus();
            if (view == null) {
                view = new View(activity);
            }

            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    protected boolean canOpenInBrowser() {
        return false;
    }

    @Override
    protected boolean isBookmarkable() {
        return false;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedState) {
        returnUrl = uri.getQueryParameter("return");
        return super.createContentView(inflater, parent, savedState);
    }

    protected Uri handleUri(Uri uri) {
        final Uri returnUri = Uri.parse(returnUrl);
        final Uri.Builder builder = returnUri.buildUpon();
        // The query is cleared and rebuilt so that an existing callback parameter is dropped and
        // replaced; e.g. a return query a=1&callback=x becomes a=1&callback=<the encoded incoming
        // URI>.
        builder.clearQuery();

        final Set<String> queryNames = returnUri.getQueryParameterNames();
        if (queryNames != null) {
            for (final String name : queryNames) {
                if (!name.equals("callback")) {
                    // getQueryParameter gives only the first value, so a repeated parameter keeps
                    // just one copy.
                    builder.appendQueryParameter(name, returnUri.getQueryParameter(name));
                }
            }
        }

        builder.appendQueryParameter("callback", uri.toString());

        return builder.build();
    }

}
