package apptest;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.util.Random;

/**
 * Stand-in for the device's camera app (test code): answers the app's image capture request by
 * writing a JPEG of the given size to the file the request names.
 */
public final class Camera {

  private Camera() {
  }

  /** The device has a camera and the app may use it. */
  public static void install() throws ReflectiveOperationException {
    Application app = RuntimeEnvironment.getApplication();
    shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
    shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
    shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
  }

  /** Takes the picture the app asked for and hands it back. */
  public static void takePicture(Activity activity, int width, int height) throws Exception {
    Intent request = shadowOf(activity).peekNextStartedActivityForResult().intent;
    if (!MediaStore.ACTION_IMAGE_CAPTURE.equals(request.getAction())) {
      throw new AssertionError("no image capture asked: " + request);
    }
    Uri output = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
    // noise, so that the JPEG keeps the size of a photo
    int[] pixels = new int[width * height];
    Random random = new Random(width);
    for (int i = 0; i < pixels.length; i++) {
      pixels[i] = 0xff000000 | random.nextInt(0x1000000);
    }
    Bitmap picture = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    try (OutputStream out = activity.getContentResolver().openOutputStream(output)) {
      picture.compress(Bitmap.CompressFormat.JPEG, 100, out);
    }
    shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
    AppHarness.idle();
  }
}
