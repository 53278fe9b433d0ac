/*
 * Connects the location selection dialog to the map fragment and MapManager. Its behaviour depends
 * on whether MapManager has a reload pending. In that case, choosing a location starts the route
 * and keeps the dialog waiting, and the extra button shows the destination but is ignored when
 * pressed. Otherwise a choice sets the target and closes the dialog, and the button clears the
 * target. QR scanning is offered only when a location URL prefix is configured.
 */
package de.teldatix.android.eyeguidecf.fragments;

import android.text.TextUtils;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.db.MapManager;
import de.teldatix.android.eyeguidecf.favsync.LocationSelectionDialog;
import de.teldatix.android.eyeguidecf.ewes.R;
import de.teldatix.android.eyeguidecf.util.UriFactory;

class LocationDialogCallback implements LocationSelectionDialog.LocationDialogBridge
{

    final MapFragment owner;

    LocationDialogCallback(final MapFragment owner)
    {
        this.owner = owner;
    }

    @Override
    public boolean isQrCodeEnabled()
    {
        // A null or empty location_url_prefix turns QR scanning off.
        return !TextUtils.isEmpty(EyeGuideCFApp.getInstance().getUrlConfig().getString("location_url_prefix"));
    }

    @Override
    public LocationSelectionDialog.LocationAction onLocationSelected(final String target, final String standId, final String standTitle)
    {
        if (MapManager.getInstance().hasRoute()) {
            owner.showPoiList();
        }
        MapManager.getInstance().showTarget(target);
        // update the shown location
        owner.updateLocation();
        // A reload is pending when a destination was set before any position was known, as
        // SelectItemClickListener does. The route is then started right after the new target is
        // shown, and the dialog waits instead of closing.
        if (MapManager.getInstance().isReloadPending()) {
            MapManager.getInstance().startRoute();
            return LocationSelectionDialog.LocationAction.ENTER_WAIT_MODE;
        }
        // Both remaining paths return DISMISS; only a stand other than the current booth opens a
        // new page. currentBooth must be set, since its id is read directly.
        if (!owner.currentBooth.getId().equals(standId)) {
            owner.listener.openUri(UriFactory.standUri(standId, standTitle));
            return LocationSelectionDialog.LocationAction.DISMISS;
        }
        return LocationSelectionDialog.LocationAction.DISMISS;
    }

    @Override
    public void onQrCodeClicked()
    {
        // Pending navigation is cleared before scanning only when no reload is pending, so a
        // chosen destination is kept while the scanner is opened.
        if (!MapManager.getInstance().isReloadPending()) {
            MapManager.getInstance().clearPendingNavigation();
        }
        owner.listener.openUri(UriFactory.scanUri());
    }

    @Override
    public void onCancelled()
    {
        // Cancelling while a reload is pending clears the pending navigation, so the chosen
        // destination is not kept for a later choice.
        if (MapManager.getInstance().isReloadPending()) {
            MapManager.getInstance().clearPendingNavigation();
        }
    }

    @Override
    public boolean hasLocationButton()
    {
        // The button is shown when either a destination or a current target exists.
        return MapManager.getInstance().getDestination() != null || MapManager.getInstance().getCurrentTarget() != null;
    }

    @Override
    public LocationSelectionDialog.LocationAction getLocationButtonAction()
    {
        // The same condition drives the label and the title below. In that state the button shows
        // the destination, is ignored when pressed, and the dialog asks for a destination.
        if (MapManager.getInstance().isReloadPending() && MapManager.getInstance().getDestination() != null) {
            return LocationSelectionDialog.LocationAction.IGNORE;
        }
        owner.showPoiList();
        MapManager.getInstance().clearTarget();
        owner.updateLocation();
        return LocationSelectionDialog.LocationAction.DISMISS;
    }

    @Override
    public String getLocationButtonLabel()
    {
        if (MapManager.getInstance().isReloadPending() && MapManager.getInstance().getDestination() != null) {
            final String title = MapManager.getInstance().getDestination().getTitle();
            // For example, a destination titled Hall 3 gives the destination_text string followed
            // by " : Hall 3".
            return owner.getString(R.string.destination_text) + " : " + title;
        } else {
            return owner.getString(R.string.reset_location_text);
        }
    }

    @Override
    public String getTitle()
    {
        if (MapManager.getInstance().isReloadPending() && MapManager.getInstance().getDestination() != null) {
            return owner.getString(R.string.select_destination_text);
        } else {
            return null;
        }
    }
}
