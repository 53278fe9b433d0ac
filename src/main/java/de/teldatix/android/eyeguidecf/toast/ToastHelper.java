/*
 * Declares an empty package-private class that has no members or behavior.
 */
package de.teldatix.android.eyeguidecf.toast;

class ToastHelper {
}
