/*
 * Shows the title in the toolbar only after the title view has scrolled past the top.
 * scrollListenerSet being true means the title is currently cleared, and the flag flips only when
 * scrollY crosses the view's top offset, so setTitle runs once per crossing rather than on every
 * scroll event.
 */
package de.teldatix.android.eyeguidecf.detail;

import androidx.core.widget.NestedScrollView;

class ScrollVisibilityListener implements NestedScrollView.OnScrollChangeListener {
    final BaseDetailFragment owner;

    ScrollVisibilityListener(BaseDetailFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX,
        int oldScrollY) {
        if (owner.scrollListenerSet) {
            if (scrollY > owner.getTopOffset(owner.titleView)) {
                owner.scrollListenerSet = false;

                owner.setTitle(owner.titleView.getText().toString());
            }
        } else {
            if (scrollY <= owner.getTopOffset(owner.titleView)) {
                owner.scrollListenerSet = true;

                owner.setTitle("");
            }
        }
    }
}
