/*
 * Listener that forwards download progress to an UpdateTask's publishDownloadProgress and ignores
 * the Integer id; it has the listener type that PackManager.downloadPackage accepts.
 */
package de.teldatix.android.eyeguidecf.content;

import de.teldatix.android.eyeguidecf.util.PermissionResultListener;

class DownloadProgressListener implements PermissionResultListener<Integer> {

  final DataUpdater.UpdateTask owner;

  DownloadProgressListener(DataUpdater.UpdateTask owner) {
    this.owner = owner;
  }

  @Override
  public void onPermissionResult(Integer id, int progress, int max) {
    owner.publishDownloadProgress(progress, max);
  }
}
