/*
 * Lets an implementer receive key-down events and answer with a boolean result.
 */
package de.teldatix.android.eyeguidecf.fragments;

import android.view.KeyEvent;

public interface KeyDownListener
{

    boolean onKeyDown(int keyCode, KeyEvent event);

}
