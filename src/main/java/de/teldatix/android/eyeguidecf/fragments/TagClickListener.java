/*
 * Click handler that opens the Item stored in the clicked view's tag through the map fragment, and
 * closes the slide only when openItem returns false.
 */
package de.teldatix.android.eyeguidecf.fragments;

import android.view.View;

import de.teldatix.android.eyeguidecf.core.data.model.base.Item;

class TagClickListener implements View.OnClickListener
{

    final MapFragment owner;

    TagClickListener(final MapFragment owner)
    {
        this.owner = owner;
    }

    @Override public void onClick(final View v)
    {
        // The view's tag must hold an Item, because it is cast directly.
        if (!owner.openItem((Item)v.getTag())) {
            owner.hideSlide();
        }
    }
}
