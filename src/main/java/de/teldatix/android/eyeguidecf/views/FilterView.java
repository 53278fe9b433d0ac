/*
 * Filter panel that inflates a layout with three checkboxes and a sectioned list of theme
 * checkboxes, and reports the combined selection as a Choice. The three checkbox listener classes
 * write withPhoto, confirmedOnly and grouped straight into this view's fields. Theme rows go
 * through ThemeCheckHolder and ThemeCheckListener, which maintain selectedThemes. Every change
 * ends in notifyFilterChanged, which builds a fresh Choice from that shared state and hands it to
 * the registered listener. reset clears all of it and rebuilds the list.
 */
package de.teldatix.android.eyeguidecf.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;

import de.teldatix.android.eyeguidecf.AppSettings;
import de.teldatix.android.eyeguidecf.adapter.SectionedAdapter;
import de.teldatix.android.eyeguidecf.core.list.filter.Choice;
import de.teldatix.android.eyeguidecf.core.list.sort.SortOrder;
import de.teldatix.android.eyeguidecf.adapter.sort.ItemListener;
import de.teldatix.android.eyeguidecf.adapter.sort.SearchGroup;
import de.teldatix.android.eyeguidecf.adapter.sort.SectionProvider;
import de.teldatix.android.eyeguidecf.adapter.sort.SectionedSortAdapter;
import de.teldatix.android.eyeguidecf.core.data.model.base.ContentKind;
import de.teldatix.android.eyeguidecf.core.data.model.base.Item;
import de.teldatix.android.eyeguidecf.core.data.model.base.ItemFactory;
import de.teldatix.android.eyeguidecf.core.data.model.base.Separator;
import de.teldatix.android.eyeguidecf.core.data.model.content.ContentLoader;
import de.teldatix.android.eyeguidecf.core.data.model.content.ContentNode;
import de.teldatix.android.eyeguidecf.ewes.R;
import de.teldatix.android.eyeguidecf.guide2015.view.ViewFinder;
import de.teldatix.android.eyeguidecf.guide2015.view.listitem.BaseItemView;
import de.teldatix.android.eyeguidecf.guide2015.view.listitem.CategorySeparatorHolder;
import de.teldatix.android.eyeguidecf.guide2015.view.listitem.ItemAdapter;

import java.util.HashMap;
import java.util.List;

public class FilterView extends LinearLayout implements ItemListener {

    public interface FilterChangedListener {

        void onFilterChanged(Choice choice, boolean relevantOnly);
    }

    /**
     * May stay null; notifyFilterChanged then does nothing.
     */
    FilterChangedListener listener;
    boolean withPhoto;
    boolean confirmedOnly;
    private CheckBox photoCheck;
    private CheckBox relevantCheck;
    private CheckBox confirmedCheck;
    /**
     * Made visible only while grouped is set, by RelevantCheckListener.
     */
    View overlay;
    boolean grouped;
    private ListView list;

    /**
     * Maps a theme group key to the ids of its checked themes; ThemeCheckListener drops a group
     * once its last id is removed, so no key holds an empty list.
     */
    HashMap<String, List<String>> selectedThemes = new HashMap<String, List<String>>();

    public FilterView(Context context) {
        super(context);
        init(context);
    }

    public void setFilterChangedListener(FilterChangedListener filterChangedListener) {
        this.listener = filterChangedListener;
    }

    private void init(Context context) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this layout makes the inflated children part of this view, so the lookups
        // below find them.
        View view = inflater.inflate(R.layout.component_dialog_matchmaking_filter, this, true);

        list = (ListView) view.findViewById(R.id.list);
        overlay = view.findViewById(R.id.overlay);
        list.setAdapter(buildAdapter());

        photoCheck = (CheckBox) view.findViewById(R.id.photo);
        photoCheck.setOnCheckedChangeListener(new PhotoCheckListener(this));
        relevantCheck = (CheckBox) view.findViewById(R.id.relevant);
        relevantCheck.setOnCheckedChangeListener(new RelevantCheckListener(this));

