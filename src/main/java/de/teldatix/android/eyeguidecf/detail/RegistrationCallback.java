/*
 * Handles the registration-status reply for a talk. It parses the body as a JSON array, sets the
 * owner's reserved flag from the first element and refreshes the reservation text.
 */
package de.teldatix.android.eyeguidecf.detail;

import android.text.TextUtils;

import de.teldatix.android.eyeguidecf.AppLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class RegistrationCallback extends TalkDetailsFragment.ReservationCallback {
    private final TalkDetailsFragment owner;

    RegistrationCallback(TalkDetailsFragment owner) {
        // ReservationCallback is an inner class of TalkDetailsFragment, so the owner has to be
        // supplied as the enclosing instance.
        owner.super();
        this.owner = owner;
    }

    @Override
    public void onSuccess(String responseText) {
        AppLogger.logInfo(responseText);
        try {
            JSONArray arr = new JSONArray(responseText);
            if (arr.length() > 0) {
                JSONObject jsonObj = arr.getJSONObject(0);
                // optString gives "" for a missing key, which counts as not reserved. For example,
                // [{"registered":"true"}] sets reserved, and an empty array changes nothing.
                String string = jsonObj.optString("registered");
                owner.reserved = string.equals("true");
                owner.updateReservationText();
            }
        } catch (JSONException e) {
            // A body that is not a JSON array ends here, with reserved and the text unchanged.
            AppLogger.logException(e);
        }
    }

    @Override
    public void onHttpError(int responseCode, String responseText) {
        if (!TextUtils.isEmpty(responseText))
            AppLogger.logError(responseText);
    }

    @Override
    public void onException(Exception e) {
        AppLogger.logNetworkAware(TalkDetailsFragment.class, e);
    }
}
