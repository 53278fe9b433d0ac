/*
 * Shows a short toast saying there is no map view for the booth, using the exhibitor screen's
 * activity as context.
 */
package de.teldatix.android.eyeguidecf.detail;

import android.view.View;
import android.widget.Toast;

import de.teldatix.android.eyeguidecf.ewes.R;

class NoMapViewClickListener implements View.OnClickListener {
    private final ExhibitorDetailsFragment owner;

    NoMapViewClickListener(ExhibitorDetailsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        Toast.makeText(owner.getActivity(), owner.getString(R.string.no_map_view_for_booth), Toast.LENGTH_SHORT).show();
    }
}
