/*
 * Shows each point-of-interest kind as one row with an icon, a label, a count and a check box.
 * Checked kinds are kept by type id in the adapter, not in the row views, so a recycled row takes
 * its check state from the set and not from the marker it showed before. select marks kinds as
 * checked when the list is set up. A tap on a check box updates the set first and then tells the
 * listener, if one is set.
 */
package de.teldatix.android.eyeguidecf.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.data.db.model.poi.MapMarker;
import de.teldatix.android.eyeguidecf.ewes.R;

import java.util.HashSet;
import java.util.Set;

/**
 * The hall map's list of point-of-interest kinds: icon, label and count of each, with a check box
 * that shows or hides that kind on the map.
 */
public class PoiListAdapter extends BaseAdapter {

    /** Told when the user checks or unchecks a kind. */
    public interface OnFavoriteChangedListener {
        void onFavoriteChanged(MapMarker item, boolean isChecked);
    }

    private final Context context;
    private final MapMarker[] markers;
    /**
     * Type ids of the checked kinds. Since it is a set, selecting a kind twice changes nothing,
     * and markers that share a type id are checked or unchecked together.
     */
    private final Set<Integer> selectedTypes = new HashSet<Integer>();
    private OnFavoriteChangedListener listener;

    public PoiListAdapter(Context context, MapMarker[] markers) {
        this.context = context;
        this.markers = markers;
    }

    public void setOnFavoriteChangeListener(OnFavoriteChangedListener listener) {
        this.listener = listener;
    }

    /** Checks the kind with this type id, without telling the listener. */
    public void select(int typeId) {
        selectedTypes.add(typeId);
    }

    @Override
    public int getCount() {
        return markers.length;
    }

    @Override
    public MapMarker getItem(int position) {
        return markers[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.list_item_poi, parent, false);
        final MapMarker marker = markers[position];
        ImageView icon = (ImageView) view.findViewById(R.id.list_item_poi_icon);
        icon.setImageBitmap(EyeGuideCFApp.getInstance().getImageCache().getBitmap(marker.getIconPath()));
        ((TextView) view.findViewById(R.id.list_item_poi_text)).setText(marker.getLabel());
        ((TextView) view.findViewById(R.id.list_item_poi_count)).setText(String.valueOf(marker.getCount()));
        CheckBox check = (CheckBox) view.findViewById(R.id.list_item_poi_check);
        // A recycled row still carries the listener for its old marker. Removing it first stops
        // the setChecked below from firing that listener, which would switch the wrong type id and
        // report a change the user never made.
        check.setOnCheckedChangeListener(null);
        // The state is looked up by type id. For example, if select(7) ran earlier, any marker
        // with type id 7 shows checked, whatever the row showed before.
        check.setChecked(selectedTypes.contains(marker.getTypeId()));
        check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                if (isChecked) {
                    selectedTypes.add(marker.getTypeId());
                } else {
                    selectedTypes.remove(marker.getTypeId());
                }
                // The listener is optional; without one, the set still records the user's choice.
                if (listener != null) {
                    listener.onFavoriteChanged(marker, isChecked);
                }
            }
        });
        return view;
    }
}
