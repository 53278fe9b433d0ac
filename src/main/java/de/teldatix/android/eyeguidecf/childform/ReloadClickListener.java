/*
 * Starts picking a new child picture through the fragment's pickImage when its view is tapped.
 */
package de.teldatix.android.eyeguidecf.childform;

import android.view.View;

class ReloadClickListener implements View.OnClickListener {

    final ChildCreateFragment fragment;

    ReloadClickListener(ChildCreateFragment fragment) {

        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.pickImage();
    }
}
