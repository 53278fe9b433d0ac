package de.teldatix.android.eyeguidecf.detail;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import de.teldatix.android.eyeguidecf.g.d.b.query.Stand;
import de.teldatix.android.eyeguidecf.ewes.R;
import de.teldatix.android.eyeguidecf.util.UriFactory;

/**
 * Opens the selected stand, or shows a toast when there are no stands.
 */
class StandClickListener3 implements View.OnClickListener {
    final BaseDetailFragment fragment;
    final Stand stand;

    StandClickListener3(BaseDetailFragment fragment, Stand stand) {
        this.fragment = fragment;
        this.stand = stand;
    }

    @Override
    public void onClick(View view) {
        // The target id comes from the tapped view's tag. stand only decides whether there is any
        // target at all.
        Stand tag = (Stand) view.getTag();

        if (!TextUtils.isEmpty(stand.getId())) {
            String mapHint = fragment.getMapHint();
            // An empty map hint opens the plain stand URI; otherwise the map hint is included in
            // the URI.
            if (TextUtils.isEmpty(mapHint)) {
                fragment.listener.openUri(UriFactory.standIdUri(tag.getId()));
            } else {
                fragment.listener.openUri(UriFactory.standMapHintUri(tag.getId(), mapHint));
            }
        } else {
            // Shown when the stand has no id, and nothing is opened.
            Toast.makeText(fragment.getActivity(), R.string.no_stands_text, Toast.LENGTH_LONG).show();
        }
    }
}
