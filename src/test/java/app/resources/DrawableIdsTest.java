/*
 * Checks that the drawable ids held as numeric constants in DrawableIds and WheelResourceIds still
 * resolve, in the test application's packaged resources, to drawables with the expected entry
 * names. Each assertion looks one constant up with getResourceEntryName.
 */
package app.resources;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import resources.WheelResourceIds;

/** The drawable ids that the code holds as numbers must name the same drawables in the packaged resources. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DrawableIdsTest {

  @Test
  public void numericIdsNameTheirDrawables() {
    Resources res = RuntimeEnvironment.getApplication().getResources();
    // An id that no resource has makes getResourceEntryName throw Resources.NotFoundException, so
    // a stale number fails the test with that exception rather than as a name mismatch.
    assertEquals("position_pin", res.getResourceEntryName(DrawableIds.position_pin));
    assertEquals("ic_action_place_48dp", res.getResourceEntryName(DrawableIds.ic_action_place_48dp));
    assertEquals("abc_vector_test", res.getResourceEntryName(DrawableIds.abc_vector_test));
    assertEquals("tooltip_frame_light", res.getResourceEntryName(DrawableIds.tooltip_frame_light));
    assertEquals("wheel_bg", res.getResourceEntryName(WheelResourceIds.wheel_bg));
    assertEquals("wheel_val", res.getResourceEntryName(WheelResourceIds.wheel_val));
  }
}
