/*
 * Applies text to a view on whatever thread runs it, usually one a Handler posts to. Null or empty
 * text hides the view with GONE; otherwise the view is made visible and a TextView also gets the
 * text.
 */
package de.teldatix.android.eyeguidecf.fragments;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

class ViewTextUpdater implements Runnable {
    final BaseFragment2 owner;
    final String text;
    final View view;

    ViewTextUpdater(BaseFragment2 fragment, String text, View view) {
        this.owner = fragment;
        this.text = text;
        this.view = view;
    }

    @Override
    public void run() {
        if (TextUtils.isEmpty(text)) {
            view.setVisibility(View.GONE);
            return;
        }

        view.setVisibility(View.VISIBLE);
        if (view instanceof TextView) {
            ((TextView)view).setText(text);
            return;
        }

        if (view instanceof Button)
            ((Button) view).setText(text);
    }
}
