/*
 * Shows the favourites sync dialog and records in the preferences that it has been shown.
 */
package de.teldatix.android.eyeguidecf.core.db;

import androidx.fragment.app.FragmentActivity;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.favsync.FavouriteSyncDialog;

/**
 * Offers the favourites sync once (EyeGuideCFApp.isSyncPromptDue).
 */
public final class SyncPrompt {

  private SyncPrompt() {
  }

  public static void show(FragmentActivity activity) {
    // The flag is stored before the dialog is shown, so it stays set even if showing the dialog
    // fails.
    EyeGuideCFApp.getInstance().putBooleanPref("syncPromptShown", true);
    FavouriteSyncDialog.newInstance().show(activity.getSupportFragmentManager(), "show");
  }
}
