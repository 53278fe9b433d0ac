/*
 * Checks that a crash log written during one run is uploaded to the test server at the next start
 * and then deleted. The log is written with no server running. The server is started only
 * afterwards, which is why tearDown stops it only when it exists.
 */
package apptest.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import apptest.AppHarness;

import de.teldatix.android.eyeguidecf.AppLogger;
import de.teldatix.android.eyeguidecf.StorageManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

import standin.ContentService;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

  private StandInServer server;

  @After
  public void tearDown() {
    AppHarness.close();
    if (server != null) {
      server.stop();
    }
  }

  @Test
  public void crashReportIsUploadedAtTheNextStartAndRemoved() throws Exception {
    AppHarness.newProcess();
    // what the crash handler does with an uncaught exception: the log goes to a file
    AppLogger.logException(new IllegalStateException("Absturz beim letzten Lauf"));
    File[] logs = StorageManager.INSTANCE.getExternalLogDir().listFiles();
    assertEquals(1, logs.length);
    String name = logs[0].getName();
    // Name and length are read now, because the upload name combines them and the file is deleted
    // by the start.
    long length = logs[0].length();

    server = StandInServer.start();
    AppHarness.start(null);

    List<ContentService.Upload> reports = server.content.uploads().stream()
        .filter(u -> u.name.startsWith(name)).collect(Collectors.toList());
    assertEquals(1, reports.size());
    assertEquals("crashreport", reports.get(0).kind);
    // For example, a 500-byte log named x is expected as the upload "x_500_int".
    assertEquals(name + "_" + length + "_int", reports.get(0).name);
    assertTrue(reports.get(0).body.contains("Absturz beim letzten Lauf"));
    assertFalse(new File(StorageManager.INSTANCE.getExternalLogDir(), name).exists());
  }
}
