/*
 * Accepts file names whose lowercased form starts with the prefix; the prefix itself is compared
 * as given.
 */
package de.teldatix.android.eyeguidecf;

import java.io.File;
import java.io.FilenameFilter;

class PrefixFileFilter implements FilenameFilter {

	final StorageManager outer;
	final String prefix;
	PrefixFileFilter(StorageManager outer, String prefix) {
		this.outer = outer;
		this.prefix = prefix;
	}
	@Override
	public boolean accept(File dir, String filename) {
		return filename.toLowerCase().startsWith(prefix);
	}
	
}
