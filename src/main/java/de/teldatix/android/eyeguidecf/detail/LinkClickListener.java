package de.teldatix.android.eyeguidecf.detail;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.catalog.model.SocialLink;

/**
 * Click handler for links on a detail page. Non-external links open inside
 * the app when the internal browser is enabled; all others go to the
 * default VIEW intent.
 */
class LinkClickListener implements View.OnClickListener {
    final BaseDetailFragment fragment;

    LinkClickListener(BaseDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        SocialLink link = (SocialLink) view.getTag();

        // External links always leave the app. Only non-external links stay inside, and only while
        // the internal browser is enabled.
        if (EyeGuideCFApp.getInstance().isInternalBrowserEnabled() && !link.isExternal()) {
            // use internal browser
            fragment.listener.openUri(Uri.parse(link.getUrl()));
        } else {
            // The URL string is parsed as given and handed to the default VIEW intent.
            fragment.getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link.getUrl())));
        }
    }
}
