package apptest.mm;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.firebase.messaging.RemoteMessage;

import apptest.AppHarness;
import apptest.PageWebView;
import apptest.ServerTest;
import de.teldatix.android.eyeguidecf.activities.BaseDialogActivity;
import de.teldatix.android.eyeguidecf.activities.EgcfFragmentActivity;
import de.teldatix.android.eyeguidecf.core.data.model.base.Item;
import de.teldatix.android.eyeguidecf.ewes.R;
import de.teldatix.android.eyeguidecf.fragments.HandshakeFragment;
import de.teldatix.android.eyeguidecf.gcm.ReceiverService;
import de.teldatix.android.eyeguidecf.matchmaking.PushNotificationManager;
import de.teldatix.android.eyeguidecf.matchmaking2.MatchmakingApi;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import standin.MatchmakingService;

/**
 * Shared steps of the matchmaking tests: the stand-in servers and the app opened on the
 * MATCHMAKING tab, the profile form, the start page's state, lists, dialogs and pushes.
 */
abstract class Mm extends ServerTest {

  MatchmakingService mm;
  EgcfFragmentActivity activity;
  private final Set<MatchmakingService.Push> delivered = new HashSet<>();

  @Before
  public void startApp() throws Exception {
    mm = server.matchmaking;
    openApp();
  }

  /** Starts the app (anew, as after its process ended) and opens the MATCHMAKING tab. */
  void openApp() throws ReflectiveOperationException {
    // MatchmakingApi keeps the user and the list filter in static fields, PushNotificationManager
    // its queue and the ids of the messages shown: they outlive a test's app in Robolectric's
    // class loader
    clear(MatchmakingApi.class, "currentUser");
    clear(MatchmakingApi.class, "criteria");
    clear(PushNotificationManager.class, "instance");
    activity = AppHarness.start(null);
    TabWidget tabs = activity.findViewById(android.R.id.tabs);
    tabs.getChildTabViewAt(4).performClick();
    AppHarness.idle();
    AppHarness.finishPage(activity);
  }

  private static void clear(Class<?> type, String staticField) throws ReflectiveOperationException {
    Field field = type.getDeclaredField(staticField);
    field.setAccessible(true);
    field.set(null, null);
  }

  /** Registers with the start page's form, closes the confirmation notice, back on the start page. */
  MatchmakingService.User register(String first, String last, String email) {
    click("eyeguidecf://matchmaking/edit");
    fillAndSave(first, last, email);
    AppHarness.answer(DialogInterface.BUTTON_POSITIVE);
    AppHarness.finishPage(activity);
    return mm.users().get(mm.users().size() - 1);
  }

  /** Registers and confirms the e-mail address; the start page then shows the active state. */
  MatchmakingService.User activeUser() {
    MatchmakingService.User me = register("Ada", "Lovelace", "ada@example.org");
    mm.confirm(me.id);
    click("eyeguidecf://matchmaking/retry");
    AppHarness.finishPage(activity);
    return me;
  }

  /** A contact of the user that the server holds as confirmed. */
  MatchmakingService.User contact(MatchmakingService.User me, String email, String first, String last) throws Exception {
    MatchmakingService.User other = mm.addUser(email, first, last, "{}");
    mm.contact(me.id, other.id, "Hello");
    mm.contact(other.id, me.id, "Hello");
    return other;
  }

  /** Follows a link of the visible page. */
  void click(String link) {
    AppHarness.clickLink(activity, link);
  }

  /** The fragment shown in the main pane. */
  Fragment shown() {
    return AppHarness.fragmentIn(activity, R.id.left_layout);
  }

  /** The scripts the app ran in the visible page so far. */
  List<String> scripts() {
    return ((PageWebView) Shadow.extract(AppHarness.visibleWebView(activity))).getScripts();
  }

  /** Whether the app ran a script in the page that contains the text. */
  boolean ran(String text) {
    return scripts().stream().anyMatch(script -> script.contains(text));
  }

