/*
 * Response callback that, on success, makes the owning list fragment's list view redraw and logs
 * it, but only when the adapter is a SectionedAdapter; HTTP errors and exceptions are ignored.
 */
package de.teldatix.android.eyeguidecf.childform;

import android.widget.ListAdapter;

import de.teldatix.android.eyeguidecf.AppLogger;
import de.teldatix.android.eyeguidecf.adapter.SectionedAdapter;
import de.teldatix.android.eyeguidecf.network.ResponseCallback;

class AdapterUpdateListener implements ResponseCallback {
    final EntityListFragment owner;

    AdapterUpdateListener(EntityListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess (String response) {
        ListAdapter adapter = owner.getListView().getAdapter();
        // Adapters of any other type get no refresh and no log entry.
        if (adapter instanceof SectionedAdapter) {
            ((SectionedAdapter)adapter).notifyDataSetChanged();
            AppLogger.logInfo("reservation update adapter");
        }
    }

    @Override
    public void onHttpError (int errorCode, String response) {
    }

    @Override
    public void onException (Exception ex) {
    }
}
