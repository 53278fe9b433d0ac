/*
 * Reacts to the filter highlight overlay closing by taking the overlay out of the view group it
 * was added to.
 */
package de.teldatix.android.eyeguidecf.matchmaking;

import android.view.ViewGroup;

import de.teldatix.android.eyeguidecf.views.TargetOverlayView;

class FilterOverlayCloseListener implements TargetOverlayView.CloseListener
{
	final MatchmakingListFragment fragment;
	final ViewGroup container;

	FilterOverlayCloseListener(MatchmakingListFragment fragment, ViewGroup container)
	{
		this.fragment = fragment;
		this.container = container;
	}

	@Override
	public void onClose()
	{
		container.removeView(fragment.filterOverlay);
		// The EndDrawerCloser is posted rather than run directly, so it runs after this close
		// callback has returned.
		fragment.uiHandler.post(new EndDrawerCloser(this));
	}
}
