package apptest.lists;

import static org.junit.Assert.assertNotNull;

import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import apptest.AppHarness;
import de.teldatix.android.eyeguidecf.activities.EgcfFragmentActivity;
import de.teldatix.android.eyeguidecf.childform.EntityListFragment;
import de.teldatix.android.eyeguidecf.core.data.model.base.Item;
import de.teldatix.android.eyeguidecf.ewes.R;

import java.util.ArrayList;
import java.util.List;

/** Reads and taps the list screen (EntityListFragment) that the app shows. */
final class Lists {

  private Lists() {
  }

  static EntityListFragment screen(EgcfFragmentActivity activity) {
    for (Fragment f : AppHarness.visibleFragments(activity)) {
      if (f instanceof EntityListFragment) {
        return (EntityListFragment) f;
      }
    }
    throw new AssertionError("no list shown: " + AppHarness.visibleFragments(activity));
  }

  static ListView view(EgcfFragmentActivity activity) {
    return screen(activity).getView().findViewById(R.id.fragment_entity_list_listview);
  }

  /** The rows of the list shown, as items (section headers included). */
  static List<Item> items(EgcfFragmentActivity activity) {
    List<Item> result = new ArrayList<>();
    ListAdapter adapter = view(activity).getAdapter();
    for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
      result.add((Item) adapter.getItem(i));
    }
    return result;
  }

  /** The titles of the rows of the list shown. */
  static List<String> titles(EgcfFragmentActivity activity) {
    List<String> result = new ArrayList<>();
    for (Item item : items(activity)) {
      result.add(item.getTitle());
    }
    return result;
  }

  /** Taps the row with this title and runs until the screen it opens is shown. */
  static void tap(EgcfFragmentActivity activity, String title) {
    List<String> titles = titles(activity);
    int pos = titles.indexOf(title);
    if (pos < 0) {
      throw new AssertionError("no row " + title + " in " + titles);
    }
    ListView list = view(activity);
    assertNotNull(list.getOnItemClickListener());
    list.performItemClick(null, pos, pos);
    AppHarness.idle();
  }
}
