package app.geo;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.PointF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Hit testing of a hall area on the map: a tap counts only inside the polygon, also where it is concave. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PolygonAreaTest {

  @Test
  public void concaveAreaHitsOnlyInsideItsOutline() {
    // An L: a 10x10 square with its upper right quarter cut away.
    PolygonArea area = new PolygonArea("stand-1", new PointF[] {
        new PointF(0, 0), new PointF(5, 0), new PointF(5, 5),
        new PointF(10, 5), new PointF(10, 10), new PointF(0, 10)});

    assertTrue(area.containsPoint(new PointF(2, 2)));
    assertTrue(area.containsPoint(new PointF(8, 8)));
    assertFalse(area.containsPoint(new PointF(8, 2)));   // in the notch, inside the bounds
    assertFalse(area.containsPoint(new PointF(12, 8)));
  }
}
