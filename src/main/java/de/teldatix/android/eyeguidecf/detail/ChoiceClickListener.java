/*
 * Handles a choice in a list dialog of merchandise groups by closing the dialog and the splash,
 * then opening the item for the chosen group.
 */
package de.teldatix.android.eyeguidecf.detail;

import android.content.DialogInterface;
import android.net.Uri;

import de.teldatix.android.eyeguidecf.catalog.FeatureFlags;
import de.teldatix.android.eyeguidecf.core.data.model.content.ContentNode;
import de.teldatix.android.eyeguidecf.util.UriFactory;

class ChoiceClickListener implements DialogInterface.OnClickListener {
    private final ExhibitorDetailsFragment owner;

    ChoiceClickListener(ExhibitorDetailsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        owner.dismissSplash();

        String groupId = owner.exhibitor.getParentId();
        // A parent id of null or "-1" falls back to the exhibitor's own id; for example, parent
        // "-1" and exhibitor "42" give groupItemId("42", group id).
        if (groupId == null || groupId.equals("-1"))
            groupId = owner.exhibitor.getExhibitorId();

        Uri uri;
        // which is the clicked list position and must be a valid index into merchandiseGroups.
        ContentNode group = owner.merchandiseGroups.get(which);
        uri = UriFactory.itemIdUri(FeatureFlags.INSTANCE.groupItemId(groupId, group.getId()));

        owner.listener.openUri(uri);
    }
}
