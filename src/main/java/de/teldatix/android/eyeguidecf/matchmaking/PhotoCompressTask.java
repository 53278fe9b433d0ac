/*
 * Encodes the bitmap handed over by PhotoTarget as an in-memory JPEG. It then adds the bytes to
 * the target's vCard and saves the profile with the target's reload flag and tag.
 */
package de.teldatix.android.eyeguidecf.matchmaking;

import android.graphics.Bitmap;

import ezvcard.parameter.ImageType;
import ezvcard.property.Photo;

import java.io.ByteArrayOutputStream;

/**
 * Adds the loaded bitmap to the card as a JPEG photo and saves the profile.
 */
class PhotoCompressTask implements Runnable {
    final PhotoTarget host;
    final Bitmap bitmap;

    PhotoCompressTask(PhotoTarget host, Bitmap bitmap) {
        this.host = host;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        final ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Quality 100 is the highest JPEG setting, trading file size for detail.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        final byte[] data = stream.toByteArray();

        host.card.addPhoto(new Photo(data, ImageType.JPEG));
        host.owner.saveProfile(host.card, host.forceReload, host.tag);
    }
}
