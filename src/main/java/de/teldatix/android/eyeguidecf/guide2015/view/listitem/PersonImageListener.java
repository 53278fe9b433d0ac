/*
 * Glide callback for a person row's avatar. When the real image arrives it switches the holder's
 * CircleImageView back to circular cropping, which PersonItemView turns off before each load.
 */
package de.teldatix.android.eyeguidecf.guide2015.view.listitem;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

class PersonImageListener implements RequestListener<Drawable> {

	final PersonItemView holder;

	PersonImageListener(PersonItemView holder) {
		this.holder = holder;
	}

	@Override
	public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
		// re-enable circular cropping once the image has loaded
		holder.logo.setDisableCircularTransformation(false);
		// Returning false lets Glide go on and set the drawable into the target itself.
		return false;
	}

	@Override
	public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
		// Returning false leaves failure handling to Glide, and circular cropping stays off.
		return false;
	}
}
