/*
 * WebView that passes each scroll position change to one optional callback, after the normal
 * WebView handling has run. Only the new left and top offsets are passed on, and the previous ones
 * are not reported. Setting a null callback stops the reports, and
 * getCustomOnScrollChangedCallback returns whichever callback is currently set.
 */
package de.teldatix.android.eyeguidecf.views;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class ObservableWebView extends WebView {

	private OnScrollChangedCallback scrollCallback;

	public ObservableWebView(Context context) {
		super(context);
	}

	public ObservableWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ObservableWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public static interface OnScrollChangedCallback {

		public void onScrolled(int l, int t);

	}

	public OnScrollChangedCallback getCustomOnScrollChangedCallback() {
		return scrollCallback;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (scrollCallback != null) {
			scrollCallback.onScrolled(l, t);
		}
	}

	public void setCustomOnScrollChangedCallback(OnScrollChangedCallback scrollCallback) {
		this.scrollCallback = scrollCallback;
	}
}
