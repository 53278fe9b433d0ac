package apptest.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import apptest.AppHarness;

import de.teldatix.android.eyeguidecf.activities.StartActivity;

import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Shared steps of the start tests. */
final class Steps {

  private Steps() {
  }

  /**
   * Runs the start screen until it asks a question and returns it; fails when it hands over to
   * another activity first.
   */
  static Dialog awaitQuestion(StartActivity start) {
    long end = System.currentTimeMillis() + 30000;
    while (System.currentTimeMillis() < end) {
      Dialog dialog = AppHarness.question();
      if (dialog != null) {
        return dialog;
      }
      Intent next = shadowOf(start).peekNextStartedActivity();
      if (next != null) {
        throw new AssertionError("no question before " + next + "; screen: " + AppHarness.screenText(start));
      }
      AppHarness.advance(100);
      try {
        Thread.sleep(20);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
    throw new AssertionError("no question; dialog: " + AppHarness.describe(ShadowDialog.getLatestDialog()));
  }

  /** A zip of the given names and texts (name, text, name, text ...). */
  static byte[] zip(String... entries) throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
      for (int i = 0; i < entries.length; i += 2) {
        zip.putNextEntry(new ZipEntry(entries[i]));
        zip.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
      }
    }
    return bytes.toByteArray();
  }
}
