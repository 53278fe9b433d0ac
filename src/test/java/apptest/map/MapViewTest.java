package apptest.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import apptest.AppHarness;

import de.teldatix.android.eyeguidecf.activities.EgcfFragmentActivity;
import de.teldatix.android.eyeguidecf.ewes.R;
import de.teldatix.android.eyeguidemap.lib.graphic.TouchImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.geo.PolygonArea;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MapViewTest {

  @Test
  public void theMapTabShowsTheOverviewAndALinkAHall() {
    EgcfFragmentActivity activity = MapSteps.start(null);
    MapSteps.tab(activity, "Hallenplan");
    TouchImageView view = MapSteps.mapView(activity);
    assertEquals("0", view.getCurrentMapId());
    // the whole overview picture (1024 x 768) fits the view
    assertEquals(Math.min(view.getWidth() / 1024f, view.getHeight() / 768f), view.getScale(), 0.001f);
    assertTrue(AppHarness.visibleTexts(activity).contains("Hallenplan"));

    AppHarness.open(activity, "eyeguidecf://hall?id=1");
    view = MapSteps.mapView(activity);
    assertEquals("1", view.getCurrentMapId());
    assertEquals(400, view.getTileBitmapDrawable().getIntrinsicWidth());
    // the pinned toilets are marked on the hall
    List<String> marked = new ArrayList<>();
    for (PolygonArea area : view.getMarkedAreas()) {
      marked.add(area.getKey());
    }
    assertEquals(List.of("E6"), marked);
  }

  @Test
  public void theFloorListSwitchesToTheOtherFloor() {
    EgcfFragmentActivity activity = MapSteps.start("eyeguidecf://hall?id=2");
    assertEquals("2", MapSteps.mapView(activity).getCurrentMapId());
    ListView floors = MapSteps.map(activity).getView().findViewById(R.id.layer_list);
    assertEquals(View.VISIBLE, floors.getVisibility());
    assertEquals(1, floors.getChildCount());
    assertEquals("Halle B Obergeschoss", ((android.widget.TextView) floors.getChildAt(0)).getText().toString());

    floors.getChildAt(0).performClick();
    AppHarness.idle();
    assertEquals("3", MapSteps.mapView(activity).getCurrentMapId());
    floors = MapSteps.map(activity).getView().findViewById(R.id.layer_list);
    assertEquals("Halle B Erdgeschoss", ((android.widget.TextView) floors.getChildAt(0)).getText().toString());
  }

  @Test
  public void zoomPanAndDoubleTapStayWithinTheBounds() {
    EgcfFragmentActivity activity = MapSteps.start("eyeguidecf://hall?id=1");
    TouchImageView view = MapSteps.mapView(activity);
    // the hall (400 x 300) fits the width of the view, centred
    float min = view.getScale();
    assertEquals(view.getWidth() / 400f, min, 0.001f);
    assertEquals((view.getHeight() - 300 * min) / 2, translation(view)[1], 0.5f);

    // a double tap zooms to three times that, keeping the tapped point under the finger
    float[] tapped = {(100 - translation(view)[0]) / min, (100 - translation(view)[1]) / min};
    MapSteps.doubleTap(view, 100, 100);
    assertEquals(3 * min, view.getScale(), 0.001f);
    float[] now = MapSteps.onScreen(view, tapped[0], tapped[1]);
    assertEquals(100, now[0], 0.5f);
    assertEquals(100, now[1], 0.5f);

    // a drag past the top left corner stops at the map's edges
    MapSteps.drag(view, 100, 100, 300, 300);
    assertEquals(0, translation(view)[0], 0.5f);
    assertEquals(0, translation(view)[1], 0.5f);
    // at the top left corner only the ways right and down are open
    assertFalse(view.canScrollHorizontally(-1));
    assertTrue(view.canScrollHorizontally(1));
    assertFalse(view.canScrollVertically(-1));
    assertTrue(view.canScrollVertically(1));

    // spreading two fingers zooms no further than 4 times
    MapSteps.pinch(view, 160, 160, 200, 800);
    assertEquals(4f, view.getScale(), 0.001f);
    assertTrue(translation(view)[0] <= 0 && translation(view)[0] >= view.getWidth() - 400 * 4f);

    // a second double tap zooms back out to the whole hall
    MapSteps.doubleTap(view, 100, 100);
    assertEquals(min, view.getScale(), 0.001f);
    assertEquals((view.getHeight() - 300 * min) / 2, translation(view)[1], 0.5f);
  }

  private static float[] translation(TouchImageView view) {
    float[] values = new float[9];
    view.getImageMatrix().getValues(values);
    return new float[] {values[android.graphics.Matrix.MTRANS_X], values[android.graphics.Matrix.MTRANS_Y]};
  }
}
