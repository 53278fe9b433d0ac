/*
 * Kinds of downloadable content; UNDEFINED marks package names that map to no kind.
 */
package de.teldatix.android.eyeguidecf.content;

public enum ContentKind {
  UNDEFINED,
  DATABASE,
  PICTURES,
  WEB;
}
