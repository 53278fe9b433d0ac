/*
 * Wraps a ResponseCallback for a fragment that shows a splash. A successful response whose JSON
 * holds an "error" object is reported as an HTTP error with that object's code and message.
 * Otherwise the stored matchmaking user, or a new Contact, loads its photo from the response, and
 * a ResponseTask carries the success on. Unparseable text is logged and reported as an exception.
 * Every error path dismisses the splash here, and the success path leaves that to ResponseTask.
 */
package de.teldatix.android.eyeguidecf.util;

import android.content.Context;

import de.teldatix.android.eyeguidecf.AppLogger;
import de.teldatix.android.eyeguidecf.fragments.BaseFragment2;
import de.teldatix.android.eyeguidecf.matchmaking2.Contact;
import de.teldatix.android.eyeguidecf.matchmaking2.MatchmakingApi;
import de.teldatix.android.eyeguidecf.network.ResponseCallback;

import org.json.JSONException;
import org.json.JSONObject;

final class FragmentResponseListener implements ResponseCallback {
	final BaseFragment2 fragment;
	final ResponseCallback delegate;
	final Context context;

	FragmentResponseListener(final ResponseCallback delegate, final BaseFragment2 fragment, final Context context) {
		this.delegate = delegate;
		this.fragment = fragment;
		this.context = context;
	}

	@Override
	public void onSuccess(String responseText) {
		try {
			JSONObject response = new JSONObject(responseText);
			if (response.has("error")) {
				JSONObject error = response.getJSONObject("error");
				// optInt yields 0 and optString yields "" when the error object has no code or
				// message.
				delegate.onHttpError(error.optInt("code"), error.optString("message"));
				fragment.dismissSplash();
				return;
			}
			Contact contact = MatchmakingApi.loadUser(context);
			if (contact == null) {
				contact = new Contact();
			}
			contact.loadPhoto(fragment, response, new ResponseTask(this, responseText));
		} catch (JSONException e) {
			AppLogger.logException(e);
			delegate.onException(e);
			fragment.dismissSplash();
		}
	}

	@Override
	public void onHttpError(int status, String message) {
		delegate.onHttpError(status, message);
		fragment.dismissSplash();
	}

	@Override
	public void onException(Exception e) {
		delegate.onException(e);
		fragment.dismissSplash();
	}
}
