package de.teldatix.android.eyeguidecf.detail;

import android.os.Bundle;
import android.view.View;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.resource.Resource;

/**
 * A tap on a resource row: a downloaded file is opened; otherwise it is downloaded at once when
 * the user chose so before ("downloadResource"), else the download is confirmed first (dialog 27).
 */
class ResourceClickListener implements View.OnClickListener {
    final BaseDetailFragment owner;
    final Resource resource;

    ResourceClickListener(BaseDetailFragment owner, Resource resource) {
        this.owner = owner;
        this.resource = resource;
    }

    @Override
    public void onClick(View v) {
        if (resource.isDownloaded()) {
            owner.new ResourceDownloadTask().execute(resource);
        } else if ("true".equals(EyeGuideCFApp.getInstance().getStringPref("downloadResource"))) {
            owner.requestDownload(resource);
        } else {
            Bundle args = new Bundle();
            args.putSerializable("download", resource);
            owner.showRequest(27, args);
        }
    }
}
