/*
 * Holds a named grid of tile image files with its GeoBounds and scale, and measures the whole
 * mosaic on construction. The width is the sum of the first row's tile widths and the height is
 * the sum of the first column's tile heights. An IOException stops measuring and is only printed.
 */
package de.teldatix.android.eyeguidemap.lib.graphic;

import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;

import app.geo.GeoBounds;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class TileGrid {

    private File[][] files;
    private int totalHeight;
    private int totalWidth;
    private int[][] sizes;
    private final String name;
    private final GeoBounds config;
    private final float scale;

    public TileGrid(String name, File[][] files, GeoBounds config, float scale) {
        this.name = name;
        this.files = files;
        this.config = config;
        this.scale = scale;
        try {
            readDimensions();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    private void readDimensions() throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        totalWidth = 0;
        totalHeight = 0;
        // files is indexed [row][column]. Every tile is opened, though only the first row and
        // first column add to the totals. Example: a 2x3 grid of 512 px tiles gives width 1536 and
        // height 1024.
        for (int y1 = 0; y1 < files.length; y1++) {
            for (int x1 = 0; x1 < files[y1].length; x1++) {
                FileInputStream fis = new FileInputStream(files[y1][x1]);
                try {
                    BitmapRegionDecoder region = BitmapRegionDecoder.newInstance(fis, false);

                    if (y1 == 0) {
                        totalWidth += region.getWidth();
                    }
                    if (x1 == 0) {
                        totalHeight += region.getHeight();
                    }
                    region.recycle();
                } finally {
                    // Closes the stream even when decoder creation throws.
                    fis.close();
                }
            }
        }
    }

    public GeoBounds getConfig() {
        return config;
    }

    public String getName() {
        return name;
    }

    public float getScale() {
        return scale;
    }

    public int[][] getSizes() {
        return sizes;
    }

    public File[][] getFiles() {
        return files;
    }
}
