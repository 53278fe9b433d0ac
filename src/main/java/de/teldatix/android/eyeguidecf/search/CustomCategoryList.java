/*
 * Lists talks for one category, or for a fixed set of subcategory ids, with CUSTOM as the only
 * sort mode. createRequest builds a SectionedSortAdapter, and its sections report back through
 * onGroupLoaded. onGroupLoaded sets filterActive, useCustomAlphaFilter and showCalendarMenu from
 * the data that arrived. onSorted stores today's index so that getDefaultPosition can return it.
 * updateMenu and getMenuUri read showCalendarMenu, so the calendar menu entry reflects only the
 * groups loaded so far.
 */
package de.teldatix.android.eyeguidecf.search;

import android.net.Uri;
import android.os.Build;
import android.view.Menu;
import android.view.MenuItem;

import common.util.text.StringUtils;
import de.teldatix.android.eyeguidecf.AppSettings;
import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.core.data.model.base.ContentKind;
import de.teldatix.android.eyeguidecf.core.data.model.base.Item;
import de.teldatix.android.eyeguidecf.core.data.model.base.ItemFactory;
import de.teldatix.android.eyeguidecf.core.data.model.content.ContentLoader;
import de.teldatix.android.eyeguidecf.core.data.model.content.ContentNode;
import de.teldatix.android.eyeguidecf.core.data.model.talk.ExaminationGroup;
import de.teldatix.android.eyeguidecf.core.data.model.talk.ExaminationItem;
import de.teldatix.android.eyeguidecf.data.db.content.talks.Talk;
import de.teldatix.android.eyeguidecf.adapter.sort.ItemListener;
import de.teldatix.android.eyeguidecf.adapter.sort.SearchGroup;
import de.teldatix.android.eyeguidecf.adapter.sort.SectionedSortAdapter;
import de.teldatix.android.eyeguidecf.core.list.filter.Choice;
import de.teldatix.android.eyeguidecf.core.list.sort.CustomCategoryOption;
import de.teldatix.android.eyeguidecf.core.list.sort.SortOrder;
import de.teldatix.android.eyeguidecf.holder.ResetHolder;
import de.teldatix.android.eyeguidecf.ewes.R;
import de.teldatix.android.eyeguidecf.util.UriFactory;

import java.util.Arrays;
import java.util.List;

class CustomCategoryList extends CategoryFragmentBase implements ItemListener {

    /**
     * This is set only in onGroupLoaded and is what supportsAlphaFilter reports.
     */
    private boolean filterActive = false;
    private final CustomCategoryOption filterState = new CustomCategoryOption(false);
    /**
     * Starts at -1. onSorted replaces the value, and getDefaultPosition hands it out only while
     * isTaken is false.
     */
    private final ResetHolder<Integer> resultCount = new ResetHolder<Integer>(-1);
    boolean expandable;
    boolean showCalendarMenu;

    public CustomCategoryList(ContentNode category, String[] subCategoryIds,
            Uri uri, ViewHost host) {
        super(category, subCategoryIds, uri, host, SortOrder.CUSTOM);
        // Read from the URI's expandable query parameter, defaulting to false. The calendar check
        // in onGroupLoaded runs only when this is true.
        expandable = uri.getBooleanQueryParameter("expandable", false);
        showCalendarMenu = false;
    }

    @Override
    public int getDefaultPosition() {
        // Once the value has been taken, later calls return -1.
        if(!resultCount.isTaken()) return resultCount.take();
        return -1;
    }

    @Override
    protected Choice createDefaultFilter() {
        // With no category, no default filter is created at all.
        if(category == null) return null;
        Choice category = new Choice();
        category.setCategoryId(this.category.getId());
        // A list id of "-1" skips the list lookup, so only the category id is set on the filter.
        if(!"-1".equals(this.category.getListId()))
        {
            final ContentNode node = new ContentLoader().load(ContentKind.LIST,
                    this.category.getListId());
            if(node != null) {
                // The loaded list's external id is preferred, and its own id is used when the
                // external id is empty. A null node leaves the list id unset.
                if(StringUtils.isEmpty(node.getExternalId()))
                    category.setListId(node.getId());
                else category.setListId(node.getExternalId());
            }
        }
        return category;
    }

    @Override
    protected SectionedSortAdapter createRequest(Choice userFilter, SortOrder sortOrder,
            String regex) throws Exception {
        final ContentLoader search;

        // Explicit subcategory ids win. Otherwise a non-empty regex combined with the custom alpha
        // filter searches talks within the category's scope. Otherwise all talks of the category
        // id are loaded. The last two branches read the category, so a category is required
        // whenever no subcategory ids are given.
        if(subCategoryIds != null)
            search = new ContentLoader(Arrays.asList(subCategoryIds));
        else if(useCustomAlphaFilter && !StringUtils.isEmpty(regex))
            search = new ContentLoader(Talk.class, regex, ContentLoader.scopeOf(category));
        else search = new ContentLoader(category.getId(), Talk.class);

        SectionedSortAdapter sorter = new SectionedSortAdapter(true);
        // This first section is sorted by AppSettings.sortOrder and reports to this object as its
        // listener.
        sorter.addSection(search, AppSettings.sortOrder,
                    false, this);

        // The second section is the user's filter if it has terms, otherwise an ExaminationItem
        // for the category. Both share filterState. With neither a filter nor a category, only the
        // talk section exists.
        if(!Choice.isNullOrEmpty(userFilter))
            sorter.addSection(
                    userFilter.getFactory(Talk.class),
                    SortOrder.CUSTOM, 0, this, filterState);
        else if(category != null)
            sorter.addSection(
                    new ExaminationItem(category.getId()),
                    SortOrder.CUSTOM, 0, this, filterState);
        return sorter;
    }

