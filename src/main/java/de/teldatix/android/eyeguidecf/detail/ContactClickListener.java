package de.teldatix.android.eyeguidecf.detail;

import android.view.View;

import de.teldatix.android.eyeguidecf.util.UriFactory;

/**
 * Click handler that opens the contact detail page for the press person.
 */
class ContactClickListener implements View.OnClickListener {
    final PressInfoFragment fragment;

    ContactClickListener(PressInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // Reads the fragment's person at click time. This listener is attached only when a person
        // was loaded.
        fragment.listener.openUri(UriFactory.mailUri(fragment.person.getId()));
    }
}
