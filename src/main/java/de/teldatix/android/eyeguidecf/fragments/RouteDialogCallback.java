/*
 * A minimal location dialog bridge. QR scanning, the extra location button and the custom title
 * are all switched off, and cancel and QR events do nothing. Choosing a location opens the page
 * for the chosen target through the map fragment's listener and closes the dialog, without
 * changing MapManager.
 */
package de.teldatix.android.eyeguidecf.fragments;

import de.teldatix.android.eyeguidecf.db.MapManager;
import de.teldatix.android.eyeguidecf.favsync.LocationSelectionDialog;
import de.teldatix.android.eyeguidecf.util.UriFactory;

/**
 * Location dialog bridge that opens the selected location.
 */
class RouteDialogCallback implements LocationSelectionDialog.LocationDialogBridge
{

    final MapFragment owner;

    RouteDialogCallback(final MapFragment owner)
    {
        this.owner = owner;
    }

    @Override
    public boolean isQrCodeEnabled()
    {
        return false;
    }

    @Override
    public LocationSelectionDialog.LocationAction onLocationSelected(final String target, final String standId, final String standName)
    {
        // The URI is built from target alone, with standIdUri.
        this.owner.listener.openUri(UriFactory.standIdUri(target));
        return LocationSelectionDialog.LocationAction.DISMISS;
    }

    @Override
    public LocationSelectionDialog.LocationAction getLocationButtonAction()
    {
        // Clears MapManager's target and refreshes the fragment's location view before the dialog
        // closes.
        MapManager.getInstance().clearTarget();
        this.owner.updateLocation();
        return LocationSelectionDialog.LocationAction.DISMISS;
    }

    @Override
    public String getLocationButtonLabel()
    {
        return "";
    }

    @Override
    public boolean hasLocationButton()
    {
        return false;
    }

    @Override
    public String getTitle()
    {
        return null;
    }

    @Override
    public void onCancelled()
    {
        // empty
    }

    @Override
    public void onQrCodeClicked()
    {
        // empty
    }
}
