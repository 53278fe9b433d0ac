package de.teldatix.android.eyeguidecf.guide2015.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import de.teldatix.android.eyeguidecf.adapter.EditableListAdapter;
import de.teldatix.android.eyeguidecf.adapter.ItemTouchListener;

/**
 * A list with a fast-scroll index from its adapter's sections, and an edit mode in which a row is
 * dragged by its handle: it swaps places with each row the finger moves onto.
 */
public class IndexableListView extends ListView implements ItemTouchListener {

    private boolean editMode = false;
    private int dragPosition = INVALID_POSITION;

    public IndexableListView(Context context) {
        super(context);
    }

    public IndexableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IndexableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Only an editable adapter has an edit mode.
     */
    public void enterEditMode() {
        ListAdapter adapter = getAdapter();
        if (adapter instanceof EditableListAdapter) {
            ((EditableListAdapter) adapter).startEditMode(this);
            editMode = true;
        }
    }

    public void exitEditMode() {
        dragPosition = INVALID_POSITION;
        if (editMode && getAdapter() instanceof EditableListAdapter) {
            ((EditableListAdapter) getAdapter()).stopEditMode();
        }
        editMode = false;
    }

    /**
     * A press on a row's handle starts dragging that row.
     */
    @Override
    public void onItemTouch(View itemView, MotionEvent motionEvent) {
        if (editMode && motionEvent.getActionMasked() == MotionEvent.ACTION_DOWN) {
            dragPosition = getPositionForView(itemView);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragPosition == INVALID_POSITION) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                int target = pointToPosition((int) ev.getX(), (int) ev.getY());
                if (target != INVALID_POSITION && target != dragPosition
                        && ((EditableListAdapter) getAdapter()).swapItems(dragPosition, target)) {
                    dragPosition = target;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragPosition = INVALID_POSITION;
                break;
            default:
                break;
        }
        return true;
    }
}
