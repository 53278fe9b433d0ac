package de.teldatix.android.eyeguidecf.guide2015.view;

import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Looks up the views of a layout by id, typed, wiring a listener where one is given. A missing
 * view gives null.
 */
public final class ViewFinder {

    private ViewFinder() {
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(View root, int id) {
        return (T) root.findViewById(id);
    }

    public static TextView findTextView(View root, int id) {
        return (TextView) root.findViewById(id);
    }

    public static ImageView findImageView(View root, int id) {
        return (ImageView) root.findViewById(id);
    }

    public static LinearLayout findLinearLayout(View root, int id) {
        return (LinearLayout) root.findViewById(id);
    }

    public static CircleImageView findCircleImageView(View root, int id) {
        return (CircleImageView) root.findViewById(id);
    }

    /**
     * The field reports its text changes to the watcher.
     */
    public static EditText findEditText(View root, int id, TextWatcher watcher) {
        EditText field = (EditText) root.findViewById(id);
        if (field != null && watcher != null) {
            field.addTextChangedListener(watcher);
        }
        return field;
    }

    /**
     * The button reports its clicks to the listener.
     */
    public static Button findButton(View root, int id, View.OnClickListener listener) {
        Button button = (Button) root.findViewById(id);
        if (button != null) {
            button.setOnClickListener(listener);
        }
        return button;
    }
}
