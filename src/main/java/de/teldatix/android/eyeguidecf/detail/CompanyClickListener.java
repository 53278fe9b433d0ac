package de.teldatix.android.eyeguidecf.detail;

import android.view.View;

import de.teldatix.android.eyeguidecf.util.UriFactory;

/**
 * Click handler that opens the parent company detail page for the current brand.
 */
class CompanyClickListener implements View.OnClickListener {
    final BrandDetailsFragment fragment;

    CompanyClickListener(BrandDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // Reads the brand's company id at click time, so it uses whichever brand the fragment
        // holds then.
        fragment.listener.openUri(UriFactory.itemIdUri(fragment.brand.getFirmaId()));
    }
}
