package de.teldatix.android.eyeguidecf.detail;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import c.a.a.f.a.f_2;
import c.a.a.f.b.b_2;

class ImageBitmapTarget extends f_2<Bitmap> {
    final ProductDetailsFragment fragment;

    ImageBitmapTarget(ProductDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void a(Bitmap resource, b_2<? super Bitmap> glideAnimation) {
        fragment.showBitmap(fragment.productPicture, resource);
    }

    @Override
    public void b(Drawable errorDrawable) {
    }

    @Override
    public void a(Drawable placeholder) {
        fragment.showLocalPicture();
    }
}
