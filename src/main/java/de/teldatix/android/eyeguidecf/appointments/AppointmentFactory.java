/*
 * Builds appointments from talks and children: createFromKey reads a key of the form
 * childId|talkId, loads both and wraps them, and loadAll pairs every talk with every child. Both
 * paths ask the two loaders for ContentKind.DETAIL whatever kind is passed in.
 */
package de.teldatix.android.eyeguidecf.appointments;

import de.teldatix.android.eyeguidecf.core.data.model.base.ContentKind;
import de.teldatix.android.eyeguidecf.core.data.model.base.Item;
import de.teldatix.android.eyeguidecf.core.data.model.base.ItemFactory;
import de.teldatix.android.eyeguidecf.children.Child;
import de.teldatix.android.eyeguidecf.children.ChildQuery;
import de.teldatix.android.eyeguidecf.data.db.content.talks.ItemLoader;
import de.teldatix.android.eyeguidecf.data.db.content.talks.Talk;

import java.util.ArrayList;
import java.util.List;

public class AppointmentFactory implements ItemFactory {

  @Override
  public Item createFromKey(ContentKind k, String key) {
    // The pipe sits in a character class because split takes a regex; trailing empty parts are
    // dropped, so "abc|" yields one part and the method returns null.
    String[] parts = key.split("[|]");

    if (parts.length != 2) {
      return null;
    }

    String detailId = parts[0];
    String dateStr = parts[1];
    ChildQuery detailLoader = new ChildQuery();
    Child d = (Child) detailLoader.createFromKey(ContentKind.DETAIL, detailId);
    ItemLoader appointmentLoader = new ItemLoader();
    Talk tmp = (Talk) appointmentLoader.createFromKey(ContentKind.DETAIL, dateStr);

    // Null if either the child or the talk cannot be loaded.
    if ((d != null) && (tmp != null)) {
      return new Appointment(tmp, d);
    }

    return null;
  }

  @Override
  public ArrayList<Item> loadAll(ContentKind k) {
    ItemLoader appointmentLoader = new ItemLoader();
    ChildQuery detailLoader = new ChildQuery();
    ArrayList allEvents = appointmentLoader.loadAll(ContentKind.DETAIL);
    List allDetails = detailLoader.loadAll(ContentKind.DETAIL);
    ArrayList<Item> items = new ArrayList<Item>();

    // A cross product grouped by child: 2 children and 5 talks give 10 appointments, the first 5
    // for the first child; no children gives an empty list.
    for (Child d : (List<Child>) allDetails) {
      items.addAll(buildForDetail(allEvents, d));
    }

    return items;
  }

  private List<Appointment> buildForDetail(List<Talk> allEvents, Child d) {
    List<Appointment> l = new ArrayList<Appointment>();
    for (Talk tmp : allEvents) {
      l.add(new Appointment(tmp, d));
    }

    return l;
  }

  @Override
  public Class getItemClass() {
    return Appointment.class;
  }

}
