package de.teldatix.android.eyeguidecf.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import de.teldatix.android.eyeguidecf.ewes.R;
import de.teldatix.android.eyeguidecf.g.d.b.query.Karte;

/**
 * The hall map's floor list: the other floors of the current map's parent, in the given order. The
 * current floor's former position splits them: floors before it are marked as above, the others as
 * below. A tap opens the floor through the listener.
 */
public class LayerListAdapter extends BaseAdapter {

    /** Told which floor the user tapped. */
    public interface LayerSelectionListener {
        void onLayerSelected(Karte floor);
    }

    private final Context context;
    private final int currentIndex;
    private final Karte[] floors;
    private final LayerSelectionListener listener;

    public LayerListAdapter(Context context, int currentIndex, Karte[] floors, LayerSelectionListener listener) {
        this.context = context;
        this.currentIndex = currentIndex;
        this.floors = floors;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return floors.length;
    }

    @Override
    public Karte getItem(int position) {
        return floors[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.list_item_layer, parent, false));
        final Karte floor = floors[position];
        view.setText(floor.getTitle());
        view.setCompoundDrawablesWithIntrinsicBounds(position < currentIndex ? R.drawable.navbarup : R.drawable.navbardown, 0, 0, 0);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onLayerSelected(floor);
            }
        });
        return view;
    }
}
