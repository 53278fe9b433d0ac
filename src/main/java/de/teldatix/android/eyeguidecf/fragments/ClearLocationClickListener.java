/*
 * Click handler that, on any click, asks the owning map fragment to show its point-of-interest
 * list again.
 */
package de.teldatix.android.eyeguidecf.fragments;

import android.view.View;

class ClearLocationClickListener implements View.OnClickListener
{

    final MapFragment owner;

    ClearLocationClickListener(final MapFragment owner) {
        this.owner = owner;
    }

    @Override public void onClick(final View v)
    {
        owner.showPoiList();
    }
}
