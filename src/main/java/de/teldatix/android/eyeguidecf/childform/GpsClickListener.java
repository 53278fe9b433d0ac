/*
 * Switches the stored location method to GPS and reloads the list.
 */
package de.teldatix.android.eyeguidecf.childform;

import android.view.View;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.search.AroundMeRoute;

class GpsClickListener implements View.OnClickListener {

    final AroundMeFragment fragment;

    GpsClickListener(AroundMeFragment fragment) {

        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        EyeGuideCFApp.getInstance().putIntPref("locationMethod", 0);

        // Permission is requested only while the controller has no location yet; the cast assumes
        // an AroundMeRoute controller.
        if (((AroundMeRoute) fragment.getListController()).getLocation() == null) {
            fragment.requestLocationPermission();
        }

        fragment.getListController().reloadList();
    }
}
