/*
 * Builds a static main menu whose three views each open a tab's feed URI through a click listener.
 * It loads no data and adds no menu items.
 */
package de.teldatix.android.eyeguidecf.childform;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.ewes.R;
import de.teldatix.android.eyeguidecf.fragments.BaseFragment2;

public class MainMenuFragment extends BaseFragment2 {

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_main_menu, container, false);

        // The title is cleared, so nothing is shown for this screen.
        listener.setFragmentTitle(this, "");

        // In order, the three views lead to the catalog, highlights and info tabs.
        contentView.findViewById(R.id.schwanger_view).setOnClickListener(new CatalogClickListener(this));
        contentView.findViewById(R.id.geburt_view).setOnClickListener(new HighlightsClickListener(this));
        contentView.findViewById(R.id.familie_view).setOnClickListener(new InfoClickListener(this));

        // Hands the whole inflated tree to applyTypeface with the app's Georgia face in bold.
        applyTypeface((ViewGroup) contentView, EyeGuideCFApp.georgiaTypeface, Typeface.BOLD);

        return contentView;
    }

    @Override
    public int getContentId() {
        return R.menu.menu_entity_list_fragment;
    }

    @Override
    public void populateMenu(Menu menu) {

    }

    @Override
    protected boolean needsPreload() {
        return false;
    }

    @Override
    protected boolean isLoadingRequired() {
        return false;
    }

}
