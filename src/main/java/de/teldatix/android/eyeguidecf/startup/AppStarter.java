package de.teldatix.android.eyeguidecf.startup;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;

/**
 * Starts the app's background services once the content is installed and the configs are loaded
 * (DataUpdater.startAppServices).
 */
public class AppStarter {

  public void start(EyeGuideCFApp app) {
    app.startServices();
  }
}
