/*
 * Callback interface that hands a Toast to its one listener method.
 */
package de.teldatix.android.eyeguidecf.toast;

import android.widget.Toast;

public interface ToastListener {
    void onToast(Toast toast);
}
