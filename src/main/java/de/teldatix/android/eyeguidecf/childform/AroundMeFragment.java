/*
 * Shows a list of places around the user, located either by GPS or by a stored zip code. The
 * choice is kept in the int pref "locationMethod": 0 means GPS, any other value means zip code.
 * When GPS is chosen, createListController asks for fine location permission. A grant creates a
 * LocationTracker whose listener hands the first fix to the AroundMeRoute controller. A denial
 * puts a status text on that controller instead. onDataLoaded shows the radio group and attaches
 * the click listeners, and the zip code dialog reports back through onActivityResult. The tracker
 * is connected in onResume and disconnected in onPause.
 */
package de.teldatix.android.eyeguidecf.childform;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.core.content.ContextCompat;

import app.geo.LocationTracker;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.search.AroundMeRoute;
import de.teldatix.android.eyeguidecf.search.ListController;
import de.teldatix.android.eyeguidecf.core.data.model.base.ContentKind;
import de.teldatix.android.eyeguidecf.core.data.model.base.Separator;
import de.teldatix.android.eyeguidecf.core.data.model.firm.Firm;
import de.teldatix.android.eyeguidecf.g.d.b.postcode.PostalCode;
import de.teldatix.android.eyeguidecf.g.d.b.postcode.PostalCodeQuery;
import de.teldatix.android.eyeguidecf.ewes.R;
import de.teldatix.android.eyeguidecf.favsync.ErrorMessageDialog;

public class AroundMeFragment extends EntityListFragment {

    RadioButton zipCodeButton;

    RadioButton gpsButton;

    /**
     * The group and both buttons are looked up in createContentView, and restoreLocationChoice
     * needs all three set, so it may only run after those lookups.
     */
    RadioGroup aroundMeGroup;

    /**
     * Loaded in onDataLoaded from the stored zip code key; ZipCodeClickListener reads it to
     * prefill the dialog, and it stays null when no key is stored or the lookup finds nothing.
     */
    PostalCode zipCodeItem;

    LocationTracker locationClient;

    /**
     * The key as it was in onDataLoaded; onActivityResult compares the newly stored key against
     * it, so the list reloads only when the zip code really changed.
     */
    private String zipCode;

    /**
     * Once set on denial it is kept, so a controller built later in createListController gets the
     * same status text.
     */
    String noPermissionMessage;

    /**
     * Runs lazily on the first grant; later grants only reconnect this tracker, and the zip code
     * path discards it so the next grant builds a new one.
     */
    private void createLocationClient() {
        locationClient = new LocationTracker(getContext());

        locationClient.setListener(new LocationResultListener(this));

    }

    /**
     * Used on first layout and again when the zip code dialog is cancelled, so the radio selection
     * always matches the stored method.
     */
    private void restoreLocationChoice() {
        // 0 selects GPS, any other value the zip code
        int method = EyeGuideCFApp.getInstance().getIntPref("locationMethod", 0);

        if (method == 0) {
            aroundMeGroup.check(gpsButton.getId());
        } else {
            aroundMeGroup.check(zipCodeButton.getId());
        }

    }