    @Override
    public SortOrder[] getSortModes() {
        return new SortOrder[] {SortOrder.CUSTOM};
    }

    @Override
    public Class getItemClass() {
        return Talk.class;
    }

    @Override
    public Uri getItemUri(Item item) {
        if(item instanceof Talk) {
            final Talk talk = (Talk)item;
            // A talk with flag 2 set gets no URI, so it cannot be opened.
            if(talk.hasFlag(2)) return null;
            return UriFactory.atStandUri(item.getKey());
        }
        if(item instanceof ContentNode) {
            final ContentNode section = (ContentNode)item;
            return UriFactory.categoryUri(section.getKey(),
                section.getName());
        }
        return null;
    }

    @Override
    public boolean supportsAlphaFilter() {
        return filterActive;
    }

    @Override
    public void onGroupLoaded(ItemFactory provider, List<Item> data) {
        // Example: with filterEnabled true, an ExaminationItem group of 12 items turns
        // filterActive on, while a group of 9 leaves it off. For an ExaminationGroup,
        // filterEnabled alone decides. In both cases the custom alpha filter is switched off. An
        // empty ExaminationItem group goes to the else branch instead.
        boolean filterExamGroup =
            provider instanceof ExaminationItem && !data.isEmpty();
        boolean filterMainGroup =
            provider instanceof ExaminationGroup;
        if(filterExamGroup || filterMainGroup) {
            filterActive = EyeGuideCFApp.getInstance().getMainConfig()
                    .getBoolean("filterEnabled", false)
                    && (!(provider instanceof ExaminationItem) || data.size() >= 10);
            useCustomAlphaFilter = false;
        } else {
            filterActive = false;
            // An empty ExaminationItem group turns the custom alpha filter on only when there are
            // no subcategory ids and searchInAllThemes allows it (default true). Every other
            // provider turns it off.
            useCustomAlphaFilter = subCategoryIds == null
                    && provider instanceof ExaminationItem
                    && data.isEmpty() && EyeGuideCFApp.getInstance()
                    .getMainConfig().getBoolean("searchInAllThemes", true);
        }

        // The loop resets the flag before each item and stops at the first item that fails, so
        // non-ContentNode items also clear it. Empty ContentLoader data leaves the flag as it was.
        // A non-empty group from any other provider clears it.
        if (expandable) {
            if (provider instanceof ContentLoader) {
                // the calendar entry stays on only while every entry is a dated, visible category
                for (Item it : data) {
                    showCalendarMenu = false;
                    if (it instanceof ContentNode) {
                        ContentNode node = (ContentNode) it;
                        showCalendarMenu = node.isDated() && !(node.isHidden() || node.isLinked());
                    }
                    if (!showCalendarMenu) break;
                }
            } else if (!data.isEmpty()) {
                showCalendarMenu = false;
            }
        }
    }

    @Override
    public void onGroupsUpdated(List<SearchGroup> groups) {
    }

    @Override
    public void onSorted(List<Item> data) {
        // The position that DateRoute.indexOfToday returns for the sorted data becomes the next
        // default position.
        final int position = DateRoute.indexOfToday(data);
        resultCount.setValue(position);
    }

    @Override
    public Uri getMenuUri(final int id) {
        // The calendar URI is returned only while the entry is enabled; every other id is handled
        // by the base class.
        if (showCalendarMenu && (id == R.id.custom_menu_show_calendar)
                ) {
            return UriFactory.calendarUri(category.getKey());
        }
        return super.getMenuUri(id);
    }

    @Override
    public void updateMenu(final Menu menu) {
        super.updateMenu(menu);
        if (!showCalendarMenu
                ) return;
        // Skipping an entry that already exists stops repeated updateMenu calls from adding
        // duplicates.
        if (menu.findItem(R.id.custom_menu_show_calendar) != null)
            return;
        final MenuItem item = menu.add(0, R.id.custom_menu_show_calendar,
                0, R.string.calendar_text);
        // setShowAsAction is only available from API level 11, which is why the version is
        // checked.
        if (Build.VERSION.SDK_INT >= 11)
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        item.setIcon(R.drawable.navbarchart);
        // Here the value is always true, because the method has already returned when
        // showCalendarMenu is false.
        item.setVisible(showCalendarMenu);
    }

}
