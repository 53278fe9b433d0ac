package de.teldatix.android.eyeguidecf.matchmaking;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import ezvcard.VCard;

/**
 * Both load outcomes end in a profile save queued on the UI thread.
 */
class PhotoTarget extends c.a.a.f.a.f_2<Bitmap> {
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
    public void a(Bitmap resource, c.a.a.f.b.b_2<? super Bitmap> transition) {
        // If j() returns null, no task is queued and the profile is not saved.
        if (owner.j() != null) {
            owner.j().runOnUiThread(new PhotoCompressTask(this, resource));
        }
    }

    @Override
    public void a(Drawable errorDrawable) {
        // The superclass handler runs before the fallback save is queued.
        super.a(errorDrawable);

        if (owner.j() != null) {
            owner.j().runOnUiThread(new PhotoFallbackTask(this));
        }
    }
}
