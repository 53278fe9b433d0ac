package de.teldatix.android.eyeguidecf.data.db.loader.license;

import de.teldatix.android.eyeguidecf.core.data.model.license.LicenseProvider;

/**
 * Loads the licences in their order, or one by id.
 */
public class LicenseFactory extends LicenseProvider {
}
