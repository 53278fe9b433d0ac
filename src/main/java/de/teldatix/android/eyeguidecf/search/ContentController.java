/*
 * Shows a theme as two sections: its sub-themes, then its products. The first section comes from
 * the theme's children, or from a text search across themes when useCustomAlphaFilter is on and a
 * text is given. The second comes from the user filter when it can supply products, and otherwise
 * from the products linked to the theme. onGroupLoaded sets useCustomAlphaFilter as groups arrive,
 * and both supportsAlphaFilter and the next createRequest read it.
 */
package de.teldatix.android.eyeguidecf.search;

import android.net.Uri;
import android.text.TextUtils;

import de.teldatix.android.eyeguidecf.AppSettings;
import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.adapter.sort.ItemListener;
import de.teldatix.android.eyeguidecf.adapter.sort.SearchGroup;
import de.teldatix.android.eyeguidecf.adapter.sort.SectionedSortAdapter;
import de.teldatix.android.eyeguidecf.core.data.model.base.Item;
import de.teldatix.android.eyeguidecf.core.data.model.base.ItemFactory;
import de.teldatix.android.eyeguidecf.core.data.model.content.ContentLoader;
import de.teldatix.android.eyeguidecf.core.data.model.content.ContentNode;
import de.teldatix.android.eyeguidecf.core.list.filter.Choice;
import de.teldatix.android.eyeguidecf.core.list.sort.SortOrder;
import de.teldatix.android.eyeguidecf.model.db.entity.product.Product;
import de.teldatix.android.eyeguidecf.model.db.entity.product.RoomItem;
import de.teldatix.android.eyeguidecf.util.UriFactory;

import java.util.List;

/**
 * A theme's products: its sub-themes, then the products of the theme (or of the user filter).
 * When the theme holds no products itself, the search field searches across its themes.
 */
public class ContentController extends CategoryFragmentBase implements ItemListener {

    public ContentController(ContentNode category, Uri uri, ViewHost host) {
        super(category, uri, host);
    }

    @Override
    protected SectionedSortAdapter createRequest(Choice filter, SortOrder order, String alphaFilter) throws Exception {
        ContentLoader themes;
        // Example: with the flag off, or an empty text, the section holds the category's own
        // children; with the flag on and text "ab", themes matching "ab" within the category's
        // filter are loaded instead.
        if (!useCustomAlphaFilter || TextUtils.isEmpty(alphaFilter)) {
            themes = new ContentLoader(category.getId(), Product.class);
        } else {
            themes = new ContentLoader(Product.class, alphaFilter, ContentLoader.createFilter(category));
        }
        SectionedSortAdapter list = new SectionedSortAdapter(true);
        // The sub-themes follow the app-wide AppSettings.sortOrder, not the order passed in.
        list.addSection(themes, AppSettings.sortOrder, false, this);
        // The filter is used only when it is non-empty and yields a Product factory; otherwise the
        // products linked to this theme are loaded.
        if (!Choice.isNullOrEmpty(filter) && filter.getFactory(Product.class) != null) {
            list.addSection(filter.getFactory(Product.class), order, true, this);
        } else {
            list.addSection(new RoomItem(category.getId()), order, true, this);
        }
        return list;
    }

    @Override
    protected Choice createDefaultFilter() {
        // Without a default filter, the first load always takes the linked products branch.
        return null;
    }

    @Override
    public Class getItemClass() {
        return Product.class;
    }

    @Override
    public boolean supportsAlphaFilter() {
        return useCustomAlphaFilter;
    }

    @Override
    public int getDefaultPosition() {
        return -1;
    }

    @Override
    public Uri getItemUri(Item item) {
        if (item instanceof Product) {
            // Products open through a list URI, sub-themes through a section URI with their title,
            // and anything else gets null.
            return UriFactory.listUri(item.getId());
        } else if (item instanceof ContentNode) {
            ContentNode node = (ContentNode) item;
            return UriFactory.sectionUri(node.getId(), node.getDisplayTitle());
        }
        return null;
    }

    @Override
    public void onGroupLoaded(ItemFactory source, List<Item> items) {
        // As in the mixed theme list: the sub-themes set the all-themes search from the config,
        // and any other non-empty group turns it off.
        if (source instanceof ContentLoader) {
            // The config key defaults to true when it is absent.
            useCustomAlphaFilter = EyeGuideCFApp.getInstance().getMainConfig().getBoolean("searchInAllThemes", true);
        } else if (!items.isEmpty()) {
            // An empty group leaves the flag as it is; if the sub-themes group loads after a
            // non-empty product group, the config value applies again, so the result depends on
            // which group loads last.
            useCustomAlphaFilter = false;
        }
    }

    @Override
    public void onSorted(List<Item> items) {
    }

    @Override
    public void onGroupsUpdated(List<SearchGroup> groups) {
    }
}
