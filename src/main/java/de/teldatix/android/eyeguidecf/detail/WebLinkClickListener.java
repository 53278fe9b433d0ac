/*
 * Click handler that builds a URI from a person's id with UriFactory.mailUri and hands it to the
 * owning detail fragment's listener to open.
 */
package de.teldatix.android.eyeguidecf.detail;

import android.net.Uri;
import android.view.View;

import de.teldatix.android.eyeguidecf.data.loader.entity.person.Person;
import de.teldatix.android.eyeguidecf.util.UriFactory;

class WebLinkClickListener implements View.OnClickListener{

    final BaseDetailFragment fragment;

    final Person link;

    WebLinkClickListener(BaseDetailFragment fragment, Person link) {
        this.fragment = fragment;
        this.link = link;
    }

    @Override
    public void onClick(View v) {
        // Opens the person's detail page through the fragment's listener.
        final  Uri person = UriFactory.mailUri(link.getId());
        // The fragment's listener is read at click time, so it must already be set when the view
        // is clicked.
        fragment.listener.openUri(person);
    }
}
