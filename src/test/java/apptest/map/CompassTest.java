/*
 * Checks that the map's rotate menu item switches the TouchImageView between TrackingMode.NOTHING
 * and ALL, shows a toast and stores the choice in the "mapRotateEnabled" preference. It also
 * checks that injected sensor events turn and tilt the map. Three sensors are added to the shadow
 * sensor manager before the activity starts. Single magnetometer and accelerometer events are then
 * sent to the listeners of each sensor. Because the view smooths the values over time, the test
 * sleeps, idles and draws the view in rounds until the angles come near their targets or 150
 * rounds of at least 100 ms pass.
 */
package apptest.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

import apptest.AppHarness;

import app.geo.TrackingMode;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.activities.EgcfFragmentActivity;
import de.teldatix.android.eyeguidecf.ewes.R;
import de.teldatix.android.eyeguidemap.lib.graphic.TouchImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

/** The compass mode: the map turns and tilts with the device (the sensors' values stand in). */
@RunWith(RobolectricTestRunner.class)
public class CompassTest {

  @Test
  public void theCompassTurnsAndTiltsTheMapWithTheSensors() throws InterruptedException {
    // the device's sensors: an accelerometer, a magnetometer and a gyroscope
    SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
    ShadowSensorManager shadowSensors = shadowOf(sensors);
    for (int type : new int[] {Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD, Sensor.TYPE_GYROSCOPE}) {
      // The sensors must exist before send runs, since it looks each one up with getDefaultSensor.
      shadowSensors.addSensor(ShadowSensor.newInstance(type));
    }
    EgcfFragmentActivity activity = MapSteps.start("eyeguidecf://hall?id=1");
    TouchImageView view = MapSteps.mapView(activity);
    assertEquals(TrackingMode.NOTHING, view.getRotationMode());

    MapSteps.menu(activity, R.id.default_menu_rotate_enable);
    assertEquals(activity.getString(R.string.map_compass_enabled), ShadowToast.getTextOfLatestToast());
    assertEquals(TrackingMode.ALL, view.getRotationMode());
    // The default of false means only a stored true passes.
    assertTrue(EyeGuideCFApp.getInstance().getPreferences().getBoolean("mapRotateEnabled", false));

    // the device lies tilted by 30 degrees, its top pointing east
    float g = SensorManager.GRAVITY_EARTH;
    send(sensors, Sensor.TYPE_MAGNETIC_FIELD, -20f, 0f, -40f);
    // The accelerometer gets g·sin 30° on y and g·cos 30° on z, with 0 on x, so gravity leans 30°
    // toward the y axis: that is the expected pitch, with no roll.
    send(sensors, Sensor.TYPE_ACCELEROMETER, 0f, g * 0.5f, g * 0.866f);
    // the map follows within seconds (the sensor values are smoothed every 30 ms after 1 s)
    for (int i = 0; i < 150 && (view.getAzimuth() < 43 || view.getPitch() < 28); i++) {
      Thread.sleep(100);
      AppHarness.idle();
      // createBitmap throws on a zero width or height, so the view must already be laid out here.
      view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
    }
    assertEquals(45f, view.getAzimuth(), 3f);
    assertEquals(30f, view.getPitch(), 3f);
    assertEquals(0f, view.getRoll(), 2f);

    // off again: the map stays still
    MapSteps.menu(activity, R.id.default_menu_rotate_enable);
    assertEquals(TrackingMode.NOTHING, view.getRotationMode());
    assertFalse(EyeGuideCFApp.getInstance().getPreferences().getBoolean("mapRotateEnabled", true));
  }

  /**
   * Each event carries the current nanoTime as its timestamp and goes to the listeners registered
   * for that one sensor.
   */
  private static void send(SensorManager sensors, int type, float... values) {
    Sensor sensor = sensors.getDefaultSensor(type);
    SensorEvent event = SensorEventBuilder.newBuilder(sensor, values).setTimestamp(System.nanoTime()).build();
    shadowOf(sensors).sendSensorEventToListeners(event, sensor);
  }
}
