package de.teldatix.android.eyeguidecf.data.db.loader.info;

import de.teldatix.android.eyeguidecf.data.db.loader.person.PersonFetcher;

/**
 * Loads the contact person of a press release.
 */
public class PressInfoLoader extends PersonFetcher {
}
