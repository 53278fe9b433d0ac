package de.teldatix.android.eyeguidecf.activities.tasks;

import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;

import de.teldatix.android.eyeguidecf.adapters.ImageListAdapter;
import de.teldatix.android.eyeguidecf.content.query.BaseQuery;
import de.teldatix.android.eyeguidecf.content.query.ContentQuery;
import de.teldatix.android.eyeguidecf.db.AppContext;
import de.teldatix.android.eyeguidecf.views.EyeGuideCFGallery;

/**
 * Loads gallery image names off the main thread. Subclass views are touched only in onPostExecute,
 * on the UI thread.
 */
public abstract class GalleryLoadTask extends AsyncTask<ContentQuery, Void, String[]> {

	@Override
	protected String[] doInBackground(final ContentQuery... params) {
		// Only the first query is used; any further ones are ignored.
		BaseQuery query = params[0];

		return AppContext.getInstance().getGalleryImages(query.getId(), query.getLocale().getTag());
	}

	@Override
	protected void onPostExecute(final String[] result) {
		// A null or empty result hides the gallery. The container's visibility is then left as it
		// was, and a null container is skipped.
		if (result != null && result.length > 0) {
			getGallery().setAdapter(new ImageListAdapter(result));
			getGallery().setVisibility(View.VISIBLE);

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
