/*
 * Takes a search term typed into the search field or picked from the suggestion list, records it
 * with analytics and opens the results uri for it. ShowKeyboardTask shows the keyboard half a
 * second after resume, and onPause hides it.
 */
package de.teldatix.android.eyeguidecf.search2;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import de.teldatix.android.eyeguidecf.adapter.SectionedAdapter;
import de.teldatix.android.eyeguidecf.childform.EntityListFragment;
import de.teldatix.android.eyeguidecf.search.ListController;
import de.teldatix.android.eyeguidecf.data.db.model.search.SearchSuggestion;
import de.teldatix.android.eyeguidecf.ewes.R;
import de.teldatix.android.eyeguidecf.util.AnalyticsTracker;
import de.teldatix.android.eyeguidecf.util.UriFactory;

public final class SearchResultsFragment extends EntityListFragment {

	/**
	 * onPreloadSuccess is called before navigating to the results URI for the term.
	 */
	void runSearch(String term) {
		onPreloadSuccess();
		Uri uri = UriFactory.searchTermUri(term);
		listener.openUri(uri);
	}

	@Override
	public void onResult(ListController.FilterMode mode) {
	}

	@Override
	public void onResume() {
		super.onResume();
		// new Handler() binds to the looper of the thread calling onResume, so the task runs there
		// after 500 ms.
		new Handler().postDelayed(new ShowKeyboardTask(this), 500);
	}

	@Override
	public void onPause() {
		super.onPause();
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);

		// getView() can be null, and then there is no window token to hide the keyboard from.
		if (imm != null && getView() != null) {
			imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			// Terms shorter than three characters after trimming, such as "ab ", only show a hint
			// and fall through to false. The untrimmed text is what gets tracked and searched.
			if (v.getText().toString().trim().length() >= 3) {
				AnalyticsTracker.getInstance().trackAppSearch(
						v.getText().toString());
				runSearch(v.getText().toString());
				return true;
			} else {
				Toast.makeText(getContext(),
						R.string.search_min_chars_hint,
						Toast.LENGTH_SHORT).show();
			}
		}
		// Returning false for other actions and for short terms leaves the event to the default
		// editor handling.
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// The list adapter is expected to be a SectionedAdapter holding SearchSuggestion rows.
		SearchSuggestion item = (SearchSuggestion) ((SectionedAdapter) parent
				.getAdapter()).getItem(position);

		// Both the picked suggestion and the text typed so far are tracked.
		AnalyticsTracker.getInstance().trackAppSearchWithLabel(item.getTerm(),
				getSearchField().getText().toString());

		runSearch(item.getTerm());
	}

}
