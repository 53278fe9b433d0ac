package de.teldatix.android.eyeguidecf.detail;

import android.webkit.ValueCallback;

import de.teldatix.android.eyeguidecf.jobs.Job;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Receives the page text that the web view's script returns and shares the job with it. The
 * script's result arrives as a JSON string literal.
 */
class BodyTextCallback implements ValueCallback<String> {
    private final BaseDetailFragment owner;
    private final Job job;

    BodyTextCallback(BaseDetailFragment owner, Job job) {
        this.owner = owner;
        this.job = job;
    }

    @Override
    public void onReceiveValue(String value) {
        String text = "";
        if (value != null && !"null".equals(value)) {
            try {
                text = new JSONArray("[" + value + "]").getString(0);
            } catch (JSONException e) {
                text = value;
            }
        }
        owner.shareLectureWithNote(job, text);
    }
}
