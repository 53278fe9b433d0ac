/*
 * Opens the catalog tab's URI through the main menu fragment's listener on tap; the hosting
 * activity must be an EgcfFragmentActivity for the cast to hold.
 */
package de.teldatix.android.eyeguidecf.childform;

import android.net.Uri;
import android.view.View;

import de.teldatix.android.eyeguidecf.activities.EgcfFragmentActivity;
import de.teldatix.android.eyeguidecf.config.tabs.TabController;

class CatalogClickListener implements View.OnClickListener {

    final MainMenuFragment fragment;

    CatalogClickListener(MainMenuFragment fragment) {

        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Uri targetUri = ((EgcfFragmentActivity) fragment.getActivity()).getTabController(TabController.FeedType.CATALOG).getUri();
        fragment.listener.openUri(targetUri);
    }
}