    /**
     * There are three paths. If permission is missing and a rationale should be shown, a dialog
     * explains it and its close listener makes the request. If it is missing with no rationale,
     * the request is made directly. If it is already held, onPermissionGranted runs at once, so
     * the tracker starts just as it would after a grant.
     */
    final void requestLocationPermission() {

        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                ErrorMessageDialog errorMessageDialog = new ErrorMessageDialog();
                errorMessageDialog.setMessageResId(R.string.permission_desc_location);
                errorMessageDialog.setCloseListener(new LocationPermissionListener(this));
                errorMessageDialog.show(getFragmentManager(), "");
            } else {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 4);
            }
        } else {
            onPermissionGranted(4);
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) throws Exception {
        // The superclass inflates the layout, and the radio views must be found before
        // restoreLocationChoice uses them.
        View contentView = super.createContentView(inflater, container, savedInstanceState);

        aroundMeGroup = (RadioGroup) contentView.findViewById(R.id.around_me_group);

        gpsButton = (RadioButton) contentView.findViewById(R.id.around_me_gps_button);

        zipCodeButton = (RadioButton) contentView.findViewById(R.id.around_me_zipcode_button);

        restoreLocationChoice();

        return contentView;
    }

    @Override
    public void onPermissionDenied(int requestCode) {

        // 4 is the request code of the location permission
        if (requestCode == 4) {
            noPermissionMessage = getString(R.string.around_me_gps_no_permission);

            // Only an AroundMeRoute controller takes a status text; the list is reloaded after the
            // text is set.
            if (getListController() != null && getListController() instanceof AroundMeRoute) {
                ((AroundMeRoute) getListController()).setStatusText(noPermissionMessage);
                getListController().reloadList();
            }
        } else {
            super.onPermissionDenied(requestCode);
        }
    }

    @Override
    public void onPermissionGranted(int requestCode) {

        // A null tracker means none was made yet or the zip code path dropped it, so a fresh one
        // is built; otherwise the existing one is reconnected.
        if (requestCode == 4) {
            if (locationClient == null) {
                createLocationClient();
            } else {
                locationClient.connect();
            }
        } else {
            super.onPermissionGranted(requestCode);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (locationClient != null) {
            locationClient.disconnect();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Together with onPause, this means location updates flow only while the fragment is
        // resumed.
        if (locationClient != null) {
            locationClient.connect();
        }
    }

    @Override
    public void onDataLoaded() {
        super.onDataLoaded();

        // Loading can finish after the fragment has left its activity; the view work below is then
        // skipped.
        if (getActivity() == null) return;

        ListController listController2 = getListController();

        if (listController2.getCurrentResult() == null) return;

        Object indexed = null;

        // Picks the first content row: index 0, or index 1 when index 0 is a Separator and a
        // second item exists. For example, [Separator, Firm] yields the Firm, while [Separator]
        // alone yields the Separator, which leaves the controls untouched.
        if (listController2.getCurrentResult().getCount() > 0) {
            indexed = listController2.getCurrentResult().getItem(0);
            // the header of the first section stands before the first row
            if (indexed instanceof Separator && listController2.getCurrentResult().getCount() > 1) {
                indexed = listController2.getCurrentResult().getItem(1);
            }
        }

        // The location controls are shown only for an empty result or one whose first row is a
        // Firm.
        if (indexed == null || indexed instanceof Firm) {

            RadioGroup aroundMeGroup = ((RadioGroup) getView().findViewById(R.id.around_me_group));

            aroundMeGroup.setVisibility(View.VISIBLE);

            RadioButton gpsButton = (RadioButton) getView().findViewById(R.id.around_me_gps_button);

            RadioButton zipCodeButton = (RadioButton) getView().findViewById(R.id.around_me_zipcode_button);

            // If no key is stored or it isn't found, the zip button keeps its current label.
            zipCode = EyeGuideCFApp.getInstance().getStringPref("zipCodeId");

            if (zipCode != null) {
                zipCodeItem = (PostalCode) (new PostalCodeQuery(null)).getByKey(ContentKind.DETAIL, zipCode);

                if (zipCodeItem != null) {
                    zipCodeButton.setText(zipCodeItem.getTown());
                }
            }

            zipCodeButton.setEnabled(true);

            zipCodeButton.setOnClickListener(new ZipCodeClickListener(this));

            gpsButton.setOnClickListener(new GpsClickListener(this));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1 is the request code of the zip code dialog
        if (requestCode == 1) {
            // On OK the tracker is disconnected and dropped, so no further fixes reach the
            // controller. Switching from GPS (method 0) stores 1 and always reloads. With method
            // already 1, a reload happens only for a new key: a stored "A" against a shown "A"
            // does not reload.
            if (resultCode == Activity.RESULT_OK) {
                if (locationClient != null) {
                    locationClient.disconnect();
                    locationClient = null;
                }

                String stringPref = EyeGuideCFApp.getInstance().getStringPref("zipCodeId");

                int intPref = EyeGuideCFApp.getInstance().getIntPref("locationMethod", 0);

                if (intPref == 0) {
                    EyeGuideCFApp.getInstance().putIntPref("locationMethod", 1);
                    getListController().reloadList();
                } else if (stringPref != null && !stringPref.equals(zipCode)) {
                    getListController().reloadList();
                }

            } else if (resultCode == Activity.RESULT_CANCELED) {
                // The tap has already checked the zip button, so a cancel puts the selection back
                // to the stored method.
                restoreLocationChoice();
            }
        }
    }

    @Override
    protected ListController createListController(Uri startUri) throws Exception {
        ListController result = super.createListController(startUri);

        int intPref = EyeGuideCFApp.getInstance().getIntPref("locationMethod", 0);

        // With GPS chosen, the permission flow starts as the controller is built; with the zip
        // code method no tracker is started here.
        if (intPref == 0) {
            requestLocationPermission();
        }

        // Reapplies a denial message kept from earlier to the freshly built controller.
        if (noPermissionMessage != null && result instanceof AroundMeRoute) {
            ((AroundMeRoute) result).setStatusText(noPermissionMessage);
        }

        return result;
    }

}
