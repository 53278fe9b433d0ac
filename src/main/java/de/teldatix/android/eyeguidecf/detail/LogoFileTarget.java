package de.teldatix.android.eyeguidecf.detail;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import c.a.a.f.a.f_2;
import c.a.a.f.b.b_2;
import de.teldatix.android.eyeguidecf.ewes.R;

import java.io.File;

class LogoFileTarget extends f_2<File> {
    final BaseDetailFragment fragment;
    final ImageView imageView;
    final View parentView;
    final File file;

    LogoFileTarget(BaseDetailFragment fragment, ImageView imageView, View parentView, File file) {
        this.fragment = fragment;
        this.imageView = imageView;
        this.parentView = parentView;
        this.file = file;
    }

    @Override
    public void b(Drawable errorDrawable) {
        parentView.findViewById(R.id.details_logo_progressbar).setVisibility(View.VISIBLE);
        fragment.showFileImage(imageView, file);
    }

    @Override
    public void a(File resource, b_2<? super File> glideAnimation) {
        fragment.showFileImage(imageView, resource);
        parentView.findViewById(R.id.details_logo_progressbar).setVisibility(View.GONE);
    }

    @Override
    public void a(Drawable placeholder) {
        parentView.findViewById(R.id.details_logo_progressbar).setVisibility(View.GONE);
    }
}
