package de.teldatix.android.eyeguidecf.search;

import de.teldatix.android.eyeguidecf.fragments.BaseFragment2;

/**
 * Shows a controller's loading, results and errors, and hands on its navigation.
 */
public interface ViewHost {
    void onResult(ListController.FilterMode mode);

    void onError(Exception exception);

    BaseFragment2.FragmentListener getListener();

    void onDataLoaded();
}
