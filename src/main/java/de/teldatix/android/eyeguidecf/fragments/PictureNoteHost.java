package de.teldatix.android.eyeguidecf.fragments;

import android.content.Context;
import android.content.Intent;

/**
 * A screen that takes a photo for a picture note. The camera's answer comes back to the host's
 * onActivityResult under the request code that AdDisplayHelper.startImageCapture uses.
 */
public interface PictureNoteHost {

    Context getContext();

    void startActivityForResultSafely(Intent intent, int requestCode);
}
