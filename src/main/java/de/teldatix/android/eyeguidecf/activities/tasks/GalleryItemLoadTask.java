/*
 * Loads gallery image entries for one entity in the background. Then, on the UI thread, it either
 * fills the gallery supplied by the subclass and reveals it along with its optional container, or
 * hides the gallery when nothing was found.
 */
package de.teldatix.android.eyeguidecf.activities.tasks;

import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;

import de.teldatix.android.eyeguidecf.adapter.ImageListAdapter;
import de.teldatix.android.eyeguidecf.core.data.model.base.BaseEntity2;
import de.teldatix.android.eyeguidecf.db.AppContext;
import de.teldatix.android.eyeguidecf.views.EyeGuideCFGallery;

public abstract class GalleryItemLoadTask extends AsyncTask<BaseEntity2, Void, String[]> {

	@Override
	protected String[] doInBackground(final BaseEntity2... params) {
		BaseEntity2 entity = params[0];

		return AppContext.getInstance().getGalleryImages(entity.getId(), entity.getLanguage());
	}

	@Override
	protected void onPostExecute(final String[] result) {
		// On a null or empty result only the gallery is hidden; the container keeps whatever
		// visibility it had.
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