  /** The state the app gave the start page last (setMMState), -1 for none. */
  int state() {
    int state = -1;
    for (String script : scripts()) {
      if (script.startsWith("javascript:setMMState(")) {
        state = script.charAt("javascript:setMMState(".length()) - '0';
      }
    }
    return state;
  }

  /** The profile or business-card form shown. */
  HandshakeFragment form() {
    return (HandshakeFragment) shown();
  }

  /** Fills the names and e-mail address of the form shown and presses Save. */
  void fillAndSave(String first, String last, String email) {
    form().firstName.setText(first);
    form().lastName.setText(last);
    form().email.setText(email);
    activity.findViewById(R.id.qr_code_save).performClick();
    AppHarness.idle();
  }

  /** The texts of the dialog shown last. */
  static String dialog() {
    return AppHarness.describe(ShadowDialog.getLatestDialog());
  }

  /** The numbered dialog that the activity shows for a fragment (BaseFragment2.showScreen), or null. */
  Dialog screen() throws ReflectiveOperationException {
    Field held = BaseDialogActivity.class.getDeclaredField("dialog");
    held.setAccessible(true);
    return (Dialog) held.get(activity);
  }

  /** Taps the check box of the row with that title in the criteria dialog and returns it. */
  CheckBox check(String title) throws ReflectiveOperationException {
    CheckBox box = (CheckBox) ((View) find(screen().getWindow().getDecorView(), title).getParent())
        .findViewById(R.id.list_item_theme_check_box);
    box.performClick();
    AppHarness.idle();
    return box;
  }

  /** Closes the criteria dialog with OK. */
  void ok() throws ReflectiveOperationException {
    screen().findViewById(R.id.dialog_theme_filter_button_ok).performClick();
    AppHarness.idle();
  }

  /** The first text view under the view that shows the text, or null. */
  static TextView find(View view, String text) {
    if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
      return (TextView) view;
    }
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
      TextView found = find(((ViewGroup) view).getChildAt(i), text);
      if (found != null) {
        return found;
      }
    }
    return null;
  }

  /** The titles of the rows of the list shown (none while it shows its empty message). */
  List<String> rows() {
    ListView list = activity.findViewById(R.id.fragment_entity_list_listview);
    List<String> rows = new ArrayList<>();
    for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
      rows.add(((Item) list.getAdapter().getItem(i)).getTitle());
    }
    return rows;
  }

  /** The row view of the list shown at that position. */
  View row(int position) {
    ListView list = activity.findViewById(R.id.fragment_entity_list_listview);
    return list.getAdapter().getView(position, null, list);
  }

  /** Taps the row of the list shown that has this title. */
  void tapRow(String title) {
    int position = rows().indexOf(title);
    ((ListView) activity.findViewById(R.id.fragment_entity_list_listview)).performItemClick(row(position), position, position);
    AppHarness.idle();
  }

  /** Delivers the pushes the server sent to the user so far, as FCM does. */
  void deliverPushes(String to) {
    for (MatchmakingService.Push push : mm.pushes()) {
      if (push.to.equals(to) && delivered.add(push)) {
        Bundle data = new Bundle();
        push.data.forEach(data::putString);
        Robolectric.setupService(ReceiverService.class).onMessageReceived(new RemoteMessage(data));
        AppHarness.idle();
      }
    }
  }

  /** The size of the user's photo at the server, 0 for none. */
  static int photo(String userId) throws IOException {
    HttpURLConnection get = (HttpURLConnection) new URL("http://localhost:8787/matchmaking/photos/" + userId + ".jpg")
        .openConnection();
    return get.getResponseCode() == 200 ? get.getInputStream().readAllBytes().length : 0;
  }

  /**
   * Runs the app until the condition holds (at most 10 s): Glide loads images on threads of its
   * own, which AppHarness.idle() does not wait for.
   */
  static void await(BooleanSupplier condition) throws InterruptedException {
    for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
      Thread.sleep(50);
      AppHarness.idle();
    }
    if (!condition.getAsBoolean()) {
      throw new AssertionError("timed out; dialog: " + dialog());
    }
  }
}
