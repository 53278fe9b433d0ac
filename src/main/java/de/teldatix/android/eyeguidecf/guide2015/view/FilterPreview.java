package de.teldatix.android.eyeguidecf.guide2015.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.teldatix.android.eyeguidecf.core.data.model.base.FilterTerm;
import de.teldatix.android.eyeguidecf.core.list.filter.Choice;
import de.teldatix.android.eyeguidecf.ewes.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A bar above a list that sums up its filter. Tapping it asks to edit the filter; its reset
 * button drops the filter.
 */
public class FilterPreview extends LinearLayout implements View.OnClickListener {

    public interface ActionHandler {
        /** The filter is to be edited. */
        void onSortSelected(Choice filter);

        /** The filter was dropped; it is handed on so that it can be edited again later. */
        void onSelectionSet(Choice filter);
    }

    private final TextView summary;
    private final Button resetButton;
    private ActionHandler handler;
    private Choice filter;

    public FilterPreview(Context context) {
        this(context, null);
    }

    public FilterPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        setPadding(padding, 0, 0, 0);
        summary = new TextView(context);
        summary.setSingleLine(true);
        summary.setEllipsize(TextUtils.TruncateAt.END);
        addView(summary, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        resetButton = new Button(context);
        resetButton.setText(R.string.filter_reset_text);
        addView(resetButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setOnClickListener(this);
        resetButton.setOnClickListener(this);
        setFilter(null);
    }

    public void setFilterPreviewActionHandler(ActionHandler handler) {
        this.handler = handler;
    }

    public Choice getCurrentFilter() {
        return filter;
    }

    /**
     * Shows the filter's title, then the titles of its theme groups and its term texts, e.g.
     * "Filter: Hall 3, Berlin". Without a filter the reset button is hidden.
     */
    public void setFilter(Choice filter) {
        this.filter = filter;
        String title = filter != null && !TextUtils.isEmpty(filter.getTitle()) ? filter.getTitle()
                : getContext().getString(R.string.filter_text);
        List<String> parts = new ArrayList<>();
        if (filter != null) {
            for (String group : filter.getKeys()) {
                List<String> values = filter.getValues(group);
                if (values != null && !values.isEmpty() && !TextUtils.isEmpty(group)) parts.add(group);
            }
            for (Map.Entry<Integer, FilterTerm> term : filter.getTerms()) {
                String text = term.getValue().getDefaultValue();
                if (!TextUtils.isEmpty(text)) parts.add(text);
            }
        }
        summary.setText(parts.isEmpty() ? title : title + ": " + TextUtils.join(", ", parts));
        resetButton.setVisibility(Choice.isNullOrEmpty(filter) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (v == resetButton) {
            Choice dropped = filter;
            setFilter(null);
            if (handler != null) handler.onSelectionSet(dropped);
        } else if (handler != null) {
            handler.onSortSelected(filter);
        }
    }
}
