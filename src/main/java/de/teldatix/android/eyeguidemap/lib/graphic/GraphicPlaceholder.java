/*
 * Declares an empty package-private class with no fields or methods.
 */
package de.teldatix.android.eyeguidemap.lib.graphic;

class GraphicPlaceholder {
}
