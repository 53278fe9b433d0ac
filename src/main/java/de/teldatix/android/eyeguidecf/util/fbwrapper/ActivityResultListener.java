/*
 * Callback that receives an activity result's request code, result code and data, and returns a
 * boolean.
 */
package de.teldatix.android.eyeguidecf.util.fbwrapper;

import android.content.Intent;

public interface ActivityResultListener {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);
}
