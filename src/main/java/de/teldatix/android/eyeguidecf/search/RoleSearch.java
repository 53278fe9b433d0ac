/*
 * Lists persons from PersonProvider for a type and a role string read from the launch Uri, in one
 * section sorted by the chosen mode. Selecting a person resolves to a mail Uri built from its id.
 * Analytics list-view tracking on resume comes from SortedSearch, and filters, query and alpha
 * filtering are unused.
 */
package de.teldatix.android.eyeguidecf.search;

import android.net.Uri;
import android.text.TextUtils;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.core.data.model.base.Item;
import de.teldatix.android.eyeguidecf.data.loader.entity.person.Person;
import de.teldatix.android.eyeguidecf.core.data.model.person.PersonProvider;
import de.teldatix.android.eyeguidecf.adapter.sort.SectionedSortAdapter;
import de.teldatix.android.eyeguidecf.core.list.filter.Choice;
import de.teldatix.android.eyeguidecf.core.list.sort.SortOrder;
import de.teldatix.android.eyeguidecf.ewes.R;
import de.teldatix.android.eyeguidecf.util.UriFactory;

import org.json.JSONObject;

final class RoleSearch extends SortedSearch {

    /**
     * Both are read once in the constructor and passed unchanged to PersonProvider on every
     * request; either may be null when the Uri lacks the parameter.
     */
    protected String type;
    protected String roles;

    @SuppressWarnings("unchecked")
    @Override
    protected SectionedSortAdapter createRequest(Choice filterConfig, SortOrder sortMode, String alphaFilter) throws Exception {
        SectionedSortAdapter adapter = new SectionedSortAdapter(false);
        // A new provider and a single-section adapter are built per request.
        PersonProvider provider = new PersonProvider(type, roles);
        adapter.addSection(provider, sortMode, true);
        return adapter;
    }

    @Override
    public String getHint() {
        return EyeGuideCFApp.getInstance().getString(R.string.search_text);
    }

    @Override
    public Uri getItemUri(Item item) {
        if (item instanceof Person) {
            // The mail Uri uses the item's id, not its key.
            return UriFactory.mailUri(item.getId());
        }
        return null;
    }

    @Override
    public String getQuery() {
        return "";
    }

    @Override
    protected void saveExtras(JSONObject extraState) {
    }

    @Override
    protected void loadExtras(JSONObject extraState) {
    }

    @Override
    public String getSubtitle() {
        return "";
    }

    @Override
    public int getDefaultPosition() {
        return -1;
    }

    @Override
    protected Choice createDefaultFilter() {
        return null;
    }

    @Override
    public Class getItemClass() {
        return Person.class;
    }

    @Override
    protected boolean isAlphaSupported() {
        return false;
    }

    @Override
    public String getSortLabel() {
        return "";
    }

    @Override
    public boolean supportsAlphaFilter() {
        return false;
    }

    public RoleSearch(Uri uri, ViewHost viewHost) {
        super(uri, viewHost);
        type = uri.getQueryParameter("type");
        roles = uri.getQueryParameter("roles");
        // The roles parameter takes precedence; role is read only when roles is absent or empty.
        if(TextUtils.isEmpty(roles)) {
        	roles = uri.getQueryParameter("role");
        }
        if(!TextUtils.isEmpty(roles)) {
        	// Commas are removed, not replaced, so roles=A,B reaches PersonProvider as "AB".
        	roles = roles.replaceAll(",", "");
        }
    }
}
