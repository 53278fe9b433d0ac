package de.teldatix.android.eyeguidecf.detail;

import android.view.View;

import de.teldatix.android.eyeguidecf.util.UriFactory;

/**
 * Click handler that opens the company page of the current job.
 */
class MapClickListener implements View.OnClickListener {
    final JobDetailsFragment fragment;

    MapClickListener(JobDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // Opens the company page, reading the job's company id at click time.
        fragment.listener.openUri(UriFactory.itemIdUri(fragment.job.getCompanyId()));
    }
}
