/*
 * A WebFragment subtype that adds no members of its own.
 */
package de.teldatix.android.eyeguidecf.fragments;

public class MainFragment extends WebFragment {
}
