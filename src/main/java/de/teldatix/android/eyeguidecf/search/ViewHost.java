package de.teldatix.android.eyeguidecf.search;

import de.teldatix.android.eyeguidecf.fragments.BaseFragment2;

/**
 * Receives a controller's results and errors, and can close the view.
 */
public interface ViewHost {
    void onResult(ListController.FilterMode mode);

    void onError(Exception exception);

    BaseFragment2.FragmentListener getState();

    void close();
}
