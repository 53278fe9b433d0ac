/*
 * Callback contract for content package work. Every callback reports whether it is running and
 * reports per-package progress with a PackStage, and each nested interface adds the result and
 * error methods for one operation. The stages are declared as INIT, DOWNLOAD, UPDATE, CLEANUP.
 */
package de.teldatix.android.eyeguidecf.content;

import java.util.List;

public interface PackCallback {

  public static enum PackStage {
    INIT, DOWNLOAD, UPDATE, CLEANUP;
  }

  public static interface FailureCallback extends PackCallback {
    void onError(Throwable ex);

    void onInitComplete();
  }

  public static interface ExceptionCallback extends PackCallback {
    void onError(Exception ex);

    void onComplete();
  }

  public static interface BooleanCallback extends PackCallback {
    void onResult(Boolean result);

    void onVersionError(Exception ex);
  }

  public static interface ListCallback extends PackCallback {
    void onResult(String text, List<ContentItem> packages);

    void onCheckError(Exception ex);
  }

  public boolean isRunning();

  void onProgress(ContentItem pack, PackStage stage, int progress,
      int total);
}
