/*
 * Holds child views in an inflated inner container. When there are more of them than a shared
 * limit, it hides the surplus behind a toggle button that switches between the full list and a
 * shortened one. Children enter through addChildToContainer or addExcludedView, and excluded views
 * do not count toward the limit. The collapsed flag drives updateToggleButton: when true, every
 * child is shown with a show-less label; when false, the list is cut down with a show-more label
 * giving the hidden count. Each new instance reloads the limit from app settings.
 */
package de.teldatix.android.eyeguidecf.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.teldatix.android.eyeguidecf.AppSettings;
import de.teldatix.android.eyeguidecf.ewes.R;

import java.util.ArrayList;

public class AutoCollapseLinearLayout extends FrameLayout {


    public interface OnToggleListener {
        void onToggled(boolean isCollapsed);
    }

    /**
     * Static, so it is shared by all instances; -1 turns collapsing off, and every initView
     * overwrites it from AppSettings.
     */
    public static int maxVisibleChildren = -1;
    private LinearLayout container;
    private TextView toggleButton;
    private boolean collapsed = false;
    private OnToggleListener toggleListener;
    private ArrayList<View> excludedViews;

    public AutoCollapseLinearLayout(Context context) {
        super(context);
        initView(context);
    }

    private void showAllChildren() {
        for (int i = 0; i < container.getChildCount(); i++) {
            container.getChildAt(i).setVisibility(View.VISIBLE);
        }
    }

    private void collapseChildren() {
        int currentLimitCount = 0;
        for (int i = 0; i < container.getChildCount(); i++) {
            if (excludedViews == null ||
                    !excludedViews.contains(container.getChildAt(i))) {
                currentLimitCount++;
            }
            // A child is hidden once the counted total reaches the limit, so only the limit minus
            // one counted children stay visible. With a limit of 3 and five plain children,
            // indices 0 and 1 show and 2 to 4 hide. Excluded children past that point are hidden
            // too.
            if (currentLimitCount >= maxVisibleChildren) {
                container.getChildAt(i).setVisibility(View.GONE);
            } else {
                container.getChildAt(i).setVisibility(View.VISIBLE);
            }
            container.getChildAt(i).requestLayout();
        }
    }

    final void toggle() {
        collapsed = !collapsed;
        // The listener is called without a check, so setToggleListener must run before the first
        // toggle.
        toggleListener.onToggled(collapsed);
        if (!collapsed) {
            collapseChildren();
        } else {
            showAllChildren();
        }

        updateToggleButton();
    }

    private int getRelevantChildCount() {
        if (excludedViews != null) {
            // Assumes each excluded view was also added to the container, as addExcludedView does.
            return container.getChildCount() - excludedViews.size();
        }
        return container.getChildCount();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        updateToggleButton();
    }

    public void setState(boolean collapsed) {
        this.collapsed = collapsed;
        updateToggleButton();
    }

    public void setToggleListener(OnToggleListener listener) {
        toggleListener = listener;
    }

    private void initView(Context context) {
        maxVisibleChildren = AppSettings.getCategoryListMaxCount();
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);

        View view = layoutInflater.inflate(R.layout.view_auto_collapse_linear_layout,
                this, true);
        container = view.findViewById(R.id.content);
        toggleButton = view.findViewById(R.id.toggle_btn);

        toggleButton.setOnClickListener(new CollapseClickListener(this));
    }

    public void addExcludedView(View view) {
        if (excludedViews == null) {
            excludedViews = new ArrayList<>();
        }
        excludedViews.add(view);
        addChildToContainer(view);
    }

    public AutoCollapseLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }


    public AutoCollapseLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);

    }

    private void updateToggleButton() {
        // Nothing collapses unless a limit is set and the counted children exceed it; at exactly
        // the limit, every child stays visible and the button is hidden.
        if (maxVisibleChildren != -1 && getRelevantChildCount() > maxVisibleChildren) {
            if (this.collapsed) {
                showAllChildren();
                toggleButton.setVisibility(View.VISIBLE);
                toggleButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.navbarup, 0);
                toggleButton.setText(R.string.show_less);
            } else {
                collapseChildren();
                toggleButton.setVisibility(View.VISIBLE);
                toggleButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.navbardown, 0);
                // With 5 counted children and a limit of 3, the label receives 5 - 3 + 1 = 3,
                // which matches the three children collapseChildren hides.
                toggleButton.setText(getContext().getString(R.string.show_more, getRelevantChildCount() - maxVisibleChildren + 1));
            }
        } else {
            toggleButton.setVisibility(View.GONE);
            showAllChildren();
        }
    }


    public AutoCollapseLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);

    }


    /**
     * Adding a child does not refresh visibility or the button; call setState afterwards to apply
     * the limit.
     */
    public void addChildToContainer(View child) {
        container.addView(child);
    }
}
