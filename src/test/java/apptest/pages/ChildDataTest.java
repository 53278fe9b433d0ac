package apptest.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.database.sqlite.SQLiteConstraintException;

import apptest.AppHarness;

import de.teldatix.android.eyeguidecf.children.Child;
import de.teldatix.android.eyeguidecf.children.ChildQuery;
import de.teldatix.android.eyeguidecf.core.data.model.base.ContentKind;
import de.teldatix.android.eyeguidecf.db.ChildManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The children database (CHILD_DB.KINDER) through ChildManager: a child saved and changed. */
@RunWith(RobolectricTestRunner.class)
public class ChildDataTest {

  private static Child child(String name, Child.Gender gender, long birthday) {
    Child child = new Child();
    child.generateId();
    child.setName(name);
    child.setGender(gender.name());
    child.setBirthday(birthday);
    return child;
  }

  /** The children in the database, as "name gender birthday picture". */
  private static List<String> stored() {
    ChildManager.clearAll();
    List<String> rows = new ArrayList<>();
    for (Object item : new ChildQuery().loadAll(ContentKind.LIST)) {
      Child c = (Child) item;
      rows.add(c.getName() + " " + c.getGender() + " " + c.getBirthday() + " " + c.getPicture());
    }
    return rows;
  }

  @Test
  public void aChildSavedAndChanged() {
    AppHarness.start(null);
    Child anna = child("Anna", Child.Gender.FEMALE, 1000L);
    Child ben = child("Ben", Child.Gender.MALE, 2000L);

    // saved: a new row; a change of a child never saved writes none
    ChildManager.createChild(anna);
    ChildManager.updateChild(ben);
    assertEquals(List.of("Anna FEMALE 1000 "), stored());
    assertNull(ChildManager.loadChild(ben.getId()));
    ChildManager.createChild(ben);

    // changed: every field of that child, the other one stays
    anna.setName("Anna Maria");
    anna.setGender(Child.Gender.UNKNOWN.name());
    anna.setBirthday(3000L);
    anna.setPicture("cGhvdG8=");
    ChildManager.updateChild(anna);
    assertEquals(List.of("Anna Maria UNKNOWN 3000 cGhvdG8=", "Ben MALE 2000 "), stored());
    assertEquals("Anna Maria", ChildManager.loadChild(anna.getId()).getName());

    // saving a child that is there already is refused
    try {
      ChildManager.createChild(anna);
      fail("saved twice");
    } catch (SQLiteConstraintException expected) {
      assertEquals(2, stored().size());
    }

    ChildManager.deleteChild(anna);
    assertEquals(List.of("Ben MALE 2000 "), stored());
  }
}
