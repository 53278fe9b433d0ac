/*
 * Serves as the shared base for list controllers tied to one category node. Title, subtitle, sort
 * label and query are read from that node, and each falls back to an empty string when no node is
 * given. The useCustomAlphaFilter flag is written to and restored from a JSON object through
 * saveExtras and loadExtras. That flag decides what isAlphaSupported returns and which kind of
 * search hint getHint builds. Subclasses can also set the flag as results arrive.
 */
package de.teldatix.android.eyeguidecf.search;

import android.net.Uri;

import de.teldatix.android.eyeguidecf.AppSettings;
import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.data.loader.DetailLoaders;
import de.teldatix.android.eyeguidecf.core.data.model.content.ContentNode;
import de.teldatix.android.eyeguidecf.core.list.sort.SortOrder;
import de.teldatix.android.eyeguidecf.ewes.R;
import de.teldatix.android.eyeguidecf.util.AnalyticsTracker;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class CategoryFragmentBase extends BaseListController {

    protected boolean useCustomAlphaFilter;
    protected final ContentNode category;
    protected final String[] subCategoryIds;

    public CategoryFragmentBase(ContentNode category,
            Uri uri, ViewHost host) {
        // This shorter constructor passes no subcategory ids and uses the app-wide sort order.
        this(category, null, uri, host, AppSettings.sortOrder);
    }

    public CategoryFragmentBase(
            ContentNode category,
            String[] subCategoryIds,
            Uri baseUri, ViewHost host, SortOrder fixedOrder) {
        super(baseUri, host, fixedOrder);
        this.category = category;
        this.subCategoryIds = subCategoryIds;
    }

    @Override
    public String getHint() {
        // Without the custom alpha filter, the generic search text is returned and no category
        // lookup takes place.
        if(!useCustomAlphaFilter)
            return EyeGuideCFApp.getInstance().getString(R.string.search_text);
        final Map<String, String> hints = EyeGuideCFApp.getInstance()
                .getUiCustomConfig().getStringMap("searchPlaceholder");
        String hint = null;
        // A config entry is looked up by the parent id when the node has a parent, and by its own
        // id otherwise. A config hit takes priority over the URI's searchPlaceholder query
        // parameter.
        if(hints != null && category != null)
            hint = hints.get(category.hasParent() ?
                    category.getParentId() : category.getId());
        if(hint == null)
            hint = baseUri.getQueryParameter("searchPlaceholder");
        if(hint != null) return hint;
        // The local variable shadows the field. When the node has a parent other than itself, that
        // parent is loaded and its name goes into the formatted hint. A node whose parent id
        // equals its own id uses its own name.
        final ContentNode category = this.category != null && this
                .category.hasParent()
                && !this.category.getParentId().equals(
                        this.category.getId()) ? DetailLoaders
                .loadVehicle(this.category.getParentId())
                : this.category;
        if(category != null)
            return String.format(
                    EyeGuideCFApp.getInstance().getString(
                            R.string.search_custom_category_hint),
                    category.getName());
        // This is reached when there is no category, or when loadVehicle returned null for the
        // parent.
        return EyeGuideCFApp.getInstance().getString(R.string.search_all_categories_hint);
    }

    @Override
    public String getTitle() {
        return category != null ? category.getTitle() : "";
    }

    @Override
    public String getSortLabel() {
        return category != null ? category.getInfo() : "";
    }

    @Override
    public String getSubtitle() {
        return category != null ? category.getSubtitle() : "";
    }

    @Override
    public void onResume() {
        if(category != null)
            AnalyticsTracker.getInstance().trackThemeView(
                    category.getId(), category.getName());
    }

    @Override
    protected void loadExtras(JSONObject json) {
        useCustomAlphaFilter = json.optBoolean(
                "useCustomAlphaFilter", false);
    }

    @Override
    protected boolean isAlphaSupported() {
        return useCustomAlphaFilter;
    }

    @Override
    protected void saveExtras(JSONObject json) throws JSONException {
        json.put("useCustomAlphaFilter", useCustomAlphaFilter);
    }

    @Override
    public String getQuery() {
        return category != null ? category.getQuery() : "";
    }

    public ContentNode getCategory() {
        return category;
    }
}
