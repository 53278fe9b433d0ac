/*
 * Adds to the entity list an overlay pointing at the add-reminder menu view. It appears at most
 * until the "reminderExportDone" preference is set, and only while the reminder web page exists.
 * The overlay is placed at that view's centre, so it waits until the view has a non-zero window
 * position. A layout-change listener sits on the title container between onStart and onStop, and
 * the back key advances the overlay while it is open.
 */
package de.teldatix.android.eyeguidecf.childform;

import android.graphics.Point;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.ewes.R;
import de.teldatix.android.eyeguidecf.StorageManager;
import de.teldatix.android.eyeguidecf.fragments.KeyDownListener;
import de.teldatix.android.eyeguidecf.views.TargetOverlayView;

public class ExportReminderFragment extends EntityListFragment implements KeyDownListener {
    /**
     * Package-visible so ReminderCloseListener can remove it from its container.
     */
    TargetOverlayView reminderView;
    /**
     * True from onResume until onStop; showExportReminder does nothing while false.
     */
    private boolean started;
    /**
     * Must be true as well before the overlay is shown.
     */
    boolean reminderEnabled;
    private View.OnLayoutChangeListener layoutChangeListener = new ReminderLayoutChangeListener(this);

    private boolean shouldShowExportReminder() {
        boolean done = EyeGuideCFApp.getInstance().getBooleanPref("reminderExportDone", false);
        return !done && StorageManager.INSTANCE.getWebFile("navbarhighlighting_reminder_export.html").exists();
    }

    final void showExportReminder() {
        if(getActivity() != null && (reminderView == null || !reminderView.isClosed()) && reminderEnabled && started) {
            View v = getActivity().findViewById(R.id.custom_menu_add_reminder);
            int[] position = new int[2];
            if(v != null) {
                v.getLocationInWindow(position);
            }
            // A position of 0,0 means the view is missing or not laid out yet, so showing waits
            // for a later call.
            if(position[0] == 0 && position[1] == 0) {
                return;
            }

            if(reminderView == null) {
                reminderView = new TargetOverlayView(getContext());
                reminderView.setOnWebPageFinishedListener(new ReminderPageFinishedListener(this));
            }
            reminderView.getTargetList().clear();
            reminderView.addTarget("navbarhighlighting_reminder_export.html", v);
            // Target is the view's centre in window coordinates; at 100,40 with size 48x48 it is
            // 124,64.
            final int x = position[0] + Math.round(v.getWidth() * .5f);
            final int y = position[1] + Math.round(v.getHeight() * .5f);
            reminderView.getTargetList().get(0).setPosition(new Point(x, y));

            // The first show attaches the overlay on top of the activity content and marks the
            // reminder done; later calls only redraw it at the new position.
            if(reminderView.getParent() == null) {
                ViewGroup content = getActivity().findViewById(android.R.id.content);
                content.addView(reminderView, content.getChildCount());
                EyeGuideCFApp.getInstance().putBooleanPref("reminderExportDone", true);
                reminderView.setOnCloseListener(new ReminderCloseListener(this, content));
            } else {
                reminderView.invalidate();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        started = true;
        if(shouldShowExportReminder()) {
            showExportReminder();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if(shouldShowExportReminder()) {
            // the views are updated later, so watch for layout changes
            View view = getActivity().findViewById(R.id.left_title_container);
            if(view != null) {
                view.addOnLayoutChangeListener(layoutChangeListener);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        started = false;
        View view = getActivity().findViewById(R.id.left_title_container);
        if(view != null) {
            view.removeOnLayoutChangeListener(layoutChangeListener);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back advances an open overlay instead of leaving the screen.
            if (reminderView != null && !reminderView.isClosed()) {
                reminderView.advance();
                return true;
            }
        }
        return false;
    }
}
