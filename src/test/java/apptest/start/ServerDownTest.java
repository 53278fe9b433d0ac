/*
 * Starts the app with no server running and a crash log on disk. The start still reaches the main
 * menu, the log is still there afterwards, and the companies list opens from the installed data.
 */
package apptest.start;

import static org.junit.Assert.assertTrue;

import apptest.AppHarness;

import de.teldatix.android.eyeguidecf.AppLogger;
import de.teldatix.android.eyeguidecf.StorageManager;
import de.teldatix.android.eyeguidecf.activities.EgcfFragmentActivity;
import de.teldatix.android.eyeguidecf.childform.MainMenuFragment;
import de.teldatix.android.eyeguidecf.ewes.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServerDownTest {

  @After
  public void tearDown() {
    AppHarness.close();
  }

  @Test
  public void withoutServerTheAppStartsAndKeepsItsCrashReport() {
    AppHarness.newProcess();
    AppLogger.logException(new IllegalStateException("Absturz"));

    EgcfFragmentActivity main = AppHarness.start(null);

    assertTrue(AppHarness.fragmentIn(main, R.id.left_layout) instanceof MainMenuFragment);
    // The log file is still in place after the start.
    assertTrue(StorageManager.INSTANCE.getExternalLogDir().listFiles().length > 0);
    AppHarness.open(main, "eyeguidecf://companies?title=Aussteller");
    assertTrue(AppHarness.visibleTexts(main).contains("Alpha Maschinenbau GmbH"));
  }
}
