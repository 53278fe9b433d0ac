/*
 * Glide target for the product picture: a decoded bitmap goes to fragment.showBitmap for
 * productPicture, a failed load falls back to fragment.showLocalPicture, and the load-start
 * callback is left empty, so the placeholder is ignored.
 */
package de.teldatix.android.eyeguidecf.detail;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

class ImageBitmapTarget extends SimpleTarget<Bitmap> {
    final ProductDetailsFragment fragment;

    ImageBitmapTarget(ProductDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> glideAnimation) {
        fragment.showBitmap(fragment.productPicture, resource);
    }

    @Override
    public void onLoadStarted(Drawable placeholder) {
    }

    @Override
    public void onLoadFailed(Drawable errorDrawable) {
        fragment.showLocalPicture();
    }
}
