/*
 * Fetches the gallery entries of an item off the UI thread and, once back on it, hands them to the
 * gallery the subclass provides. The gallery and container are shown when entries exist, and the
 * gallery is removed from layout when none do.
 */
package de.teldatix.android.eyeguidecf.activities.tasks;

import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;

import de.teldatix.android.eyeguidecf.adapter.ImageListAdapter;
import de.teldatix.android.eyeguidecf.core.data.model.base.BaseItem;
import de.teldatix.android.eyeguidecf.db.AppContext;
import de.teldatix.android.eyeguidecf.views.EyeGuideCFGallery;

public abstract class GalleryLoadTask extends AsyncTask<BaseItem, Void, String[]> {

	@Override
	protected String[] doInBackground(final BaseItem... params) {
		// Only the first item is used; any further ones are ignored.
		BaseItem item = params[0];

		return AppContext.getInstance().getGalleryImages(item.getId(), item.getLanguage());
	}

	@Override
	protected void onPostExecute(final String[] result) {
		if (result != null && result.length > 0) {
			getGallery().setAdapter(new ImageListAdapter(result));
			getGallery().setVisibility(View.VISIBLE);

			// getContainer may return null, in which case only the gallery itself is made visible.
			if (getContainer() != null) {
				getContainer().setVisibility(View.VISIBLE);
			}

		} else {
			getGallery().setVisibility(View.GONE);
		}
	}

	public abstract ViewGroup getContainer();

	public abstract EyeGuideCFGallery getGallery();
}
