/*
 * Robolectric tests of the children pages: the form that creates, edits and deletes a child, the
 * list it returns to, and the examinations taken from a child's birthday with their export to the
 * calendar. Most tests store children through saved(), which calls ChildManager.createChild before
 * any page opens. The create test fills the form instead. Results are read from the rows of the
 * shown list, and stored children are read through ChildManager after clearAll.
 */
package apptest.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import apptest.AppHarness;
import apptest.CalendarStandIn;

import de.teldatix.android.eyeguidecf.activities.EgcfFragmentActivity;
import de.teldatix.android.eyeguidecf.appointments.Appointment;
import de.teldatix.android.eyeguidecf.childform.ChildCreateFragment;
import de.teldatix.android.eyeguidecf.childform.ChildListFragment;
import de.teldatix.android.eyeguidecf.childform.MainMenuFragment;
import de.teldatix.android.eyeguidecf.children.Child;
import de.teldatix.android.eyeguidecf.db.ChildManager;
import de.teldatix.android.eyeguidecf.ewes.R;
import de.teldatix.android.eyeguidecf.fragments.WebFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** The children of the family guide: their list and form, and their examinations. */
@RunWith(RobolectricTestRunner.class)
public class ChildrenTest {

  /** Saves a child as the form does and returns it. */
  private static Child saved(String name, Child.Gender gender, long birthday) {
    // The id is generated before the insert, and the tests later pass it to loadChild.
    Child child = new Child();
    child.generateId();
    child.setName(name);
    child.setGender(gender.name());
    child.setBirthday(birthday);
    ChildManager.createChild(child);
    return child;
  }

  @Test
  public void createAChildWithNameGenderBirthdayAndPhoto() {
    // no child yet: the list opens the form for a new one
    EgcfFragmentActivity activity = Ui.fromHome("eyeguidecf://children?title=Kinder");
    assertTrue(Ui.shown(activity) instanceof ChildCreateFragment);
    // back goes through the empty list and the page to home, and the link opens the form again
    AppHarness.back(activity);
    // Going back from the form stops at the list, which shows its empty view, and does not reopen
    // the form.
    assertTrue(Ui.shown(activity) instanceof ChildListFragment);
    assertTrue(activity.findViewById(R.id.view_entity_list_empty).isShown());
    AppHarness.back(activity);
    assertTrue(Ui.shown(activity) instanceof WebFragment);
    AppHarness.back(activity);
    assertTrue(Ui.shown(activity) instanceof MainMenuFragment);
    // Following the link again opens the form at once, because the list is still empty.
    Ui.followFromHome(activity, "eyeguidecf://children?title=Kinder");
    assertTrue(Ui.shown(activity) instanceof ChildCreateFragment);

    ((EditText) activity.findViewById(R.id.name)).setText("Lena");
    activity.findViewById(R.id.gender_female).performClick();
    activity.findViewById(R.id.set_date_of_birth).performClick();
    DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
    // DatePickerDialog counts months from zero, so the month argument 2 appears as 03 in the
    // dd.MM.yyyy text checked next.
    picker.updateDate(2024, 2, 14);
    AppHarness.answer(DialogInterface.BUTTON_POSITIVE);
    assertEquals("14.03.2024", ((TextView) activity.findViewById(R.id.date_of_birth)).getText().toString());

    // the photo comes from the picker of the system
    activity.findViewById(R.id.add_image).performClick();
    // The add-image click starts a chooser for a result, and the test delivers that result itself
    // below.
    Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    Uri photo = Uri.parse("content://media/photo/1");
    ByteArrayOutputStream png = new ByteArrayOutputStream();
    // An 800 by 600 PNG is registered under the content URI, so reading the picked URI through the
    // content resolver returns image bytes.
    Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
    shadowOf(activity.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(png.toByteArray()));
    // RESULT_OK with the photo URI as its data ends the pick. AppHarness.idle runs before the
    // visibility checks.
    shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(photo));
    AppHarness.idle();
    // With a photo set, the image view is shown and the add button is gone.
    assertEquals(View.VISIBLE, activity.findViewById(R.id.image).getVisibility());
    assertEquals(View.GONE, activity.findViewById(R.id.add_image).getVisibility());

