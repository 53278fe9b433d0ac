package apptest.detail;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import apptest.AppHarness;

import de.teldatix.android.eyeguidecf.Localizations;
import de.teldatix.android.eyeguidecf.data.db.sql.Database;
import de.teldatix.android.eyeguidecf.ewes.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/** Shared steps of the detail screen tests. */
final class Detail {

  private Detail() {
  }

  /** Taps the toolbar menu item of the shown screen, as the user does; the screen handles it. */
  static void menu(Activity activity, int itemId) {
    if (!AppHarness.menu(activity, itemId)) {
      throw new AssertionError("menu item not handled: " + activity.getResources().getResourceEntryName(itemId));
    }
  }

  /** The visible texts (AppHarness.visibleTexts), no-break spaces as plain ones. */
  static List<String> texts(Activity activity) {
    List<String> texts = new ArrayList<>();
    for (String text : AppHarness.visibleTexts(activity)) {
      texts.add(text.replace('\u00a0', ' ').trim());
    }
    return texts;
  }

  /** Taps the visible view that shows the text (the first one, in layout order) and idles. */
  static void tap(Activity activity, String text) {
    List<View> views = new ArrayList<>();
    visible(activity.getWindow().getDecorView(), views);
    for (View v : views) {
      if (v instanceof TextView && ((TextView) v).getText().toString().replace('\u00a0', ' ').trim().equals(text.trim())) {
        View target = v;
        while (!target.isClickable() && target.getParent() instanceof View
            && !(target.getParent() instanceof AdapterView)) {
          target = (View) target.getParent();
        }
        if (!target.isClickable() && target.getParent() instanceof AdapterView) {
          AdapterView<?> list = (AdapterView<?>) target.getParent();
          int position = list.getPositionForView(target);
          list.performItemClick(target, position, list.getItemIdAtPosition(position));
        } else {
          target.performClick();
        }
        AppHarness.idle();
        return;
      }
    }
    throw new AssertionError("no view shows \"" + text + "\":\n" + AppHarness.screenText(activity));
  }

  /** The activity that the app started last (null if none) and forgets the earlier ones. */
  static Intent started(Activity activity) {
    Intent last = null;
    for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
      last = next;
    }
    return last;
  }

  /** A maps app on the device (a stand-in: it only answers geo: links). */
  static void mapsApp() {
    ResolveInfo maps = new ResolveInfo();
    maps.activityInfo = new ActivityInfo();
    maps.activityInfo.packageName = "maps.example";
    maps.activityInfo.name = "maps.example.Maps";
    shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
        .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=0,0")), maps);
  }

  /** The favourites sync logs in with user name and password (its URL carries $(PASSWORD)). */
  static void passwordLogin() {
    Localizations.template = Localizations.template + "&password=$(PASSWORD)";
  }

  /** The showing dialog whose texts include the text (closing it), or fails. */
  static void closeDialog(String text) {
    for (Dialog dialog : ShadowDialog.getShownDialogs()) {
      if (dialog.isShowing() && AppHarness.describe(dialog).contains(text)) {
        dialog.dismiss();
        AppHarness.idle();
        return;
      }
    }
    throw new AssertionError("no dialog shows \"" + text + "\"; last: " + AppHarness.describe(ShadowDialog.getLatestDialog()));
  }

  /** Local time "yyyy-MM-dd HH:mm" in milliseconds. */
  static long millis(String time) {
    try {
      return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT).parse(time).getTime();
    } catch (ParseException e) {
      throw new AssertionError(e);
    }
  }

  /** Moves the talk in the installed content to start the given hours from now, for an hour. */
  static void moveTalk(String id, int hours) {
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT);
    long start = System.currentTimeMillis() + TimeUnit.HOURS.toMillis(hours);
    Database.getInstance().execute("UPDATE VORTRAEGE SET BEGINN = ?, ENDE = ? WHERE ID = ?", new String[] {
        format.format(new Date(start)), format.format(new Date(start + TimeUnit.HOURS.toMillis(1))), id});
  }

  /** Touches the n-th star of the star rating shown, as a finger does. */
  static void rate(Activity activity, int n) {
    View star = activity.findViewById(STARS[n - 1]);
    int[] location = new int[2];
    star.getLocationOnScreen(location);
    long now = SystemClock.uptimeMillis();
    MotionEvent touch = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, location[0] + 1, location[1] + 1, 0);
    star.dispatchTouchEvent(touch);
    touch.recycle();
    AppHarness.idle();
  }

  private static final int[] STARS = {R.id.detail_view_review_star1, R.id.detail_view_review_star2,
      R.id.detail_view_review_star3, R.id.detail_view_review_star4, R.id.detail_view_review_star5};

  /** The number of filled stars of the star rating shown. */
  static int filledStars(Activity activity) {
    int filled = 0;
    for (int id : STARS) {
      ImageButton star = activity.findViewById(id);
      if (shadowOf(star.getDrawable()).getCreatedFromResId() == R.drawable.star_filled) {
        filled++;
      }
    }
    return filled;
  }

  /** Whether the check box or radio button with the text is checked. */
  static boolean checked(Activity activity, String text) {
    List<View> views = new ArrayList<>();
    visible(activity.getWindow().getDecorView(), views);
    for (View v : views) {
      if (v instanceof CompoundButton && ((CompoundButton) v).getText().toString().equals(text)) {
        return ((CompoundButton) v).isChecked();
      }
    }
    throw new AssertionError("no check box \"" + text + "\"");
  }

  /** The bytes behind a content: or file: URI that the app handed to another app. */
  static byte[] read(Activity activity, Uri uri) throws Exception {
    try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
      return in.readAllBytes();
    }
  }

  private static void visible(View view, List<View> out) {
    if (view.getVisibility() != View.VISIBLE) {
      return;
    }
    out.add(view);
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        visible(((ViewGroup) view).getChildAt(i), out);
      }
    }
  }
}
