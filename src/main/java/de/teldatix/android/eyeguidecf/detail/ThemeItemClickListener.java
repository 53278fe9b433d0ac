package de.teldatix.android.eyeguidecf.detail;

import android.net.Uri;
import android.view.View;

import de.teldatix.android.eyeguidecf.core.data.model.base.BaseItem;
import de.teldatix.android.eyeguidecf.core.data.model.content.ContentNode;

/**
 * A category row of a theme section: opens the category's page with its entries, unless the
 * category is locked (the owner then shows the not-unlocked dialog).
 */
class ThemeItemClickListener implements View.OnClickListener {
    private final BaseDetailFragment owner;
    private final ContentNode category;

    ThemeItemClickListener(BaseDetailFragment owner, ContentNode category, BaseItem item, boolean linked) {
        this.owner = owner;
        this.category = category;
    }

    @Override
    public void onClick(View v) {
        Uri uri = owner.resolveUri(category);
        if (uri != null) {
            owner.listener.openUri(uri);
        }
    }
}
