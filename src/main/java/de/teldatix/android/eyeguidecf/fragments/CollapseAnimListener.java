/*
 * Ends the collapse animation of the map fragment's point-of-interest list. When it finishes, the
 * list is set GONE so it gives up its layout space, the floating button shows the left arrow, and
 * the fragment's animating flag is cleared.
 */
package de.teldatix.android.eyeguidecf.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import de.teldatix.android.eyeguidecf.ewes.R;

class CollapseAnimListener extends AnimatorListenerAdapter
{

    final MapFragment owner;

    CollapseAnimListener(final MapFragment owner)
    {
        this.owner = owner;
    }

    @Override
    public void onAnimationEnd(Animator animation)
    {
        super.onAnimationEnd(animation);
        owner.poiList.setVisibility(View.GONE);
        owner.floatingButton.setImageResource(R.drawable.arrow_left);
        owner.slideAnimating = false;
    }

}