    // saved: back in the list
    Ui.menu(activity, R.id.custom_menu_save_child);
    assertTrue(Ui.shown(activity) instanceof ChildListFragment);
    ListView list = Ui.list(activity);
    assertEquals(List.of("Lena"), Ui.rows(list));
    // The adapter item is the stored Child, so its gender, birthday text and non-empty picture can
    // be checked directly.
    Child lena = (Child) list.getAdapter().getItem(0);
    assertEquals(Child.Gender.FEMALE.name(), lena.getGender());
    assertEquals("14.03.2024", lena.getBirthdayText());
    assertTrue(lena.getPicture().length() > 0);
  }

  @Test
  public void editAChild() {
    EgcfFragmentActivity activity = AppHarness.start(null);
    Child tom = saved("Tom", Child.Gender.MALE, 0L);
    saved("Zoe", Child.Gender.FEMALE, 0L);
    AppHarness.open(activity, "eyeguidecf://children?title=Kinder");
    // Opening a child and leaving without saving must leave both rows unchanged.
    Ui.tap(Ui.list(activity), "Tom");
    AppHarness.back(activity);
    assertEquals(List.of("Tom", "Zoe"), Ui.rows(Ui.list(activity)));
    Ui.tap(Ui.list(activity), "Tom");
    assertTrue(Ui.shown(activity) instanceof ChildCreateFragment);
    EditText name = activity.findViewById(R.id.name);
    assertEquals("Tom", name.getText().toString());
    // The form is filled from the stored child, with its name and the male button checked.
    assertTrue(((RadioButton) activity.findViewById(R.id.gender_male)).isChecked());
    name.setText("Tom Paul");
    Ui.menu(activity, R.id.custom_menu_save_child);
    assertEquals(List.of("Tom Paul", "Zoe"), Ui.rows(Ui.list(activity)));
    ChildManager.clearAll();
    // The new name must also be stored, and it is read back by the child's id.
    assertEquals("Tom Paul", ChildManager.loadChild(tom.getId()).getName());
  }

  @Test
  public void deleteAChildAfterTheConfirmation() {
    EgcfFragmentActivity activity = AppHarness.start(null);
    Child tom = saved("Tom", Child.Gender.MALE, 0L);
    saved("Zoe", Child.Gender.FEMALE, 0L);
    AppHarness.open(activity, "eyeguidecf://children?title=Kinder");
    Ui.tap(Ui.list(activity), "Tom");

    // "No" keeps it, "Yes" deletes it
    Ui.menu(activity, R.id.custom_menu_delete_child);
    // The negative answer keeps the form open, and only the positive answer deletes the child and
    // returns to the list.
    AppHarness.answer(DialogInterface.BUTTON_NEGATIVE);
    assertTrue(Ui.shown(activity) instanceof ChildCreateFragment);
    Ui.menu(activity, R.id.custom_menu_delete_child);
    AppHarness.answer(DialogInterface.BUTTON_POSITIVE);
    assertEquals(List.of("Zoe"), Ui.rows(Ui.list(activity)));
    ChildManager.clearAll();
    // The deleted child can no longer be loaded by its id.
    assertNull(ChildManager.loadChild(tom.getId()));
  }

  @Test
  public void examinationsFromTheBirthdayAndTheirExportToTheCalendar() {
    EgcfFragmentActivity activity = AppHarness.start(null);
    Calendar born = Calendar.getInstance();
    born.add(Calendar.DAY_OF_MONTH, -5);
    // The child is five days old. The export below writes only U3, so U1 and U2 already lie in the
    // past.
    saved("Paul", Child.Gender.MALE, born.getTimeInMillis());

    // The examinations page is reached through the family view and then its page link.
    activity.findViewById(R.id.familie_view).performClick();
    AppHarness.idle();
    AppHarness.clickLink(activity, "eyeguidecf://examinations?title=Vorsorge");
    // the examinations U1..U3 counted from the birthday, and not the fair's talks
    ListView list = Ui.list(activity);
    assertEquals(List.of("U1", "U2", "U3"), Ui.rows(list));
    // U3 falls on the birthday plus 28 days at 00:00. born.add moves the same Calendar on by 28
    // days, so with a birthday 5 days back, U3 lies 23 days ahead.
    Appointment u3 = (Appointment) list.getAdapter().getItem(2);
    assertEquals("U3 Paul", u3.getFullTitle());
    born.add(Calendar.DAY_OF_MONTH, 28);
    assertEquals(new SimpleDateFormat("dd.MM.yyyy").format(born.getTime()) + " 00:00",
        new SimpleDateFormat("dd.MM.yyyy HH:mm").format(u3.getDate()));

    // the upcoming ones go into the device's calendar after the question
    Robolectric.setupContentProvider(CalendarStandIn.class, CalendarContract.AUTHORITY);
    // Both calendar permissions are granted in advance, unlike in ChildrenRulesTest, where the
    // first menu call requests them.
    shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR,
        Manifest.permission.WRITE_CALENDAR);
    Ui.menu(activity, R.id.custom_menu_add_reminder);
    AppHarness.answer(DialogInterface.BUTTON_POSITIVE);
    assertEquals(activity.getString(R.string.examinations_added_to_calendar), ShadowToast.getTextOfLatestToast());
    List<String> exported = new ArrayList<>();
    for (ContentValues event : CalendarStandIn.events) {
      assertEquals(CalendarStandIn.CALENDAR_ID, (long) event.getAsLong(CalendarContract.Events.CALENDAR_ID));
      exported.add(event.getAsString(CalendarContract.Events.TITLE));
    }
    assertEquals(List.of("U3 Paul"), exported);
    // The event starts at the examination's own date.
    assertEquals(u3.getDate().getTime(), (long) CalendarStandIn.events.get(0).getAsLong(CalendarContract.Events.DTSTART));

    // its row opens the examination for the child
    Ui.tap(list, "U3");
    // The first two visible texts are the examination's title and its text for the child.
    assertEquals(List.of("U3", "Früherkennungsuntersuchung für Paul"), AppHarness.visibleTexts(activity).subList(0, 2));
  }
}
