package apptest.fav;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Robolectric's Activity, whose managed dialogs (showDialog, dismissDialog, removeDialog) run the
 * framework's own code as on a device: Robolectric's version calls only onCreateDialog(int), not
 * onCreateDialog(int, Bundle), which the app's activities implement. Named in
 * robolectric.properties.
 */
@Implements(Activity.class)
public class ManagedDialogs extends ShadowActivity {

  @RealObject
  private Activity activity;

  @Implementation
  @Override
  protected boolean showDialog(int id, Bundle args) {
    return reflector(Framework.class, activity).showDialog(id, args);
  }

  @Implementation
  @Override
  protected void showDialog(int id) {
    reflector(Framework.class, activity).showDialog(id, null);
  }

  @Implementation
  @Override
  protected void dismissDialog(int id) {
    reflector(Framework.class, activity).dismissDialog(id);
  }

  @Implementation
  @Override
  protected void removeDialog(int id) {
    reflector(Framework.class, activity).removeDialog(id);
  }

  /** The framework's code of Activity. */
  @ForType(Activity.class)
  interface Framework {

    @Direct
    boolean showDialog(int id, Bundle args);

    @Direct
    void dismissDialog(int id);

    @Direct
    void removeDialog(int id);
  }
}
