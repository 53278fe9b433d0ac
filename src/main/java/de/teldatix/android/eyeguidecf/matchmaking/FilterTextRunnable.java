/*
 * Debounced search step that hands the trimmed search text to the list controller as its alpha
 * filter.
 */
package de.teldatix.android.eyeguidecf.matchmaking;

import android.text.TextUtils;

class FilterTextRunnable implements Runnable
{
	final MatchmakingListFragment fragment;

	FilterTextRunnable(MatchmakingListFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void run()
	{
		String t = fragment.getSearchField().getText().toString().trim();
		// The filter is applied only at the minimum length, and empty-to-empty updates are
		// skipped, so blank text with no active filter changes nothing.
		if (t.length() >= fragment.getMinFilterLength() && (!TextUtils.isEmpty(t) || !TextUtils.isEmpty(fragment.getListController().getAlphaFilter())))
		{
			fragment.getListController().setAlphaFilter(t);
		}
	}
}
