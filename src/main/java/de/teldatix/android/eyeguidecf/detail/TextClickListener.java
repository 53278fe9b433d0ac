/*
 * Always shows the no-map-view toast, then asks the owner to confirm opening maps when the stored
 * text has more than two lines.
 */
package de.teldatix.android.eyeguidecf.detail;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import de.teldatix.android.eyeguidecf.ewes.R;

class TextClickListener implements View.OnClickListener {
    private final TalkDetailsFragment owner;
    private final String text;

    TextClickListener(TalkDetailsFragment owner, String text) {
        this.owner = owner;
        this.text = text;
    }

    @Override
    public void onClick(View v) {
        Toast.makeText(owner.getActivity(), owner.getString(R.string.no_map_view_for_booth), Toast.LENGTH_SHORT).show();
        // For example, "a\nb\nc" splits into three parts, so confirmOpenMaps is called; text with
        // two lines only shows the toast.
        if (TextUtils.split(text, "\n").length > 2)
            owner.confirmOpenMaps(text);
    }
}
