/*
 * Sorts the filter dialog's list items into four row kinds and supplies the layout, the view-tag
 * id and the holder object for each kind. getViewTypeFor picks the kind from the item's class.
 * getLayoutRes gives the view to inflate for that kind. createHolder then attaches a holder to
 * that view, or reuses one already cached in a view tag.
 */
package de.teldatix.android.eyeguidecf.themefilter;

import android.view.View;

import de.teldatix.android.eyeguidecf.ewes.R;
import de.teldatix.android.eyeguidecf.core.data.model.base.Item;
import de.teldatix.android.eyeguidecf.guide2015.view.listitem.BaseItemFactory;
import de.teldatix.android.eyeguidecf.guide2015.view.listitem.BaseItemView;

final class FilterAdapterDelegate extends BaseItemFactory {

	/**
	 * Returned for items of any other class. No layout or tag id exists for it: both lookups fall
	 * through to -1.
	 */
	private static final int IGNORE = -1;

	private static final int MAIN_THEME = 0;

	private static final int ENTRY = 1;

	private static final int SUBLIST = 2;

	private static final int MATCH = 3;

	@Override
	public int getViewTypeFor(Item content) {
		// A PersonListBuilder whose hasSublist() is true becomes MAIN_THEME (a ThemeInfoRow). One
		// without a sublist becomes SUBLIST (a ThemeSelectRow).
		if (content instanceof PersonListBuilder) {
			PersonListBuilder theme = ((PersonListBuilder) content);
			return theme.hasSublist() ? MAIN_THEME : SUBLIST;
		}
		else if (content instanceof TextInputItem)
			return ENTRY;
		else if (content instanceof Match)
			return MATCH;
		return IGNORE;
	}

	@Override
	protected BaseItemView createHolder(int viewType, View view) {
		// SUBLIST and MATCH share one tag id and one layout. The instanceof checks below therefore
		// decide whether a cached holder fits. For example, a view cached as a ThemeSelectRow and
		// reused for MATCH gets a new ThemeCheckRow, which overwrites the tag.
		final int tagId = tagIdForViewType(viewType);
		Object tag = view.getTag(tagId);
		BaseItemView result = null;
		// IGNORE and unknown types match no case, so the method returns null.
		switch (viewType) {
		case MATCH:
			if (tag != null && tag instanceof ThemeCheckRow)
				result = (ThemeCheckRow) tag;
			else {
				result = new ThemeCheckRow(view);
				view.setTag(tagId, result);
			}
			break;
		case SUBLIST:
			if (tag != null && tag instanceof ThemeSelectRow)
				result = (ThemeSelectRow) tag;
			else {
				result = new ThemeSelectRow(view);
				view.setTag(tagId, result);
			}
			break;
		case ENTRY:
			if (tag != null && tag instanceof TextInputRow)
				result = (TextInputRow) tag;
			else {
				result = new TextInputRow(view);
				view.setTag(tagId, result);
			}
			break;
		case MAIN_THEME:
			if (tag != null && tag instanceof ThemeInfoRow)
				result = (ThemeInfoRow) tag;
			else {
				result = new ThemeInfoRow(view);
				view.setTag(tagId, result);
			}
			break;
		}
		return result;
	}

	@Override
	public int getViewTypeCount() {
		// Must equal the number of non-negative type constants, 0 to 3.
		return 4;
	}

	@Override
	public int getLayoutRes(int viewType) {
		switch (viewType) {
		case MAIN_THEME:
			return R.layout.list_item_theme_info;
		case SUBLIST:
			return R.layout.list_item_theme_check;
		case ENTRY:
			return R.layout.list_item_filter_text_input;
		case MATCH:
			return R.layout.list_item_theme_check;
		}
		return -1;
	}

	public int tagIdForViewType(int viewType) {
		switch (viewType) {
		case MAIN_THEME:
			return R.id.list_item_theme_info_tag_id;
		case SUBLIST:
			return R.id.list_item_theme_check_tag_id;
		case ENTRY:
			return R.id.list_item_edit_text_tag_id;
		case MATCH:
			return R.id.list_item_theme_check_tag_id;
		default:
			return -1;
		}
	}

	/**
	 * Every type reports false here, including MAIN_THEME and MATCH rows.
	 */
	@Override
	public boolean isSelectableType(int viewType) {
		return false;
	}

}
