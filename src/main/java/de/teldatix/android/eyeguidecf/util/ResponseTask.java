/*
 * Completes a FragmentResponseListener success: it saves the stored matchmaking user again, passes
 * the original response text to the wrapped callback, then dismisses the fragment's splash.
 */
package de.teldatix.android.eyeguidecf.util;

import de.teldatix.android.eyeguidecf.matchmaking2.MatchmakingApi;

class ResponseTask implements Runnable {
	final FragmentResponseListener parent;
	final String responseText;

	ResponseTask(FragmentResponseListener parent, String responseText) {
		this.parent = parent;
		this.responseText = responseText;
	}

	@Override
	public void run() {
		MatchmakingApi.saveUser(MatchmakingApi.loadUser(parent.context));
		parent.delegate.onSuccess(responseText);
		parent.fragment.dismissSplash();
	}
}
