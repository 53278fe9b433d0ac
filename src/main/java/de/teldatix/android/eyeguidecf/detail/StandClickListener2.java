/*
 * Click handler for a stand entry. When the stand has an id, it points the map manager at the
 * clicked view's stand, as a new destination or as a shown target, and opens the stand URI.
 * Without an id it shows a toast instead.
 */
package de.teldatix.android.eyeguidecf.detail;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import de.teldatix.android.eyeguidecf.g.d.b.query.Stand;
import de.teldatix.android.eyeguidecf.core.data.model.base.BaseEntity;
import de.teldatix.android.eyeguidecf.core.data.model.base.BaseItem;
import de.teldatix.android.eyeguidecf.db.MapManager;
import de.teldatix.android.eyeguidecf.ewes.R;
import de.teldatix.android.eyeguidecf.util.UriFactory;

class StandClickListener2 implements View.OnClickListener {
    private final BaseDetailFragment owner;
    private final Stand stand;
    private final boolean replaceExisting;
    private final BaseItem selection;

    StandClickListener2(BaseDetailFragment owner, Stand stand, boolean replaceExisting, BaseItem selection) {
        this.owner = owner;
        this.stand = stand;
        this.replaceExisting = replaceExisting;
        this.selection = selection;
    }

    @Override
    public void onClick(View v) {
        // The clicked view's tag must be a Stand or the cast throws; the map receives the tag's
        // id, not the id of the stand field.
        BaseEntity pos = (Stand) v.getTag();

        if (!TextUtils.isEmpty(stand.getId())) {
            // With replaceExisting the map reloads and the destination is set together with the
            // selection item; otherwise the target is only shown.
            if (replaceExisting) {
                MapManager.getInstance().requestReload();
                MapManager.getInstance().setDestination(pos.getId(), selection);
            } else {
                MapManager.getInstance().showTarget(pos.getId());
            }
            // The URI combines the map's root station id with the title of the stand given at
            // construction.
            owner.listener.openUri(UriFactory.standUri(MapManager.getInstance().getRootStation().getId(), stand.getTitle()));
        } else {
            // no stand info
            Toast.makeText(owner.getActivity(), R.string.no_stands_text, Toast.LENGTH_LONG).show();
        }
    }
}
