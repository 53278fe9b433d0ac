/*
 * Opens the page URI for the job given at construction through the exhibitor screen's listener
 * when the view is clicked.
 */
package de.teldatix.android.eyeguidecf.detail;

import android.view.View;

import de.teldatix.android.eyeguidecf.jobs.Job;
import de.teldatix.android.eyeguidecf.util.UriFactory;

class ItemInfoClickListener implements View.OnClickListener {
    private final ExhibitorDetailsFragment owner;
    private final Job item;

    ItemInfoClickListener(ExhibitorDetailsFragment owner, Job item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        owner.listener.openUri(UriFactory.pageUri(item.getId()));
    }
}
