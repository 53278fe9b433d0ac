package de.teldatix.android.eyeguidecf.search2;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

/**
 * Focuses the search field before asking for the soft keyboard. getActivity() is checked because the
 * fragment may be detached by the time this runs.
 */
class ShowKeyboardTask implements Runnable {

	final SearchResultsFragment outer;

	ShowKeyboardTask(SearchResultsFragment outer) {
		this.outer = outer;
	}

	@Override
	public void run() {
		outer.getSearchField().requestFocus();
		if (outer.getActivity() != null) {
			InputMethodManager imm = (InputMethodManager) outer
					.getActivity().getSystemService(
							Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.showSoftInput(outer.getSearchField(),
						0);
			}
		}

	}
}
