/*
 * Makes the fine location request once the explanatory dialog from
 * AroundMeFragment.requestLocationPermission closes, so the system prompt follows the explanation.
 */
package de.teldatix.android.eyeguidecf.childform;

import android.Manifest;

import de.teldatix.android.eyeguidecf.favsync.ErrorMessageDialog;

class LocationPermissionListener implements ErrorMessageDialog.CloseListener {

    final AroundMeFragment fragment;

    LocationPermissionListener(AroundMeFragment fragment) {

        this.fragment = fragment;
    }

    @Override
    public void onClose() {
        // 4 is the request code of the location permission
        fragment.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 4);
    }
}
