/*
 * List fragment that opens the new-child form when tracking is on and a load ends with zero
 * results.
 */
package de.teldatix.android.eyeguidecf.childform;

import android.os.Handler;

public class ChildListFragment extends EntityListFragment {

    @Override
    public void onDataLoaded() {
        super.onDataLoaded();
        // An empty list triggers loading the default content
        if (!noTracking && getListController().getCurrentResult() != null && getListController().getCurrentResult().getCount() == 0) {
            // Posting defers opening the form until the current message, and so this load, has
            // finished.
            new Handler().post(new RefreshRunnable(this));
        }
    }

}
