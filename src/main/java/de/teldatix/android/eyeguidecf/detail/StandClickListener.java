/*
 * Click handler for a stand entry: it opens a stand link through the fragment's listener, adding
 * the fragment's map hint when one exists, or shows a no-stands toast.
 */
package de.teldatix.android.eyeguidecf.detail;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import de.teldatix.android.eyeguidecf.g.d.b.query.Stand;
import de.teldatix.android.eyeguidecf.core.data.model.base.BaseEntity;
import de.teldatix.android.eyeguidecf.ewes.R;
import de.teldatix.android.eyeguidecf.util.UriFactory;

class StandClickListener implements View.OnClickListener {
    final Stand standType;
    final BaseDetailFragment owner;

    StandClickListener(BaseDetailFragment owner, Stand standType) {
        this.owner = owner;
        this.standType = standType;
    }

    @Override
    public void onClick(View v) {
        // The stand to open comes from the clicked view's tag, while the id check below uses the
        // stand passed at construction.
        final BaseEntity stand = (Stand) v.getTag();
        if (!TextUtils.isEmpty(standType.getId())) {
            final String mapHint = owner.getMapHint();
            // A null or empty map hint selects the plain stand-id link.
            if (TextUtils.isEmpty(mapHint)) {
                owner.listener.openUri(UriFactory.standIdUri(stand.getId()));
            } else {
                owner.listener
                        .openUri(UriFactory.standMapHintUri(stand.getId(), mapHint));
            }
        } else {
            Toast.makeText(owner.getActivity(), R.string.no_stands_text,
                    Toast.LENGTH_LONG).show();
        }
    }
}
