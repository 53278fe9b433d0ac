/*
 * Binds a downloaded resource to a row: its title, the file name of its local path and a thumbnail
 * resolved by the storage manager. A delete image is exposed to outside code. A null thumbnail
 * file hides the thumbnail view, and a file that cannot be set at once is passed to loadImage.
 */
package de.teldatix.android.eyeguidecf.guide2015.view.listitem;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.teldatix.android.eyeguidecf.StorageManager;
import de.teldatix.android.eyeguidecf.core.data.model.base.Item;
import de.teldatix.android.eyeguidecf.resource.EntityResource;
import de.teldatix.android.eyeguidecf.ewes.R;

import java.io.File;

public final class DownloadHolder extends BaseItemView {
    final ImageView thumbnail;
    final TextView text;
    final TextView info;
    final ImageView delete;

    public DownloadHolder(View view) {
        super(view, 8);
        this.thumbnail = (ImageView) view.findViewById(R.id.list_item_download_thumbnail);
        this.text = (TextView) view.findViewById(R.id.list_item_download_text);
        this.info = (TextView) view.findViewById(R.id.list_item_download_info);
        this.delete = (ImageView) view.findViewById(R.id.list_item_download_delete);
    }

    private File getThumbnailFile(EntityResource download) {
        String thumbnail = download.getThumbnail();
        return StorageManager.INSTANCE.getThumbnailFile(thumbnail);
    }

    @Override
    public void bind(Item item) {
        EntityResource download = (EntityResource) item;
        File thumbnailFile = getThumbnailFile(download);
        this.text.setText(download.getTitle());
        // Only the last path segment is shown, so a local path of "/data/files/report.pdf" shows
        // "report.pdf".
        this.info.setText(new File(download.getLocalPath()).getName());
        // A null file hides the thumbnail with View.GONE.
        if (thumbnailFile == null) {
            this.thumbnail.setVisibility(8);
        } else if (!ItemIcons.setImageFromFile(thumbnailFile, this.thumbnail)) {
            loadImage(thumbnailFile, download);
        }
    }

    /**
     * Exposes the delete image so that code outside the holder can attach its own handling.
     */
    public final ImageView getDeleteButton() {
        return this.delete;
    }

    @Override
    protected void bindLogo(Item item) {
        ItemIcons.setImageFromFile(getThumbnailFile((EntityResource) item), this.thumbnail);
    }
}
