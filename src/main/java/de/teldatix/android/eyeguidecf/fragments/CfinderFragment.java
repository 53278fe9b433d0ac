/*
 * A map fragment whose onViewReady replaces the base version: it shows screen 16 when the uri's
 * "showcfinder" parameter is non-empty.
 */
package de.teldatix.android.eyeguidecf.fragments;

import android.text.TextUtils;

public class CfinderFragment extends MapFragment {

    @Override
    protected void onViewReady() {
        if (!TextUtils.isEmpty(uri.getQueryParameter("showcfinder")))
            showScreen(16);
    }
}
