/*
 * Describes one tile decode: the source image decoder, the region rectangle, the tile origin and a
 * sample-size exponent. The key "originX,originY,exponent" identifies a request. Equality compares
 * only keys, and the two neighbour keys name the same origin with the exponent one lower and one
 * higher.
 */
package de.teldatix.android.eyeguidemap.lib.graphic;

import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;

import app.util.GeoRotation;

/**
 * This class handles a request for a drawn area.
 */
class TileRequest {

    private final BitmapRegionDecoder decoder;
    private final Rect region;
    private int sampleSize;
    private String key;
    private final int width;
    private final int height;
    private final int originX;
    private final int originY;
    public TileRequest(BitmapRegionDecoder decoder, Rect region, int originX,
            int originY, float zoom) {
        super();
        this.originX = originX;
        this.originY = originY;
        this.decoder = decoder;
        this.region = region;
        this.width = decoder.getWidth();
        this.height = decoder.getHeight();
        // The exponent comes from the inverse zoom and is clamped to 0..5, so the decoder's 1 <<
        // exponent stays between 1 and 32.
        this.sampleSize = GeoRotation.toSampleSize(1.0f/zoom);
        this.sampleSize = GeoRotation.clamp(this.sampleSize, 0, 5);
        this.key = originX + "," + originY + "," + this.sampleSize;
    }

    public int getSampleSize() {
        return sampleSize;
    }

    public BitmapRegionDecoder getDecoder() {
        return decoder;
    }

    public int getHeight() {
        return height;
    }

    public String getKey() {
        return key;
    }
    
    /**
     * No clamp is applied, so exponent 0 yields a key ending in -1.
     */
    public String getCoarserKey() {
        return originX + "," + originY + "," + (sampleSize-1);
    }
    
    @Override
    public boolean equals(Object object) {
        // Requests with different decoders or regions still count as equal when their keys match.
        return object instanceof TileRequest && this.getKey().equals(((TileRequest)object).getKey());
    }
    
    public String getFinerKey() {
        return originX + "," + originY + "," + (sampleSize+1);
    }

    public Rect getRegion() {
        return region;
    }


    public int getWidth() {
        return width;
    }
    
    @Override
    public String toString() {
        return "(" + originX + ", " + originY + "): Sample Size:" + sampleSize;
    }

    /**
     * The key is rebuilt only when the value changes, and no clamp is applied here.
     */
    public void setSampleSize(int sampleSize) {
        if(this.sampleSize != sampleSize) {
            this.key = originX + "," + originY + "," + sampleSize;
        }
        this.sampleSize = sampleSize;
    }
}
