package apptest;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import de.teldatix.android.eyeguidecf.activities.EgcfFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import standin.StandInServer;

/**
 * The start command (README), not a test: starts the stand-in servers (StandInServer), so that
 * the start's update checks reach them, and runs the app from StartActivity through the content
 * install to the home screen, then opens the app URI of -Dapp.uri if given; prints the texts of
 * the visible views and saves a screenshot of each screen to target/screen-*.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRunner {

  @Test
  public void run() throws Exception {
    AppHarness.inlineTasks = true;
    try {
      StandInServer.start(); // runs until the JVM ends (or the next start)
    } catch (IOException e) {
      System.out.println("no stand-in server (" + e + "): the start's update checks find no server");
    }
    EgcfFragmentActivity activity = AppHarness.start(null);
    show(activity, "home");
    String uri = System.getProperty("app.uri");
    if (uri != null && !uri.isEmpty()) {
      AppHarness.open(activity, uri);
      show(activity, uri);
    }
  }

  private static void show(EgcfFragmentActivity activity, String name) throws Exception {
    System.out.println("== " + name + " (" + AppHarness.visibleFragments(activity) + ")");
    System.out.println(AppHarness.screenText(activity));
    View root = activity.getWindow().getDecorView();
    File file = new File("target", "screen-" + (name.equals("home") ? "home" : "uri") + ".png");
    try (FileOutputStream out = new FileOutputStream(file)) {
      Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
      root.draw(new Canvas(bitmap));
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
      System.out.println("screenshot: " + file.getAbsolutePath());
    }
  }
}
