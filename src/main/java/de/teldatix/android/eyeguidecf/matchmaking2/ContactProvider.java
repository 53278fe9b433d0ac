/*
 * Serves matchmaking profiles through the ItemFactory interface. Listing returns the offers of the
 * user loaded by MatchmakingApi.loadUser, while lookup by id returns a new empty ContactProfile
 * whatever the id.
 */
package de.teldatix.android.eyeguidecf.matchmaking2;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.core.data.model.base.ContentKind;
import de.teldatix.android.eyeguidecf.core.data.model.base.Item;
import de.teldatix.android.eyeguidecf.core.data.model.base.ItemFactory;

import java.util.ArrayList;

public class ContactProvider implements ItemFactory
{
    public ContactProvider()
    {
    }

    @Override
    public Item findItem(ContentKind contentKind, String id)
    {
        ContactProfile contact = new ContactProfile();
        return contact;
    }

    @Override
    public ArrayList<Item> listItems(ContentKind contentKind)
    {
        EyeGuideCFApp application = EyeGuideCFApp.getInstance();
        Contact contact = MatchmakingApi.loadUser(application);
        // The raw cast hands back the offers list object itself, not a copy.
        return (ArrayList)contact.offers;
    }

    @Override
    public Class getItemClass()
    {
        return ContactProfile.class;
    }
}