        confirmedCheck = (CheckBox) view.findViewById(R.id.confirmed);
        confirmedCheck.setOnCheckedChangeListener(new ConfirmedCheckListener(this));
    }

    private SectionedAdapter buildAdapter() {
        SectionedSortAdapter adapter = new SectionedSortAdapter(true);
        // Each configured theme id becomes one section; an id whose loading throws is printed and
        // skipped, and the other sections are still added.
        for (String id : AppSettings.getMatchMakingFilterThemes()) {
            try {
                adapter.addSection(new ContentLoader(id), SortOrder.NONE, 0, this,
                        new TitleProvider());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The sections are rendered through FilterAdapter, so theme rows become ThemeCheckHolder
        // rows.
        return adapter.getResults(new FilterAdapter());
    }

    /**
     * The three ItemListener callbacks are left empty; the adapter is used only for display.
     */
    @Override
    public void onGroupsUpdated(List<SearchGroup> pGroups) {
    }

    @Override
    public void onSorted(List<Item> pItems) {
    }

    @Override
    public void onGroupLoaded(ItemFactory factory, List<Item> pItems) {
    }

    /**
     * Treats all items as equal in comparison and gives every item the title of the list node for
     * its group key as section title, key and label. Items whose group nodes share a title
     * therefore fall into the same section.
     */
    class TitleProvider implements SectionProvider {

        @Override
        public int compare(Item lhs, Item rhs) {
            return 0;
        }

        @Override
        public String sectionTitleOf(List<Item> section, Item item) {

            // Any item that is not a ContentNode makes this cast throw ClassCastException.
            ContentNode node = new ContentLoader().load(ContentKind.LIST, ((ContentNode) item).getGroupKey());
            return node.getTitle();
        }

        @Override
        public String sectionKeyOf(List<Item> section, Item item) {
            ContentNode node = new ContentLoader().load(ContentKind.LIST, ((ContentNode) item).getGroupKey());
            return node.getTitle();
        }

        @Override
        public String sectionLabelOf(List<Item> section, Item item) {
            ContentNode node = new ContentLoader().load(ContentKind.LIST, ((ContentNode) item).getGroupKey());
            return node.getTitle();
        }
    }

    final void notifyFilterChanged() {
        if (listener != null) {

            // A new Choice is built on each call, so it always reflects the current fields rather
            // than an earlier notification.
            Choice choice = new Choice();
            choice.put("withPhoto", withPhoto);
            choice.put("confirmedOnly", confirmedOnly);
            // While grouped is set, theme selections are left out entirely and only the two flags
            // are sent.
            if (!grouped) {
                for (String key : selectedThemes.keySet()) {
                    List<String> values = selectedThemes.get(key);
                    // Each selected group is added under the title of its detail node, with that
                    // group's theme ids.
                    choice.addGroup(
                            new ContentLoader().load(ContentKind.DETAIL, key).getTitle()
                            , values
                            , new ContentLoader().load(ContentKind.DETAIL, key).getTitle()
                    );
                }
            }
            // grouped is passed as the relevantOnly argument.
            listener.onFilterChanged(choice, grouped);
        }
    }

    /**
     * Row holder for one theme checkbox. Checkbox changes go to a ThemeCheckListener that reads
     * the currently bound theme.
     */
    final class ThemeCheckHolder extends BaseItemView implements OnClickListener {

        private final CheckBox check;
        ContentNode theme;

        public ThemeCheckHolder(final View row) {
            super(row, 0);
            check = ViewFinder.findView(row, R.id.list_item_theme_check_box);
            // Stays null until bind receives a ContentNode.
            theme = null;
            row.setOnClickListener(this);
            check.setOnCheckedChangeListener(new ThemeCheckListener(this, FilterView.this));
        }

        @Override
        protected void bindLogo(Item item) {
            // Do nothing
        }

        @Override
        public void bind(Item item) {
            // The theme is assigned before setChecked, so the listener fired by setChecked sees
            // the new theme. Because the checked state then matches selectedThemes, that listener
            // finds nothing to change and sends no notification. Items that are not ContentNode
            // leave the holder unchanged.
            if (item instanceof ContentNode) {
                this.theme = (ContentNode) item;
                check.setText(theme.getTitle());
                if (selectedThemes.containsKey(theme.getGroupKey())) {
                    List<String> selected = selectedThemes.get(theme.getGroupKey());
                    check.setChecked(selected.contains(theme.getId()));
                } else {
                    check.setChecked(false);
                }
            }
        }

        @Override
        public void onClick(View v) {
            // A click anywhere on the row toggles the box, which then runs ThemeCheckListener.
            check.setChecked(!check.isChecked());
        }
    }

    /**
     * Two view types: 0 for theme rows and 1 for Separator items.
     */
    public final class FilterAdapter extends ItemAdapter {

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getViewTypeFor(Item item) {

            if (item instanceof Separator) {
                return 1;
            }
            return 0;
        }

        /**
         * No type is selectable, so clicks are handled only by the row's own listener.
         */
        @Override
        public boolean isSelectableType(int type) {
            return false;
        }

        @Override
        public int getTagId(final int viewTypeCode) {

            switch (viewTypeCode) {

                case 0:
                    return R.id.list_item_theme_check_text;
                case 1:
                    return R.id.list_item_category_separator_tag_id;
                default:
                    return -1;
            }
        }

        @Override
        protected BaseItemView createHolder(final int viewType, final View row) {
            BaseItemView holder = null;
            final int tagId = getTagId(viewType);
            // The holder is cached on the row under a type-specific tag id. A recycled row whose
            // tag is missing or of the other holder class gets a fresh holder; an unknown type
            // yields null.
            final Object tag = row.getTag(tagId);
            switch (viewType) {
                case 1:
                    if (tag == null || !(tag instanceof CategorySeparatorHolder)) {
                        holder = new CategorySeparatorHolder(row);
                        row.setTag(tagId, holder);
                    } else {
                        holder = (CategorySeparatorHolder) tag;
                    }
                    break;
                case 0:
                    if (tag == null || !(tag instanceof ThemeCheckHolder)) {
                        holder = new ThemeCheckHolder(row);
                        row.setTag(tagId, holder);
                    } else {
                        holder = (ThemeCheckHolder) tag;
                    }
                    break;
            }
            return holder;
        }

        @Override
        public int getLayoutRes(int type) {
            switch (type) {

                case 0:
                    return R.layout.list_item_matchmaking;
                case 1:
                    return R.layout.list_item_catergory_separator;
                default:
                    return -1;
            }
        }
    }

    /**
     * Unchecking the three boxes runs their listeners, and each listener notifies for any box that
     * actually changes state.
     */
    public void reset() {
        photoCheck.setChecked(false);
        relevantCheck.setChecked(false);
        confirmedCheck.setChecked(false);
        selectedThemes.clear();
        // A fresh adapter rebinds every row against the now empty selectedThemes, so all theme
        // boxes show unchecked.
        list.setAdapter(buildAdapter());
    }

}
