/*
 * Turns a touch on a row of star buttons into a rating. The touch's screen x is compared against
 * each star's on-screen bounds, stars are filled or emptied to match, and the resulting count is
 * stored as a long preference keyed by talk and rating option. Touches are ignored once the talk's
 * review is marked done. The fragment re-evaluates its review controls only when the stored value
 * changes.
 */
package de.teldatix.android.eyeguidecf.detail;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.data.db.model.rating.RatingsEntity;
import de.teldatix.android.eyeguidecf.ewes.R;

class RatingTouchListener implements View.OnTouchListener {
    final View starsView;
    final RatingsEntity ratingOption;
    final TalkDetailsFragment owner;

    RatingTouchListener(TalkDetailsFragment owner, RatingsEntity ratingOption, View starsView) {
        this.owner = owner;
        this.ratingOption = ratingOption;
        this.starsView = starsView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        final EyeGuideCFApp curApp = EyeGuideCFApp.getInstance();
        final boolean hasRated = curApp
            .getBooleanPrefOrDefault(owner.reviewDoneKey(owner.talk), false);
        // A finished review locks the stars; returning false leaves the event unconsumed, so the
        // view's own touch handling still runs.
        if (hasRated) {
            return false;
        }
        // Raw x is in screen coordinates, which matches the star rectangles once they are shifted
        // below.
        final int x = (int) event.getRawX();
        final long present = EyeGuideCFApp.getInstance()
            .getLongPref(owner.reviewKey(owner.talk, ratingOption), 0L);
        long newRating = 0;
        for (int i = 0; i < owner.starIds.length; ++i) {
            final ImageButton star = (ImageButton) starsView.findViewById(owner.starIds[i]);
            final Rect rect = new Rect();
            final int[] loc = new int[2];
            star.getDrawingRect(rect);
            star.getLocationOnScreen(loc);
            // getDrawingRect gives view-local bounds; offsetting them by the on-screen location
            // makes them comparable with the raw touch x.
            rect.offset(loc[0], loc[1]);
            // the first star counts from its center, the others from their left edge
            int rectThreshold = rect.left;
            if (i == 0) {
                rectThreshold = rect.centerX();
            }
            boolean result = x > rectThreshold;
            star.setImageResource(result ? R.drawable.star_filled : R.drawable.star_empty);
            // newRating ends as the position of the last star passed, so with stars laid out left
            // to right a touch between star 3's left edge and star 4's gives 3, and a touch left
            // of star 1's center gives 0.
            if (result) {
                newRating = i + 1;
            }
        }
        // Writing only on change avoids repeated preference writes and review-control updates
        // while a finger moves within one star.
        if (newRating != present) {
            EyeGuideCFApp.getInstance()
                .putLongPref(owner.reviewKey(owner.talk, ratingOption), newRating);
            owner.updateReviewsEnabled();
        }
        return false;
    }
}
