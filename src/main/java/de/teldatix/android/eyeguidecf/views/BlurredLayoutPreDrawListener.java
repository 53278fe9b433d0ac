/*
 * Recomputes the BlurredLayout's blur before each draw pass and always lets that draw go ahead by
 * returning true.
 */
package de.teldatix.android.eyeguidecf.views;

import android.view.ViewTreeObserver;

class BlurredLayoutPreDrawListener implements ViewTreeObserver.OnPreDrawListener {

	final BlurredLayout layout;

	BlurredLayoutPreDrawListener(BlurredLayout layout) {
		this.layout = layout;
	}

	@Override
	public boolean onPreDraw() {
		layout.updateBlur();
		return true;
	}
}
