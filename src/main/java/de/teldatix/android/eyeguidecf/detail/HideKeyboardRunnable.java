package de.teldatix.android.eyeguidecf.detail;

import android.content.Context;
import android.os.IBinder;
import android.view.inputmethod.InputMethodManager;

/**
 *  Hides the soft keyboard
 */
class HideKeyboardRunnable implements Runnable {
    final BaseDetailFragment fragment;

    HideKeyboardRunnable(BaseDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // Does nothing unless fragment.getActivity() and rootView are both non-null and the input method
        // service is available.
        if (fragment.getActivity() != null) {
            final InputMethodManager inputManager
                    = (InputMethodManager) fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputManager != null && fragment.rootView != null) {
                final IBinder windowToken = fragment.rootView.getWindowToken();
                // Flag 0 requests no special hide behaviour; the token of the root view identifies
                // the window.
                inputManager.hideSoftInputFromWindow(windowToken, 0);
            }

        }
    }
}
