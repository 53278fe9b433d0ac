package de.teldatix.android.eyeguidecf.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

/**
 * Shows image files, given by their paths, as thumbnails in a gallery. Each item view carries its
 * file path as its tag, which the gallery's open, share and delete actions read.
 */
public class ImageListAdapter extends BaseAdapter {
    private static final int THUMB_SIZE = 240;

    private final String[] paths;

    public ImageListAdapter(String[] paths) {
        this.paths = paths;
    }

    @Override
    public int getCount() {
        return paths.length;
    }

    @Override
    public Object getItem(int position) {
        return paths[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(parent.getContext());
        view.setLayoutParams(new Gallery.LayoutParams(THUMB_SIZE, THUMB_SIZE));
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        view.setImageBitmap(decodeThumbnail(paths[position]));
        view.setTag(paths[position]);
        return view;
    }

    /** Decodes the file at a power-of-two reduction that keeps both sides at least THUMB_SIZE. */
    private static Bitmap decodeThumbnail(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= THUMB_SIZE && options.outHeight / (sample * 2) >= THUMB_SIZE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
