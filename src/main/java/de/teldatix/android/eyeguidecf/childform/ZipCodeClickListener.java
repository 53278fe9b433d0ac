/*
 * Opens the zip code dialog with AroundMeFragment as its target, prefilled with the current
 * postcode when the fragment has loaded one.
 */
package de.teldatix.android.eyeguidecf.childform;

import android.view.View;

import de.teldatix.android.eyeguidecf.zipcode.ZipCodeDialogFragment;

class ZipCodeClickListener implements View.OnClickListener {

    final AroundMeFragment fragment;

    ZipCodeClickListener(AroundMeFragment fragment) {

        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        ZipCodeDialogFragment zipCodeDialogFragment = new ZipCodeDialogFragment();

        // zipCodeItem stays null until onDataLoaded finds the stored key, and in that case the
        // dialog opens empty.
        if (fragment.zipCodeItem != null) {
            zipCodeDialogFragment.setZipCode(fragment.zipCodeItem.getPostcode());
        }

        // the result arrives in onActivityResult with request code 1
        zipCodeDialogFragment.setTargetFragment(fragment, 1);
        zipCodeDialogFragment.show(fragment.getFragmentManager(), "around_me_zip_dialog");
    }
}
