package de.teldatix.android.eyeguidecf.detail;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import de.teldatix.android.eyeguidecf.catalog.entity.StandOwner;
import de.teldatix.android.eyeguidecf.data.content.model.base.BaseEntity;
import de.teldatix.android.eyeguidecf.data.content.model.query.Stand;
import de.teldatix.android.eyeguidecf.ewes.R;
import de.teldatix.android.eyeguidecf.util.UriFactory;

class StandClickListener implements View.OnClickListener {
    final StandOwner standType;
    final BaseDetailFragment owner;

    StandClickListener(BaseDetailFragment owner, StandOwner standType) {
        this.owner = owner;
        this.standType = standType;
    }

    @Override
    public void onClick(View v) {
        final BaseEntity stand = (Stand) v.getTag();
        if (!TextUtils.isEmpty(standType.getId())) {
            final String category = owner.onPreloadSuccess();
            if (TextUtils.isEmpty(category)) {
                owner.listener.navigateTo(UriFactory.standIdUri(stand.getId()));
            } else {
                owner.listener
                        .navigateTo(UriFactory.mapHintUri(stand.getId(), category));
            }
        } else {
            Toast.makeText(owner.j(), R.string.no_stands_text,
                    Toast.LENGTH_LONG).show();
        }
    }
}
