package de.teldatix.android.eyeguidecf.adapter;

import android.view.MotionEvent;
import android.view.View;

/**
 * Event passing mechanism for touch to drag implementation
 *
 */
public interface ItemTouchListener {
    /**
     * @param itemView    view of the item being touched
     * @param motionEvent motion event that happened
     */
    void onItemTouch(View itemView, MotionEvent motionEvent);

}
