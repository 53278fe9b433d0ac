package de.teldatix.android.eyeguidecf.fragments;

import android.webkit.ValueCallback;

/**
 * Takes the result of the page's getFeedback() and hands it to the client, which asks before an
 * empty or questionable text is sent.
 */
class FeedbackCallback implements ValueCallback<String> {
    final WebViewClientImpl client;

    FeedbackCallback(WebViewClientImpl client) {
        this.client = client;
    }

    @Override
    public void onReceiveValue(String value) {
        client.showFeedback(value);
    }
}
