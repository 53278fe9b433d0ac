/*
 * Lists children from a ChildQuery and adds a toolbar action for adding a child. updateMenu
 * inserts that action once, and getMenuUri maps its id to the default URI. Tapping a child opens
 * its guide URI. Sorting follows the order passed in, and no alpha index, filter or saved extras
 * are used.
 */
package de.teldatix.android.eyeguidecf.search;

import android.net.Uri;
import android.os.Build;
import android.view.Menu;
import android.view.MenuItem;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.core.data.model.base.Item;
import de.teldatix.android.eyeguidecf.children.Child;
import de.teldatix.android.eyeguidecf.children.ChildQuery;
import de.teldatix.android.eyeguidecf.adapter.sort.SectionedSortAdapter;
import de.teldatix.android.eyeguidecf.core.list.filter.Choice;
import de.teldatix.android.eyeguidecf.core.list.sort.SortOrder;
import de.teldatix.android.eyeguidecf.ewes.R;
import de.teldatix.android.eyeguidecf.util.UriFactory;

import org.json.JSONObject;

public class MenuAddChildRoute extends BaseListController {

	public MenuAddChildRoute(Uri uri, ViewHost host) {
		super(uri, host);
	}

	@Override
	protected boolean isAlphaSupported() {
		return false;
	}

	@Override
	protected void saveExtras(JSONObject data) {

	}

	@Override
	public Class getItemClass() {
		return Child.class;
	}

	@Override
	public void updateMenu(Menu menu) {
		super.updateMenu(menu);

		// Returns early when the action is already present, so repeated updateMenu calls don't add
		// duplicate entries.
		if (menu.findItem(R.id.custom_menu_add_child) != null) {
			return;
		}

		MenuItem mtp = menu
				.add(0, R.id.custom_menu_add_child, 0, R.string.add_child);
		// setShowAsAction exists only from Honeycomb on, so older platforms skip this call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			mtp.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}

		mtp.setIcon(R.drawable.navbarplus);
		mtp.setVisible(true);
	}

	@Override
	public String getHint() {
		return EyeGuideCFApp.getInstance().getString(R.string.search_text);
	}

	@Override
	public String getQuery() {
		return "";
	}

	@Override
	protected void loadExtras(JSONObject data) {

	}

	@Override
	public boolean supportsAlphaFilter() {
		return false;
	}

	@Override
	protected Choice createDefaultFilter() {
		return null;
	}

	@Override
	protected SectionedSortAdapter createRequest(Choice chosen,
			SortOrder sortOrder, String query) throws Exception {
		SectionedSortAdapter daily = new SectionedSortAdapter(false);

		daily.addSection(new ChildQuery(), sortOrder, true);

		return daily;
	}

	@Override
	public int getDefaultPosition() {
		return -1;
	}

	@Override
	public String getSubtitle() {
		return "";
	}

	@Override
	public String getSortLabel() {
		return "";
	}

	@Override
	public Uri getMenuUri(int itemId) {
		// Only the add-child action maps to a URI; any other id gives null.
		if (itemId == R.id.custom_menu_add_child) {
			return UriFactory.defaultUri();
		}
		return null;
	}

	@Override
	public Uri getItemUri(Item item) {
		// Opens the guide for the child's id; any other item type yields null.
		if (item instanceof Child) {
			final Child child = (Child) item;
			return UriFactory.guideUri(child.getId());
		}
		return null;
	}
}
