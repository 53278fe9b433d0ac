/*
 * Handles the confirm button of a download prompt. It may record the checkbox choice as a string
 * preference, then closes the dialog and the fragment's splash, and finally asks the owning
 * fragment to download the given resource.
 */
package de.teldatix.android.eyeguidecf.detail;

import android.content.DialogInterface;
import android.widget.CheckBox;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.resource.Resource;

class DownloadConfirmListener implements DialogInterface.OnClickListener {
    final CheckBox checkBox;
    final Resource resource;
    final BaseDetailFragment owner;

    DownloadConfirmListener(BaseDetailFragment fragment, CheckBox checkBox, Resource res) {
        owner = fragment;
        this.checkBox = checkBox;
        this.resource = res;
    }


    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only a ticked box writes the preference; an unticked one leaves any earlier value in
        // place.
        if (checkBox.isChecked()) {
            EyeGuideCFApp.getInstance()
                .putStringPref("downloadResource", "true");
        }

        dialog.dismiss();
        owner.dismissSplash();
        owner.requestDownload(resource);
    }

}
