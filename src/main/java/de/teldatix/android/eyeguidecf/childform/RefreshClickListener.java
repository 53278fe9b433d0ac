/*
 * Tapping its view starts the fragment's image picking, the same action ReloadClickListener
 * triggers.
 */
package de.teldatix.android.eyeguidecf.childform;

import android.view.View;

class RefreshClickListener implements View.OnClickListener {

    final ChildCreateFragment fragment;

    RefreshClickListener(ChildCreateFragment fragment) {

        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.pickImage();
    }
}
