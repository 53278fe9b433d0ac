package apptest.map;

import android.app.Activity;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabWidget;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import apptest.AppHarness;

import de.teldatix.android.eyeguidecf.activities.EgcfFragmentActivity;
import de.teldatix.android.eyeguidecf.db.MapManager;
import de.teldatix.android.eyeguidecf.ewes.R;
import de.teldatix.android.eyeguidecf.fragments.MapFragment;
import de.teldatix.android.eyeguidemap.lib.graphic.TouchImageView;

/** Shared steps of the hall map tests. */
final class MapSteps {

  private MapSteps() {
  }

  /**
   * Starts the app (with an app URI or none). The map's route state lives in the MapManager
   * singleton, which outlives a test in the JVM: it is dropped first, as a new process would.
   */
  static EgcfFragmentActivity start(String uri) {
    return AppHarness.start(uri);
  }

  /** Taps the tab with the given title. */
  static void tab(EgcfFragmentActivity activity, String title) {
    TabWidget tabs = activity.findViewById(android.R.id.tabs);
    for (int i = 0; i < tabs.getTabCount(); i++) {
      View tab = tabs.getChildTabViewAt(i);
      if (title.equals(((TextView) tab.findViewById(R.id.tab_indicator_text)).getText().toString())) {
        tab.performClick();
        AppHarness.idle();
        return;
      }
    }
    throw new AssertionError("no tab " + title);
  }

  /** The shown map screen; fails without one. */
  static MapFragment map(FragmentActivity activity) {
    for (Fragment f : AppHarness.visibleFragments(activity)) {
      if (f instanceof MapFragment) {
        return (MapFragment) f;
      }
    }
    throw new AssertionError("no map shown: " + AppHarness.visibleFragments(activity) + "\n"
        + AppHarness.screenText(activity));
  }

  /** The map view of the shown map screen. */
  static TouchImageView mapView(FragmentActivity activity) {
    return map(activity).getView().findViewById(R.id.touch_view);
  }

  /** The point of the view where the given point of the map picture is drawn. */
  static float[] onScreen(TouchImageView view, float x, float y) {
    float[] p = {x, y};
    new Matrix(view.getImageMatrix()).mapPoints(p);
    return p;
  }

  /** A finger touches the view at the given view point and lifts (no second tap follows). */
  static void tap(TouchImageView view, float x, float y) {
    long t = SystemClock.uptimeMillis();
    touch(view, MotionEvent.ACTION_DOWN, t, x, y);
    touch(view, MotionEvent.ACTION_UP, t + 50, x, y);
    AppHarness.advance(400);
  }

  /** Taps the map picture at the given point (in picture pixels). */
  static void tapMap(TouchImageView view, float x, float y) {
    float[] p = onScreen(view, x, y);
    tap(view, p[0], p[1]);
  }

  static void touch(View view, int action, long time, float x, float y) {
    MotionEvent e = MotionEvent.obtain(time, time, action, x, y, 0);
    view.dispatchTouchEvent(e);
    e.recycle();
  }

  /** Taps the toolbar menu item of the shown screen, as the user does. */
  static void menu(Activity activity, int itemId) {
    // the menu's answer is the screen's onMenuItemSelected, which the map leaves false
    AppHarness.menu(activity, itemId);
  }

  /** Two quick taps at the given view point, then the zoom animation runs. */
  static void doubleTap(TouchImageView view, float x, float y) {
    long t = SystemClock.uptimeMillis();
    touch(view, MotionEvent.ACTION_DOWN, t, x, y);
    touch(view, MotionEvent.ACTION_UP, t + 30, x, y);
    touch(view, MotionEvent.ACTION_DOWN, t + 100, x, y);
    touch(view, MotionEvent.ACTION_UP, t + 130, x, y);
    AppHarness.advance(1000);
  }

  /** One finger drags from one view point to another. */
  static void drag(TouchImageView view, float x0, float y0, float x1, float y1) {
    long t = SystemClock.uptimeMillis();
    touch(view, MotionEvent.ACTION_DOWN, t, x0, y0);
    for (int i = 1; i <= 10; i++) {
      touch(view, MotionEvent.ACTION_MOVE, t + 20 * i, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10);
    }
    touch(view, MotionEvent.ACTION_UP, t + 220, x1, y1);
    AppHarness.advance(1000);
  }

