/*
 * Hosts the settings screen as a view pager with a tab strip, whose pages are custom views built
 * on demand by an inner PagerAdapter. The adapter always includes the common page, and includes
 * the favourites page only when the activity reports the HTML favourites tab as open. Every page
 * gets this fragment as its TabListener, so a page reporting tab index 1 leads to showScreen(26).
 * createDialog answers id 26 with the reminder settings dialog. A settingsPage=fav query parameter
 * on the fragment's uri opens the pager on the favourites page when that page is present.
 */
package de.teldatix.android.eyeguidecf.settings.ui;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.activities.EgcfFragmentActivity;
import de.teldatix.android.eyeguidecf.activities.dialogs.ReminderSettingsDialog;
import de.teldatix.android.eyeguidecf.config.tabs.TabController;
import de.teldatix.android.eyeguidecf.ewes.R;
import de.teldatix.android.eyeguidecf.fragments.BaseFragment2;
import de.teldatix.android.eyeguidecf.util.FontUtils;

import java.util.ArrayList;
import java.util.Arrays;

public final class SettingsFragment extends BaseFragment2 implements TabListener {

    /**
     * These are the page type codes: 0 is the common page and 1 the favourites page, as
     * titleForPage and createPage map them.
     */
    private static final Integer[] pageTypes = new Integer[]{0, 1};

    private ViewPager pager;
    private PagerTabStrip tabStrip;

    @Override
    public int getContentId() {
        return 0;
    }

    @Override
    protected boolean isLoadingRequired() {
        return false;
    }

    @Override
    public boolean allowsSplash() {
        return false;
    }

    @Override
    protected boolean needsPreload() {
        return false;
    }

    @Override
    public void populateMenu(Menu menu) {

    }

    @Override
    protected View createContentView(final LayoutInflater inflater,
            final ViewGroup container, final Bundle savedInstanceState) {

        final View v = inflater.inflate(
                R.layout.fragment_settings, container, false);
        pager = v.findViewById(R.id.fragment_settings_pager);
        tabStrip = v.findViewById(
                R.id.fragment_settings_pager_title_strip);
        tabStrip.setTextSpacing(60);
        // The strip background is the primary color with its HSV brightness cut to 80 percent
        // while hue and saturation are kept, so a brightness of 0.9 becomes 0.72.
        int primaryColor = getActivity().getResources().getColor(
                R.color.primary_color);
        float[] hsv = new float[3];
        Color.colorToHSV(primaryColor, hsv);
        hsv[2] = Math.min(1.0f, hsv[2] * 0.8f);
        int shadeColor = Color.HSVToColor(hsv);
        tabStrip.setBackgroundColor(shadeColor);
        tabStrip.setTabIndicatorColor(Color.WHITE);
        tabStrip.setDrawFullUnderline(true);

        pager.setAdapter(new SettingsPagerAdapter(this));

        // The jump happens only when the adapter holds the favourites page. Position 1 is then
        // that page, since the list is built as 0 followed by 1.
        if (uri != null) {
            String targetParam = uri.getQueryParameter("settingsPage");
            if ("fav".equals(targetParam) && ((SettingsPagerAdapter) pager.getAdapter()).pageTypes.contains(
                    1)) {
                pager.setCurrentItem(1);
            }
        }

        return v;
    }

    @Override
    public Dialog createDialog(int id, Bundle args) {
        if (id == 26) {
            return new ReminderSettingsDialog(getActivity());
        }
        return super.createDialog(id, args);
    }

    private final class SettingsPagerAdapter extends PagerAdapter {

        final SettingsFragment fragment;
        /**
         * Holds the ordered page types shown by the pager. Each pager position indexes into this
         * list, which this class does not change after the constructor.
         */
        ArrayList<Integer> pageTypes;

        public SettingsPagerAdapter(SettingsFragment fragment) {
            this.fragment = fragment;
            pageTypes = new ArrayList<Integer>();
            // The fragment must already be attached to an EgcfFragmentActivity, because the
            // adapter is built from createContentView and the cast would fail for any other
            // activity.
            if (!((EgcfFragmentActivity) fragment.getActivity())
                    .isTabOpen(TabController.FeedType.HTML_FAVORITES)) {
                pageTypes.add(0);
            } else {
                pageTypes.addAll(Arrays.asList(SettingsFragment.pageTypes));
            }
        }

        private String titleForPage(int type) {
            final int resId;
            switch (type) {
                case 0 :
                    // die globalen Settings
                    resId = R.string.settings_page_common;
                    break;
                case 1 :
                    // die Favoriten
                    resId = R.string.favorites_text;
                    break;
                default :
                    resId = -1;
                    break;
            }
            // Unknown types get resId -1 and so an empty title instead of a resource lookup.
            return resId > 0
                    ? EyeGuideCFApp.getInstance().getString(resId)
                    : "";
        }

        private View createPage(final int type) {
            SettingsPage page = null;
            ViewGroup viewGroup = null;
            switch (type) {
                case 0 : {
                    // die globalen Settings
                    CommonSettingsView v = new CommonSettingsView(
                            fragment.getActivity());
                    viewGroup = v;
                    page = v;
                    break;
                }
                case 1 : {
                    // die Favoriten
                    FavouritesSettingsView v = new FavouritesSettingsView(
                            fragment.getActivity());
                    viewGroup = v;
                    page = v;
                    break;
                }
            }
            // An unknown type leaves viewGroup null and throws here, before setListener would be
            // called on a null page.
            if (viewGroup == null) {
                throw new RuntimeException("Undefined settings page class "
                        + Integer.toString(type));
            }
            page.setListener(fragment);
            return viewGroup;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Builds a new page view on each call. The view itself serves as the item key, which
            // is why isViewFromObject compares with equals and destroyItem casts the key back to
            // View.
            final View view =
                    createPage(pageTypes.get(position));
            container.addView(view);
            FontUtils.applyFont(view);
            return view;
        }

        @Override
        public int getCount() {
            return pageTypes.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titleForPage(pageTypes.get(position));
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

    }

    @Override
    public void onTabSelected(View page, int tabIndex) {
        if (tabIndex == 1) {
            showScreen(26);
        }
    }
}
