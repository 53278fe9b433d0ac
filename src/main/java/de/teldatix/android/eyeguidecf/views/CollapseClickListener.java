/*
 * Toggles the given AutoCollapseLinearLayout each time the view carrying this listener is clicked.
 */
package de.teldatix.android.eyeguidecf.views;

import android.view.View;

class CollapseClickListener implements View.OnClickListener {

	final AutoCollapseLinearLayout layout;

	CollapseClickListener(AutoCollapseLinearLayout layout) {
		this.layout = layout;
	}

	@Override
	public void onClick(View v) {
		layout.toggle();
	}
}
