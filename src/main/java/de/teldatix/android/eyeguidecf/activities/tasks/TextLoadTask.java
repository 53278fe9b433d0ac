/*
 * Loads an item's text content in the background and, on the UI thread, puts it into the text view
 * given at construction, making both that view and its container visible.
 */
package de.teldatix.android.eyeguidecf.activities.tasks;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.teldatix.android.eyeguidecf.core.data.model.base.BaseItem;
import de.teldatix.android.eyeguidecf.db.AppContext;

public class TextLoadTask extends AsyncTask<BaseItem, Void, String> {

	private final TextView textView;
	private final ViewGroup container;

	public TextLoadTask(final TextView textView, final ViewGroup container) {
		this.textView = textView;
		this.container = container;
	}

	@Override
	protected String doInBackground(final BaseItem... params) {
		// Only the first item is used; the text is looked up by its id and language.
		return AppContext.getInstance().getTextContent(params[0].getId(), params[0].getLanguage());
	}

	@Override
	protected void onPostExecute(final String result) {
		// Nothing happens unless both views were supplied. A null or empty result clears and hides
		// the text view but leaves the container untouched.
		if (textView != null && container != null) {
			if ( !TextUtils.isEmpty(result)) {
				container.setVisibility(View.VISIBLE);
				textView.setVisibility(View.VISIBLE);
				textView.setText(result);
			} else {
				textView.setText("");
				textView.setVisibility(View.GONE);
			}
		}
	}
}