  /** Two fingers around the given view point move from one distance apart to another. */
  static void pinch(TouchImageView view, float cx, float cy, float from, float to) {
    long t = SystemClock.uptimeMillis();
    pointers(view, MotionEvent.ACTION_DOWN, t, 1, cx, cy, from);
    pointers(view, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), t + 10, 2, cx, cy, from);
    for (int i = 1; i <= 10; i++) {
      pointers(view, MotionEvent.ACTION_MOVE, t + 10 + 20 * i, 2, cx, cy, from + (to - from) * i / 10);
    }
    pointers(view, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), t + 300, 2, cx, cy, to);
    pointers(view, MotionEvent.ACTION_UP, t + 310, 1, cx, cy, to);
    AppHarness.advance(1000);
  }

  private static void pointers(View view, int action, long time, int count, float cx, float cy, float distance) {
    MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
    MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
    for (int i = 0; i < count; i++) {
      props[i] = new MotionEvent.PointerProperties();
      props[i].id = i;
      props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
      coords[i] = new MotionEvent.PointerCoords();
      coords[i].x = cx + (i == 0 ? -distance / 2 : distance / 2);
      coords[i].y = cy;
      coords[i].pressure = 1;
      coords[i].size = 1;
    }
    MotionEvent e = MotionEvent.obtain(time, time, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    view.dispatchTouchEvent(e);
    e.recycle();
  }

  /** The marked areas of the map by element id. */
  static java.util.Map<String, app.geo.PolygonArea> marked(TouchImageView view) {
    java.util.Map<String, app.geo.PolygonArea> result = new java.util.TreeMap<>();
    for (app.geo.PolygonArea area : view.getMarkedAreas()) {
      result.put(area.getKey(), area);
    }
    return result;
  }

  /** The titles of the marked areas by element id. */
  static java.util.Map<String, String> titles(TouchImageView view) {
    java.util.Map<String, String> result = new java.util.TreeMap<>();
    for (app.geo.PolygonArea area : view.getMarkedAreas()) {
      result.put(area.getKey(), area.getTitle());
    }
    return result;
  }

  /** Makes the firm a favourite as the user does: a tap on its title on its detail screen. */
  static void favourite(EgcfFragmentActivity activity, String firmId) {
    AppHarness.open(activity, "eyeguidecf://companies?id=" + firmId);
    activity.findViewById(R.id.exhibitor_details_title).performClick();
    AppHarness.idle();
  }

  /** Picks the entry with the given text from the list of the shown dialog. */
  static void choose(Activity activity, String text) {
    choose(activity, text, true);
  }

  /** Picks the entry, then runs the app until idle, or lets it go on in the background. */
  static void choose(Activity activity, String text, boolean idle) {
    android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
    android.widget.ListView list = dialog instanceof androidx.appcompat.app.AlertDialog
        ? ((androidx.appcompat.app.AlertDialog) dialog).getListView()
        : ((android.app.AlertDialog) dialog).getListView();
    for (int i = 0; i < list.getCount(); i++) {
      if (text.equals(String.valueOf(list.getItemAtPosition(i)))) {
        list.performItemClick(list.getChildAt(i), i, i);
        if (idle) {
          AppHarness.idle();
        }
        return;
      }
    }
    throw new AssertionError("no entry " + text + " in " + AppHarness.describe(dialog));
  }

  /** The text of the wheel's current item. */
  static String wheelText(kankan.wheel.widget.WheelView wheel) {
    android.widget.TextView item = (android.widget.TextView) wheel.getViewAdapter().getItem(wheel.getCurrentItem(), null, null);
    return item.getText().toString();
  }

  /** Turns the wheel by the given number of items with a finger, as the user does. */
  static void turn(kankan.wheel.widget.WheelView wheel, int items) {
    float step = wheel.getHeight() / 5f;
    float x = wheel.getWidth() / 2f;
    float y = wheel.getHeight() / 2f + step * items / 2;
    long t = SystemClock.uptimeMillis();
    touch(wheel, MotionEvent.ACTION_DOWN, t, x, y);
    for (int i = 1; i <= 10; i++) {
      touch(wheel, MotionEvent.ACTION_MOVE, t + 20 * i, x, y - step * items * i / 10);
    }
    touch(wheel, MotionEvent.ACTION_UP, t + 400, x, y - step * items);
    AppHarness.idle();
  }

  /** Clicks the first visible view that shows the given text. */
  static void click(Activity activity, String text) {
    View view = find(activity.getWindow().getDecorView(), text);
    if (view == null) {
      throw new AssertionError("no " + text + " in " + AppHarness.screenText(activity));
    }
    view.performClick();
    AppHarness.idle();
  }

  /** Clicks the last visible view that shows the given text. */
  static void clickLast(Activity activity, String text) {
    java.util.List<View> found = new java.util.ArrayList<>();
    findAll(activity.getWindow().getDecorView(), text, found);
    if (found.isEmpty()) {
      throw new AssertionError("no " + text + " in " + AppHarness.screenText(activity));
    }
    found.get(found.size() - 1).performClick();
    AppHarness.idle();
  }

  private static void findAll(View view, String text, java.util.List<View> out) {
    if (view.getVisibility() != View.VISIBLE) {
      return;
    }
    if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
      out.add(view);
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        findAll(((ViewGroup) view).getChildAt(i), text, out);
      }
    }
  }

  private static View find(View view, String text) {
    if (view.getVisibility() != View.VISIBLE) {
      return null;
    }
    if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
      return view;
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        View found = find(((ViewGroup) view).getChildAt(i), text);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }
}
