/*
 * Sends a tap on a stand row to the map. When the stand given at construction has a non-empty id,
 * favourite mode asks the map manager to reload and sets the tagged stand plus the category as
 * destination, while normal mode only shows the tagged stand as target; either way it then opens a
 * stand URI built from the map's root station id and the stand title.
 */
package de.teldatix.android.eyeguidecf.detail;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import de.teldatix.android.eyeguidecf.db.MapManager;
import de.teldatix.android.eyeguidecf.core.data.model.base.BaseItem;
import de.teldatix.android.eyeguidecf.g.d.b.query.Stand;
import de.teldatix.android.eyeguidecf.ewes.R;
import de.teldatix.android.eyeguidecf.util.UriFactory;

/**
 * Handles a tap on a stand entry. If the stand has an id, hands the target
 * to the map manager and opens the map; otherwise shows a toast.
 */
class StandActionListener implements View.OnClickListener {
    final BaseDetailFragment fragment;
    final Stand stand;
    final boolean favoriteMode;
    final BaseItem category;

    StandActionListener(BaseDetailFragment fragment, Stand stand, boolean favoriteMode, BaseItem category) {
        this.fragment = fragment;
        this.stand = stand;
        this.favoriteMode = favoriteMode;
        this.category = category;
    }

    @Override
    public void onClick(View view) {
        // The id passed to the map manager comes from the view's tag, while the id check and the
        // URI title use the stand given at construction.
        Stand tag = (Stand) view.getTag();

        if (!TextUtils.isEmpty(stand.getId())) {

            if (favoriteMode) {
                MapManager.getInstance().requestReload();
                MapManager.getInstance().setDestination(tag.getId(), category);
            } else {
                MapManager.getInstance().showTarget(tag.getId());
            }

            fragment.listener.openUri(
                    UriFactory.standUri(MapManager.getInstance().getRootStation().getId(), stand.getTitle()));
        } else {
            Toast.makeText(fragment.getActivity(), R.string.no_stands_text, Toast.LENGTH_LONG).show();
        }
    }
}
