package apptest.map;

import static org.junit.Assert.assertEquals;

import android.graphics.Matrix;

import de.teldatix.android.eyeguidecf.activities.EgcfFragmentActivity;
import de.teldatix.android.eyeguidemap.lib.graphic.TouchImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** How far the map zooms and pans: never smaller than the view, never past its edges. */
@RunWith(RobolectricTestRunner.class)
public class MapBoundsTest {

  @Test
  public void theMapNeitherShrinksBelowTheViewNorLeavesItsEdges() {
    EgcfFragmentActivity activity = MapSteps.start("eyeguidecf://hall?id=1");
    TouchImageView view = MapSteps.mapView(activity);
    float min = view.getScale();
    float w = view.getWidth();
    float h = view.getHeight();
    float centred = (h - 300 * min) / 2;

    // pinching in stops at the whole hall, which stays centred; dragging the whole hall moves nothing
    MapSteps.pinch(view, 160, 160, 600, 200);
    assertEquals(min, view.getScale(), 0.001f);
    assertEquals(0, at(view)[0], 0.5f);
    assertEquals(centred, at(view)[1], 0.5f);
    MapSteps.drag(view, 100, 100, 160, 200);
    assertEquals(0, at(view)[0], 0.5f);
    assertEquals(centred, at(view)[1], 0.5f);

    // zoomed in, a drag within the edges moves the map by the finger's way
    MapSteps.doubleTap(view, w / 2, h / 2);
    float[] before = at(view);
    MapSteps.drag(view, 100, 100, 60, 70);
    assertEquals(before[0] - 40, at(view)[0], 1f);
    assertEquals(before[1] - 30, at(view)[1], 1f);
    // a long drag stops at the right and bottom edges
    MapSteps.drag(view, 300, 300, -900, -900);
    assertEquals(w - 400 * view.getScale(), at(view)[0], 0.5f);
    assertEquals(h - 300 * view.getScale(), at(view)[1], 0.5f);

    // a double tap below the hall zooms about the tapped point, moved up to the bottom edge
    MapSteps.doubleTap(view, w / 2, h / 2);
    assertEquals(min, view.getScale(), 0.001f);
    MapSteps.doubleTap(view, w - 2, h - 2);
    assertEquals(3 * min, view.getScale(), 0.001f);
    assertEquals((w - 2) - (w - 2) * 3, at(view)[0], 0.5f);
    assertEquals(h - 300 * view.getScale(), at(view)[1], 0.5f);
  }

  private static float[] at(TouchImageView view) {
    float[] values = new float[9];
    view.getImageMatrix().getValues(values);
    return new float[] {values[Matrix.MTRANS_X], values[Matrix.MTRANS_Y]};
  }
}
