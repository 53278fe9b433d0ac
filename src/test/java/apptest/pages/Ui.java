package apptest.pages;

import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import apptest.AppHarness;

import de.teldatix.android.eyeguidecf.activities.EgcfFragmentActivity;
import de.teldatix.android.eyeguidecf.core.data.model.base.Item;
import de.teldatix.android.eyeguidecf.core.data.model.base.Separator;
import de.teldatix.android.eyeguidecf.ewes.R;

import java.util.ArrayList;
import java.util.List;

/** Steps a user takes in the list screens, shared by the tests of this package. */
final class Ui {

  private Ui() {
  }

  /** Starts the app and follows the link of the catalog home page (ihome.html) to the screen. */
  static EgcfFragmentActivity fromHome(String link) {
    EgcfFragmentActivity activity = AppHarness.start(null);
    followFromHome(activity, link);
    return activity;
  }

  /** From the home screen, opens the catalog home page (ihome.html) and follows its link. */
  static void followFromHome(EgcfFragmentActivity activity, String link) {
    activity.findViewById(R.id.schwanger_view).performClick();
    AppHarness.idle();
    AppHarness.clickLink(activity, link);
  }

  /** The fragment shown in the main pane. */
  static Fragment shown(EgcfFragmentActivity activity) {
    return AppHarness.fragmentIn(activity, R.id.left_layout);
  }

  /** The list of the screen shown. */
  static ListView list(EgcfFragmentActivity activity) {
    return list(shown(activity).getView());
  }

  static ListView list(android.view.View root) {
    List<android.view.View> out = new ArrayList<>();
    find(root, out);
    for (android.view.View v : out) {
      if (v instanceof ListView && v.isShown() && ((ListView) v).getAdapter() != null) {
        return (ListView) v;
      }
    }
    throw new AssertionError("no list shown");
  }

  private static void find(android.view.View v, List<android.view.View> out) {
    out.add(v);
    if (v instanceof android.view.ViewGroup) {
      for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
        find(((android.view.ViewGroup) v).getChildAt(i), out);
      }
    }
  }

  /** The titles of the items of a list, section heads as "[title]". */
  static List<String> rows(AbsListView list) {
    List<String> titles = new ArrayList<>();
    Adapter adapter = list.getAdapter();
    for (int i = 0; i < adapter.getCount(); i++) {
      Object o = adapter.getItem(i);
      titles.add(o instanceof Separator ? "[" + ((Separator) o).getTitle() + "]"
          : o instanceof Item ? ((Item) o).getTitle() : String.valueOf(o));
    }
    return titles;
  }

  /** Taps the row of the list whose item has the title. */
  static void tap(AbsListView list, String title) {
    int position = rows(list).indexOf(title);
    if (position < 0) {
      throw new AssertionError(title + " not in " + rows(list));
    }
    list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    AppHarness.idle();
  }

  /** Taps the menu item of the main pane's tool bar. */
  static void menu(EgcfFragmentActivity activity, int id) {
    Toolbar toolbar = activity.findViewById(R.id.left_toolbar);
    if (toolbar.getMenu().findItem(id) == null || !toolbar.getMenu().findItem(id).isVisible()) {
      throw new AssertionError("no menu item " + activity.getResources().getResourceEntryName(id));
    }
    toolbar.getMenu().performIdentifierAction(id, 0);
    AppHarness.idle();
  }
}
