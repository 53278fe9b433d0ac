/*
 * Supplies contact items for a content kind by ignoring the kind and entry. findItem builds a new
 * ContactProfile each time, and getItemClass reports ContactProfile. listItems returns the
 * searches list of the user stored through MatchmakingApi.loadUser, so a user must have been saved
 * first.
 */
package de.teldatix.android.eyeguidecf.matchmaking2;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.core.data.model.base.ContentKind;
import de.teldatix.android.eyeguidecf.core.data.model.base.Item;
import de.teldatix.android.eyeguidecf.core.data.model.base.ItemFactory;

import java.util.ArrayList;

public class ContactItemFactory implements ItemFactory {
    @Override
    public Item findItem(ContentKind kind, String entry) {
        return new ContactProfile();
    }

    @Override
    public ArrayList<Item> listItems(ContentKind id) {
        Contact user = MatchmakingApi.loadUser(EyeGuideCFApp.getInstance());
        return (ArrayList) user.searches;
    }

    @Override
    public Class getItemClass() {
        return ContactProfile.class;
    }
}
