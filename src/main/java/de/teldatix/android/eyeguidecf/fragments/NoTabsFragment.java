package de.teldatix.android.eyeguidecf.fragments;

/**
 * Marks a fragment that is shown without the tab bar (EgcfFragmentActivity.updateOrientation).
 */
public interface NoTabsFragment {
}
