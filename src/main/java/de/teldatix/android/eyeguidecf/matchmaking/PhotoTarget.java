/*
 * Glide target that receives a profile photo as a bitmap and then saves the vCard profile on the
 * UI thread. When loading succeeds, the photo is attached through PhotoCompressTask; when it
 * fails, PhotoFallbackTask saves the card without it. The card, reload flag and tag are kept here
 * so both tasks can pass them on to saveProfile.
 */
package de.teldatix.android.eyeguidecf.matchmaking;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import ezvcard.VCard;

class PhotoTarget extends com.bumptech.glide.request.target.SimpleTarget<Bitmap> {
    final MatchmakingFragment owner;
    final VCard card;
    final boolean forceReload;
    final String tag;

    PhotoTarget(MatchmakingFragment owner, VCard card, boolean forceReload, String tag) {
        this.owner = owner;
        this.card = card;
        this.forceReload = forceReload;
        this.tag = tag;
    }

    @Override
    public void onResourceReady(Bitmap resource, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
        // If getActivity() returns null, no task is queued and the profile is not saved.
        if (owner.getActivity() != null) {
            owner.getActivity().runOnUiThread(new PhotoCompressTask(this, resource));
        }
    }

    @Override
    public void onLoadFailed(Drawable errorDrawable) {
        super.onLoadFailed(errorDrawable);

        // As on success, a missing activity means the profile is not saved at all.
        if (owner.getActivity() != null) {
            owner.getActivity().runOnUiThread(new PhotoFallbackTask(this));
        }
    }
}
