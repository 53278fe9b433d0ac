package apptest;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets TabHost and its TabSpec run their own code, as on a device: Robolectric's default shadows
 * keep the tabs in a list of their own and leave the TabWidget empty, which the app's tab bar
 * reads. Named in robolectric.properties.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

  /** TabSpec with its own code. */
  @Implements(TabHost.TabSpec.class)
  public static class Spec {
  }
}
