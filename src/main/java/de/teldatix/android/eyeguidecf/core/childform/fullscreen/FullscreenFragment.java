package de.teldatix.android.eyeguidecf.core.childform.fullscreen;

/**
 * Marks a fragment that is shown without status bar and title when the tab bar is hidden
 * (EgcfFragmentActivity.updateSystemUi and updateTitleContainer).
 */
public interface FullscreenFragment {
}
