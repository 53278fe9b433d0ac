/*
 * Passes all work to submitReviews, handing over the button and input captured at construction
 * rather than the clicked view.
 */
package de.teldatix.android.eyeguidecf.detail;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

/**
 * Hands the button and the input field to the owner's submitReviews.
 */
class SubmitClickListener implements View.OnClickListener {
    private final TalkDetailsFragment owner;
    private final Button button;
    private final EditText input;

    SubmitClickListener(TalkDetailsFragment owner, Button button, EditText input) {
        this.owner = owner;
        this.button = button;
        this.input = input;
    }

    @Override
    public void onClick(View v) {
        owner.submitReviews(button, input);
    }
}
