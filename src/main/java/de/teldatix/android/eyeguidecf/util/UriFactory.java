/*
 * Builds the app's internal navigation URIs on the app's own scheme, and edits and tests existing
 * ones. The scheme and the host names are read from the application singleton on each call, and
 * some file paths come from StorageManager. Nearly all public builders end in buildAppUri, through
 * appUriWithParams, appUriWithSingle or idUri. That method drops any query pair whose key or value
 * is empty, so callers can pass null for optional values. A second group keeps the "types" query
 * value as a list joined with the U+2028 separator. It can read it (typesFrom), add an entry
 * (addType, appendSeparated) or remove one (removeType, removeTypeEntry), and these rewrite the
 * query through setParam and withoutParam. The rest turns app files into webview-host URIs, maps
 * each Item subtype to its screen URI, and checks schemes and installed packages.
 */
package de.teldatix.android.eyeguidecf.util;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import de.teldatix.android.eyeguidecf.AppLogger;
import de.teldatix.android.eyeguidecf.AppSettings;
import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.StorageManager;
import de.teldatix.android.eyeguidecf.catalog.model.SocialLink;
import de.teldatix.android.eyeguidecf.db.MapManager;
import de.teldatix.android.eyeguidecf.appointments.Appointment;
import de.teldatix.android.eyeguidecf.core.data.model.base.Item;
import de.teldatix.android.eyeguidecf.brands.Brand;
import de.teldatix.android.eyeguidecf.matchmaking2.Contact;
import de.teldatix.android.eyeguidecf.core.data.model.content.ContentNode;
import de.teldatix.android.eyeguidecf.core.data.model.firm.Firm;
import de.teldatix.android.eyeguidecf.jobs.Job;
import de.teldatix.android.eyeguidecf.core.data.model.license.LicenseEntry;
import de.teldatix.android.eyeguidecf.data.db.model.poi.MapMarker;
import de.teldatix.android.eyeguidecf.data.loader.entity.person.Person;
import de.teldatix.android.eyeguidecf.data.db.model.press.PressInfosEntity;
import de.teldatix.android.eyeguidecf.model.db.entity.product.Product;
import de.teldatix.android.eyeguidecf.data.db.content.talks.Talk;
import de.teldatix.android.eyeguidecf.themes.Theme;
import de.teldatix.android.eyeguidecf.g.d.b.vehicle.Vehicle;
import de.teldatix.android.eyeguidecf.ewes.R;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

/**
 * Holds only static helpers. Each result depends on the host and scheme values the application
 * singleton holds at the moment of the call.
 */
public final class UriFactory {

	/**
	 * Uses id "-1" on the children host, giving <scheme>://<childrenHost>?id=-1.
	 */
	static public Uri defaultUri() {
		return idUri(EyeGuideCFApp.getInstance().childrenHost, "-1");
	}

	static public Uri startUri() {
		return appUri(EyeGuideCFApp.getInstance().catStartHost);
	}

	static public Uri standUri(String standId, String standTitle) {
		return appUriWithParams(EyeGuideCFApp.getInstance().hallHost, new String[] {
				"id", "title" }, new String[] { standId, standTitle });
	}

	static public Uri standIdUri(String standId) {
		return appUriWithParam(EyeGuideCFApp.getInstance().hallHost, "stand_id", standId);
	}

	static public Uri standMapHintUri(String standId, String mapHint) {
		return appUriWithParams(EyeGuideCFApp.getInstance().hallHost, new String[] {
				"stand_id", "map_hint" }, new String[] { standId, mapHint });
	}

	static public Uri atStandUri(String standId) {
		return idUri(EyeGuideCFApp.getInstance().talksHost, standId);
	}

	/**
	 * The stand ids are joined with U+2028. An empty array joins to "", and buildAppUri then
	 * leaves out atStand.
	 */
	static public Uri atStandsUri(String[] standIds, String standTitle) {
		return appUriWithParams(EyeGuideCFApp.getInstance().companiesHost,
				new String[] { "atStand", "title" }, new String[] {
						joinSeparated(standIds), standTitle });
	}

	static public Uri atStandTitleUri(String[] standIds, String titleStr) {
		return appUriWithParams(EyeGuideCFApp.getInstance().talksHost, new String[] {
				"atStand", "title" }, new String[] { joinSeparated(standIds),
				titleStr });
	}

	static public Uri sectionUri(String sectionId, String title) {
		return appUriWithParams(EyeGuideCFApp.getInstance().themesProductsHost,
				new String[] { "title", "id" }, new String[] { title, sectionId });
	}

	static public Uri categoryUri(String categoryId, String title) {
		return appUriWithParams(EyeGuideCFApp.getInstance().themesHost,
				new String[] { "title", "id" }, new String[] { title, categoryId });
	}

	static public Uri pageUri(String pageId) {
		return idUri(EyeGuideCFApp.getInstance().jobsHost, pageId);
	}

	static public Uri mapPageUri(String mapPageId) {
		return idUri(EyeGuideCFApp.getInstance().jobsHost, mapPageId);
	}

	/**
	 * path must be non-null. Only a leading pictures-dir prefix is removed, and the slash after it
	 * stays. For example, picsDir "/p" and path "/p/h1.png" give path=/h1.png. zoomEnabled is
	 * always 1.
	 */
	static public Uri mapFileUri(String path, String title) {
		final String picsDir = StorageManager.INSTANCE.getPicturesDir()
				.getAbsolutePath();
		final String relativePath;
		if (path.startsWith(picsDir)) {
			relativePath = path.substring(picsDir.length());
		} else {
			relativePath = path;
		}
		return appUriWithParams(
				EyeGuideCFApp.getInstance().picsHost,
				new String[] { "path", "title", "zoomEnabled" },
				new String[] { relativePath, title, "1" });
	}

	static public Uri pageUriById(String pageId) {
		return idUri(EyeGuideCFApp.getInstance().vehiclesHost, pageId);
	}

	static public Uri licenseUri(LicenseEntry entry) {
		return appUriWithParams(EyeGuideCFApp.getInstance().licensesHost,
				new String[] { "id", "title" }, new String[] { entry.getId(),
						entry.getTitle() });
	}

	static public Uri indexUri() {
		return appUriWithParam(EyeGuideCFApp.getInstance().rssReaderHost, "index", "0");
	}

	static public Uri qUri(String qesId, String title) {
		return appUriWithParams(EyeGuideCFApp.getInstance().themesCompaniesHost, new String[] {
				"title", "id" }, new String[] { title, qesId });
	}

	static public Uri innovationGuideUri() {
		return appPathUri("innovation_guide.html", new String[] { "title" },
				new String[] { EyeGuideCFApp.getInstance().getApplicationContext().getString(R.string.innovations_text) });
	}

	static public Uri innovationHallUri(String hall) {
		final String[] keys = { "innovationHall", "title" };
		// "*" stands for all halls and gets the general innovations title
		final String[] values = { hall,
				"*".equals(hall) ? EyeGuideCFApp.getInstance().getApplicationContext().getString(R.string.innovations_text)
						: EyeGuideCFApp.getInstance().getApplicationContext().getString(R.string.ig_innovations_title_hall, hall) };
		// Halls other than "*" get a title formatted from a string resource, with the hall passed
		// as its argument.
		return appUriWithParams(EyeGuideCFApp.getInstance().productsHost, keys, values);
	}

	static public Uri searchUri(String searchStr, String title) {
		return appUriWithParams(EyeGuideCFApp.getInstance().dbSearchHost, new String[] {
				"searchStr", "title" }, new String[] { searchStr, title });
	}

	static public Uri searchTermUri(String searchTerm) {
		return appUriWithParam(EyeGuideCFApp.getInstance().dbSearchHost, "searchStr",
				searchTerm);
	}

	static public Uri calendarUri(String navId) {
		return appUriWithParams(EyeGuideCFApp.getInstance().calendarHost, new String[] {
				"title", "id" }, new String[] {
				EyeGuideCFApp.getInstance().getString(R.string.calendar_text), navId });
	}

	static public Uri settingsUri(String page) {
		return appUriWithParams(EyeGuideCFApp.getInstance().settingsHost, new String[] {
				"title", "settingsPage" }, new String[] {
				EyeGuideCFApp.getInstance().getString(R.string.settings_text), page });
	}

	static public Uri settingsTitleUri() {
		return appUriWithParam(EyeGuideCFApp.getInstance().settingsHost, "title",
				EyeGuideCFApp.getInstance().getString(R.string.settings_text));
	}

	/**
	 * "edit" becomes a path segment under the matchmaking host. loginType is added only when title
	 * is non-empty, so a null or "" title gives the bare edit URI.
	 */
	static public Uri loginUri(String title) {
		Uri uri = appUriWithPath(EyeGuideCFApp.getInstance().matchmakingAction, "edit");
		if (!TextUtils.isEmpty(title))
			uri = uri.buildUpon().appendQueryParameter("loginType", title).build();
		return uri;
	}

	static public Uri accountUri(String guid) {
		return idUri(EyeGuideCFApp.getInstance().matchmakingAction, guid);
	}

	static public Uri reminderUri(String talkId) {
		return appUriWithParams(EyeGuideCFApp.getInstance().talksHost,
				new String[] { "id", "reminder" }, new String[] { talkId, "1" });
	}

	static public Uri votingUri(String url) {
		// The host is the literal "voting" rather than a value from the application singleton.
		return appUriWithParams("voting", new String[] { "url" }, new String[] { url });
	}

	static public Uri chatUri(String receiver, String personTitle, String personImage) {
		// personTitle must be non-null. Initials take the first character of each non-empty
		// space-separated word. "Ann  Lee" splits into "Ann", "" and "Lee", which gives "AL".
		String initials = "";
		final String[] fullNameArray = personTitle.split(" ");
		if (fullNameArray != null) {
			for (String word : fullNameArray) {
				if (word.length() > 0) {
					initials += word.substring(0, 1);
				}
			}
		}
		return appPathUri("chat.html", new String[] { "receiver", "avatar",
				"initials", "title" }, new String[] { receiver, personImage != null ? personImage : "",
				initials, personTitle });
	}

	static public Uri examinationUri(String itemId, String childId) {
		return appUriWithParams(EyeGuideCFApp.getInstance().talksHost, new String[] {
				"examination_id", "child_id" }, new String[] { itemId,
				childId });
	}

	static public Uri lookupUri(String url, String title) {
		// Through redirectUri the title is stored under the "return" key, not "title".
		return redirectUri(EyeGuideCFApp.getInstance().linkedinAuthHost, url, title);
	}

	static public Uri authRedirectUri(String url, String returnUrl) {
		return redirectUri(EyeGuideCFApp.getInstance().myBookfairAuthHost, url, returnUrl);
	}

	static public Uri itemTypeUri(String id, String type) {
		final String[] keys = { "id", "type" };
		final String[] values = { id, type };
		return appUriWithParams(EyeGuideCFApp.getInstance().notesHost, keys, values);
	}

	static public Uri modeUri(String mode) {
		return appUriWithParam(EyeGuideCFApp.getInstance().dbScanHost, "mode", mode);
	}

	static public Uri scanUri() {
		return appUri(EyeGuideCFApp.getInstance().dbScanHost);
	}

	static public Uri externalUri(String url) {
		return appUriWithParam(EyeGuideCFApp.getInstance().browserHost, "url", url);
	}

	static public Uri mailUri(String guid) {
		return idUri(EyeGuideCFApp.getInstance().personHost, guid);
	}

	static public Uri dataUri(String id) {
		return idUri(EyeGuideCFApp.getInstance().infoHost, id);
	}

	static public Uri entryUri(String id) {
		return idUri(EyeGuideCFApp.getInstance().webDataHost, id);
	}

	static public Uri recordUri(String url, String title, String mimetype) {
		// The mimetype argument goes into the "return" parameter of urlTitleReturnUri.
		return urlTitleReturnUri(EyeGuideCFApp.getInstance().vmpAttendeeProfileAuthHost,
				url, title, mimetype);
	}

	/**
	 * baseUrl must be non-null, because its toString() is called without a check.
	 */
	static public Uri urlSourceUri(String stringdata, String title, URL baseUrl) {
		return appUriWithParams(EyeGuideCFApp.getInstance().webviewHost, new String[] {
				"stringdata", "title", "baseUrl" }, new String[] { stringdata,
				title, baseUrl.toString() });
	}

	static public Uri stringDataUri(String stringdata, String title, String q) {
		return appUriWithParams(EyeGuideCFApp.getInstance().webviewHost, new String[] {
				"stringdata", "title", "q" },
				new String[] { stringdata, title, q });
	}

	static public Uri trackedUri(String url, String trackUrl, String title) {
		return appUriWithParams(EyeGuideCFApp.getInstance().webviewHost, new String[] {
				"title", "url", "trackUrl" }, new String[] { title, url, trackUrl });
	}

	static public Uri webUri(String url, String title) {
		// The null trackUrl is skipped by buildAppUri, so only title and url are written.
		return trackedUri(url, null, title);
	}

	static public Uri browserUri(String url, String title) {
		final String[] keys;
		final String[] values;
		// A null title gives a query with url alone. With a title, url comes first and title
		// second.
		if (title != null) {
			keys = new String[] { "url", "title" };
			values = new String[] { url, title };
		} else {
			keys = new String[] { "url" };
			values = new String[] { url };
		}
		return appUriWithParams(EyeGuideCFApp.getInstance().browserHost, keys, values);
	}

	static public Uri itemUri(String item, String scanCode, String standTitle) {
		return appUriWithParams(EyeGuideCFApp.getInstance().companiesHost,
				new String[] { "id", "mainId", "title" }, new String[] { item,
						scanCode, standTitle });
	}

	static public Uri itemTitleUri(String standId, String standTitle) {
		return appUriWithParams(EyeGuideCFApp.getInstance().companiesHost, new String[] {
				"id", "title" }, new String[] { standId, standTitle });
	}

	static public Uri itemIdUri(String standId) {
		return idUri(EyeGuideCFApp.getInstance().companiesHost, standId);
	}

	static public Uri companiesUri() {
		return appUriWithParam(EyeGuideCFApp.getInstance().favoritesHost, "type",
				"companies");
	}

	static public Uri favoritesUri(String title) {
		// The argument goes into the id parameter, and highFavs is fixed at 1.
		return appUriWithParams(EyeGuideCFApp.getInstance().hallHost, new String[] {
				"id", "highFavs" }, new String[] { title, "1" });
	}

	static public Uri favoritesTitleUri(String standId, String title) {
		return appUriWithParams(EyeGuideCFApp.getInstance().hallHost, new String[] {
				"id", "title", "highFavs" }, new String[] { standId, title, "1" });
	}

	static public Uri standFinderUri(String standId, String standTitle) {
		return appUriWithParams(EyeGuideCFApp.getInstance().hallHost, new String[] {
				"id", "title", "showcfinder" }, new String[] { standId,
				standTitle, "1" });
	}

	static public Uri typesUri(String atPersonId, String title,
			MapMarker... marker) {
		String typesStr = typesString(marker);
		// If typesString returns null because there are no markers, "" is passed and buildAppUri
		// omits types.
		return appUriWithParams(EyeGuideCFApp.getInstance().hallHost, new String[] {
				"id", "title", "types" }, new String[] { atPersonId, title,
				typesStr != null ? typesStr : "" });
	}

	static public String typesString(MapMarker... marker) {
		if (marker != null && marker.length > 0) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < marker.length; ++i) {
				sb.append(marker[i].getType());
				if (i < marker.length - 1) {
					sb.append("\u2028");
				}
			}
			return sb.toString();
		}
		return null;
	}

	/**
	 * Reverses typesString. It returns null when uri is null or types is missing or empty. The
	 * list from Arrays.asList is fixed-size, so callers cannot add to it or remove from it.
	 */
	static public List<String> typesFrom(Uri uri) {
		if (uri != null) {
			final String typesStr = uri.getQueryParameter("types");
			if (typesStr != null && !typesStr.isEmpty()) {
				final String[] typeList = typesStr.split("\u2028");
				return Arrays.asList(typeList);
			}
		}
		return null;
	}

	/**
	 * uri must be non-null. ids is split on commas, unlike the U+2028 used for types, and it
	 * returns null when the value is missing or empty.
	 */
	static public String[] idsFrom(Uri uri) {
		final String idsStr = uri.getQueryParameter("ids");
		if (!TextUtils.isEmpty(idsStr)) {
			return idsStr.split(",");
		}
		return null;
	}

	/**
	 * appendSeparated returns null only when the existing types and the addition are both null. In
	 * that case the URI is returned unchanged.
	 */
	static public Uri addType(Uri uri, String type) {
		if (uri != null) {
			String typesStr = uri.getQueryParameter("types");
			typesStr = appendSeparated(typesStr, type);
			if (typesStr != null) {
				uri = setParam(uri, "types", typesStr);
			}
		}
		return uri;
	}

	static public String appendSeparated(String soFar, String addition) {
		if (addition != null) {
			StringBuilder sb = new StringBuilder(soFar != null ? soFar : "");
			if (!Arrays.asList(sb.toString().split("\u2028")).contains(addition)) {
				if (!sb.toString().isEmpty()) {
					sb.append("\u2028");
				}
				sb.append(addition);
			}
			return sb.toString();
		}
		return soFar;
	}

	static public String removeTypeEntry(String typesStr, String type) {
		// The guard is a substring test, so "AB" passes for type "B". The loop below still removes
		// only entries equal to the whole type, and if no such entry exists, the string is only
		// rebuilt.
		if (typesStr != null && type != null && typesStr.contains(type)) {
			StringBuilder sb = new StringBuilder();
			final String[] entries = typesStr.split("\u2028");
			if (entries.length == 1 && type.equals(entries[0])) {
				return null;
			}
			for (int i = 0; i < entries.length; ++i) {
				if (entries[i] != null && !entries[i].isEmpty()
						&& type.compareTo(entries[i]) != 0) {
					if (sb.length() > 0) {
						sb.append("\u2028");
					}
					sb.append(entries[i]);
				}
			}
			typesStr = sb.toString();
		}
		return typesStr;
	}

	static public Uri removeType(Uri uri, String type) {
		if (uri != null) {
			final String typesStr = removeTypeEntry(
					uri.getQueryParameter("types"), type);
			// A null or empty remainder removes the types key entirely instead of leaving
			// "types=".
			if (typesStr != null && !typesStr.isEmpty()) {
				uri = setParam(uri, "types", typesStr);
			} else {
				uri = withoutParam(uri, "types");
			}
		}
		return uri;
	}

	/**
	 * Removes every copy of the key first, then appends it at the end of the query, so its place
	 * in the query changes. A null or empty pValue leaves the key removed.
	 */
	static public Uri setParam(Uri uri, String pKey, String pValue) {
		if (uri != null && pKey != null) {
			uri = withoutParam(uri, pKey);
			if (uri != null) {
				Uri.Builder b = uri.buildUpon();
				if (pValue != null && !pValue.isEmpty()) {
					b = b.appendQueryParameter(pKey, pValue);
				}
				uri = b.build();
			}
		}

		return uri;
	}

	static public Uri withoutParam(Uri uri, String pKey) {
		if (uri != null && pKey != null) {
			// Rebuilds the query from the parameter names in their order and skips pKey.
			// getQueryParameter gives only the first value of each name, so repeated keys shrink
			// to one pair.
			Uri.Builder b = uri.buildUpon();
			b = b.clearQuery();
			final Set<String> params = uri.getQueryParameterNames();
			if (params != null) {
				for (String key : params) {
					if (pKey.compareTo(key) != 0) {
						b = b.appendQueryParameter(key,
								uri.getQueryParameter(key));
					}
				}
			}
			uri = b.build();
			uri = uri.buildUpon().build();
		}

		return uri;
	}

	static public Uri tabUri(String vehicleId, String vehicleFamilyTitle) {
		return appUriWithParams(EyeGuideCFApp.getInstance().themesVehiclesHost,
				new String[] { "title", "id" }, new String[] {
						vehicleFamilyTitle, vehicleId });
	}

	static public Uri pageTitleUri(String pageId, String title) {
		return appUriWithParams(EyeGuideCFApp.getInstance().themesHost, new String[] {
				"title", "id" }, new String[] { title, pageId });
	}

	static public Uri themeUri(String themeId, String title, String linkId) {
		return appUriWithParams(EyeGuideCFApp.getInstance().hallHost, new String[] {
				"id", "title", "theme_id" }, new String[] { themeId, title,
				linkId });
	}

	static public Uri listUri(String listId) {
		return idUri(EyeGuideCFApp.getInstance().productsHost, listId);
	}

	static public Uri guideUri(String pageId) {
		return idUri(EyeGuideCFApp.getInstance().childrenHost, pageId);
	}

	static public Uri currentUri() {
		// Copies the path and query of the configured intro URL onto the webview host. isIndex=1
		// is always put first, then each of the intro URL's parameters with its first value.
		final Uri furi = Uri.parse(AppSettings.getIntroUrl());
		final String pathStr = furi.getPath();
		final Set<String> qnames = furi.getQueryParameterNames();
		final List<String> keys = new ArrayList<String>();
		final List<String> values = new ArrayList<String>();
		keys.add("isIndex");
		values.add("1");
		if (qnames != null) {
			for (final String key : qnames) {
				final String value = furi.getQueryParameter(key);
				if (value != null) {
					keys.add(key);
					values.add(value);
				}
			}
		}
		return UriFactory.appPathUri(pathStr, keys
				.toArray(new String[keys.size()]), values
				.toArray(new String[values.size()]));
	}

	static public String relativePath(URL url) {
		final String relativeStr = fileBase();
		final String urlStr = url.toString();
		if (urlStr.startsWith(relativeStr)) {
			return urlStr.substring(relativeStr.length());
		}
		return url.toString();
	}

	static public String stripFileBase(String urlStr) {
		final String relativeStr = fileBase();
		if (urlStr != null && urlStr.startsWith(relativeStr)) {
			return UriFactory.pathUri(urlStr.substring(relativeStr.length()))
					.toString();
		}
		return urlStr;
	}

	static public boolean hasWebView() {
		return EyeGuideCFApp.getInstance().getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_WEBVIEW);
	}

	/**
	 * Returns true only when package info for the system WebView package is found, and logs its
	 * version then. A NameNotFoundException gives false.
	 */
	static public boolean isWebViewInstalled() {
		boolean possible = true;
		PackageInfo pinfo = null;
		try {
			pinfo = EyeGuideCFApp.getInstance().getPackageManager()
					.getPackageInfo("com.google.android.webview", 0);
			if (pinfo != null) {
				AppLogger.logInfo("webview version " + pinfo.versionName);
			}
		} catch (PackageManager.NameNotFoundException e) {
			pinfo = null;
		}
		possible = (pinfo != null);
		return possible;
	}

	/**
	 * Only the query is cleared. The scheme, authority, path and fragment are kept.
	 */
	static public String stripQuery(String url) {
		final Uri uri = Uri.parse(url);
		final Uri.Builder b = uri.buildUpon();
		b.query("");
		return b.build().toString();
	}

	static private String fileBase() {
		final File dir = StorageManager.INSTANCE.resolveWebDir(true);
		// The trailing slash lets fileUri and the strip helpers join or cut plain relative names.
		return "file://" + dir.getAbsolutePath() + "/";
	}

	static public Uri fileUri(String filename) {
		return Uri.parse(fileBase() + filename);
	}

	static public Uri toAppFileUri(Uri uri) {
		if (uri != null && isFileScheme(uri.getScheme())) {
			final String dirStr = StorageManager.INSTANCE.getWebDir()
					.getAbsolutePath();
			if (uri.getPath().startsWith(dirStr)) {
				Uri.Builder b = uri.buildUpon();
				b.scheme(EyeGuideCFApp.getInstance().uriSchema);
				b.authority(EyeGuideCFApp.getInstance().webviewHost);
				b.path(uri.getPath().substring(dirStr.length()));
				uri = b.build();
			}
		}
		return uri;
	}

	static public Uri pathUri(String indexPage) {
		return appPathUri(indexPage, null, null);
	}

	static public Uri zoomablePathUri(String indexPage) {
		return appPathUri(indexPage, new String[] { "zoomEnabled" }, new String[] { "1" });
	}

	/**
	 * The argument is joined in unchanged, so it may carry a path after the host, as appPathUri
	 * relies on.
	 */
	static public Uri appUri(String hostOrUriPath) {
		return schemeUri(EyeGuideCFApp.getInstance().uriSchema, hostOrUriPath);
	}

	static public Uri appUriWithPath(String host, String pathStr) {
		return schemeUriPath(EyeGuideCFApp.getInstance().uriSchema, host, pathStr);
	}

	static public Uri appUriWithParam(String host, String key, String value) {
		return appUriWithSingle(EyeGuideCFApp.getInstance().uriSchema, host, key, value);
	}

	static public Uri appUriWithParams(String host, String[] keys,
			String[] values) {
		return buildAppUri(EyeGuideCFApp.getInstance().uriSchema, host, keys, values);
	}

	static public Uri appPathUri(String indexPage, String[] keys,
			String[] values) {
		// The page is appended after "/" to the host string, so Uri.parse reads it as the path, as
		// in <scheme>://<webviewHost>/chat.html?....
		return appUriWithParams(EyeGuideCFApp.getInstance().webviewHost + "/"
				+ indexPage, keys, values);
	}

	/**
	 * This is plain string joining with no encoding, so characters reserved in URIs within the
	 * host or path change how it parses.
	 */
	static public Uri schemeUri(String scheme, String hostOrUriPath) {
		return Uri.parse(scheme + "://" + hostOrUriPath);
	}

	static public Uri schemeUriPath(String scheme, String host, String pathStr) {
		return Uri.parse(scheme + "://" + host + "/" + pathStr);
	}

	static public Uri appUriWithSingle(String scheme, String host,
			String key, String value) {
		return buildAppUri(scheme, host, new String[] { key },
				new String[] { value });
	}

	static public Uri buildAppUri(String scheme, String host, String[] keys,
			String[] values) {
		if (keys != null && values != null && keys.length != values.length) {
			return null;
		}
		Uri uri = schemeUri(scheme, host);
		if (keys != null && values != null) {
			Uri.Builder b = uri.buildUpon();
			for (int i = 0; i < keys.length; ++i) {
				// Pairs with an empty or null key or value are skipped. keys {"id","title"} with
				// values {"7",null} give <scheme>://host?id=7. appendQueryParameter encodes the
				// values.
				if (!TextUtils.isEmpty(keys[i]) && !TextUtils.isEmpty(values[i])) {
					b = b.appendQueryParameter(keys[i], values[i]);
				}
			}
			uri = b.build();
		}
		return uri;
	}

	static public Uri idUri(String host, String guid) {
		return appUriWithSingle(EyeGuideCFApp.getInstance().uriSchema, host, "id",
				guid);
	}

	static private Uri urlTitleReturnUri(String host, String url, String title,
			String returnUrl) {
		// Here returnUrl is written under "return", next to url and title.
		return appUriWithParams(host, new String[] { "url", "title", "return" },
				new String[] { url, title, returnUrl });
	}

	static private Uri redirectUri(String redirectName, String url, String title) {
		return appUriWithParams(redirectName,
				new String[] { "url", "return" }, new String[] { url, title });
	}

	static public String joinSeparated(String[] pIds) {
		// pIds must be non-null. StringBuilder writes a null element as the text "null", and a
		// one-element array gives that element with no separator.
		StringBuilder joined = new StringBuilder();
		for (int i = 0; i < pIds.length; ++i) {
			joined.append(pIds[i]);
			if (i != pIds.length - 1) {
				joined.append("\u2028");
			}
		}
		return joined.toString();
	}

	static public boolean isEgcfLink(String scheme) {
		// Compares against the fixed alternate link scheme, case-sensitively.
		return (scheme != null && scheme.equals("egcf-link"));
	}

	static public boolean isEgcfOrAppLink(String scheme) {
		return (scheme != null && ((scheme.equals(EyeGuideCFApp
				.getInstance().uriSchema)) || isEgcfLink(scheme)));
	}

	static public Uri toAppScheme(Uri uri) {
		final String linkScheme = uri.getScheme();
		if (isEgcfLink(linkScheme) == true) {
			final String linkUri = uri.toString();
			final String egcfUri = linkUri.substring(linkScheme.length());
			return Uri.parse(EyeGuideCFApp.getInstance().uriSchema + egcfUri);
		}
		return uri;
	}

	static public Uri uriForItem(Item item) {
		// The instanceof checks run in order, so an item that matches more than one type gets the
		// URI of the first matching branch. An item of no listed type, or null, gives null.
		Uri uri = null;
		if (item instanceof ContentNode) {

			ContentNode contentNode = (ContentNode) item;
			uri = pageTitleUri(item.getId(), contentNode.getDisplayTitle());

		} else if (item instanceof Firm) {
			uri = UriFactory.itemIdUri(item.getId());
		} else if (item instanceof Appointment) {
			Appointment dateItem = (Appointment) item;
			// getDetail() must be non-null for Appointment items, and its id becomes child_id.
			uri = UriFactory.examinationUri(dateItem.getExaminationId(), dateItem.getDetail().getId());
		} else if (item instanceof Talk) {
			uri = UriFactory.atStandUri(item.getId());
		} else if (item instanceof Vehicle) {
			uri = UriFactory.pageUriById(item.getId());
		} else if (item instanceof Product) {
			uri = UriFactory.listUri(item.getId());
		} else if (item instanceof Brand) {
			uri = UriFactory.cardUri(item.getId());
		} else if (item instanceof Theme) {
			uri = UriFactory.linkUri((Theme)item);
		} else if (item instanceof Contact) {
			uri = UriFactory.accountUri(item.getId());
		} else if (item instanceof PressInfosEntity) {
			uri = UriFactory.dataUri(item.getId());
		} else if (item instanceof Person) {
			uri = UriFactory.mailUri(item.getId());
		} else if (item instanceof Job) {
			uri = UriFactory.pageUri(item.getId());
		} else if (item instanceof LicenseEntry) {
			uri = UriFactory.licenseUri((LicenseEntry) item);
		} else if (item instanceof MapMarker) {
			// A map marker opens on the hall host with the map's root station as id, the marker
			// label as title and the marker's own type as the types list.
			uri = UriFactory.typesUri(MapManager.getInstance().getRootStation().getId(), ((MapMarker)item).getLabel(), (MapMarker) item);
		}
		return uri;
	}

	static public Uri calendarTitleUri() {
		return appUriWithParam(EyeGuideCFApp.getInstance().calendarHost, "title", EyeGuideCFApp
				.getInstance().getString(R.string.calendar_text));
	}

	static public String httpUri(String uri) {
		if (!uri.startsWith("http://") && !uri.startsWith("https://")) {
			uri = "http://" + uri;
		}
		return uri;
	}

	/**
	 * The result is true when both are null, or both are non-null and equal. When exactly one is
	 * null the XOR is true, and its negation makes the result false.
	 */
	static public boolean sameUri(Uri uri1, Uri uri2) {
		return (uri1 == null || uri2 == null || uri1.equals(uri2)) && !(uri1 != null ^ uri2 != null);
	}

	static public boolean isHttpScheme(String scheme) {
		return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
	}

	static public boolean isFileScheme(String scheme) {
		return "file".equalsIgnoreCase(scheme);
	}

	static public boolean isHttpUri(String uriStr) {
		if (uriStr != null) {
			return isHttpScheme(Uri.parse(uriStr).getScheme());
		}
		return false;
	}

	/**
	 * Only "true" in any letter case, or exactly "1", count as true. "yes", "0", null and "" give
	 * false.
	 */
	static public boolean isTrueValue(String value) {
		if (TextUtils.isEmpty(value))
			return false;
		return (value.equalsIgnoreCase("true") || value.equals("1"));
	}

	/**
	 * Objects that are not products always count as active. Products count as active only when
	 * isActive() says so.
	 */
	static public boolean isActive(Object item) {
		if (item instanceof Product) {
			Product product = (Product) item;
			if (!product.isActive())
				return false;
		}
		return true;
	}

	/**
	 * This tests for a launch intent, so an installed package without a launchable activity counts
	 * as not installed.
	 */
	static public boolean isPackageInstalled(String packageName) {
		final Intent intent = EyeGuideCFApp.getInstance().getPackageManager()
				.getLaunchIntentForPackage(packageName);
		return intent != null;
	}

	static public String packUrl(String pathName) {
		// The update host and encodedKey are placed in the URL's user-info part before "@",
		// followed by the fixed pack path and pathName.
		return new StringBuilder("https://").append(
				EyeGuideCFApp.getInstance().updateHost).append(":").append(
				EyeGuideCFApp.getInstance().encodedKey).append(
				"@packs.example/eccpack/").append(pathName).toString();
	}

	static public boolean isSocialAppInstalled(SocialLink.Network network) {
		switch (network) {

		case GOOGLEPLUS:
			return isPackageInstalled("com.google.android.apps.plus");
		case TWITTER:
			return isPackageInstalled("com.twitter.android");
		case LINKEDIN:
			return isPackageInstalled("com.linkedin.android");
		case YOUTUBE:
			return isPackageInstalled("com.google.android.youtube");
		// Any network without a case returns false.
		default:
			break;
		}
		return false;
	}

	static public boolean isSocialUri(Uri uri) {
		// uri must be non-null. Hosts are matched case-insensitively against exact names only, so
		// other subdomains return false even when the app is installed.
		String host = uri.getHost();
		if ("www.youtube.com".equalsIgnoreCase(host)) {
			return isSocialAppInstalled(SocialLink.Network.YOUTUBE);
		} else if ("www.twitter.com".equalsIgnoreCase(host)
				|| "twitter.com".equalsIgnoreCase(host)) {
			return isSocialAppInstalled(SocialLink.Network.TWITTER);
		} else if ("www.linkedin.com".equalsIgnoreCase(host)) {
			return isSocialAppInstalled(SocialLink.Network.LINKEDIN);
		}
		return false;
	}

	static public Uri cardUri(String id) {
		return idUri(EyeGuideCFApp.getInstance().brandHost, id);
	}

	static public Uri linkUri(Theme theme) {
		// An entity id with no scheme is treated as a page under the webview host. Anything with a
		// scheme is returned as parsed.
		final Uri uri = Uri.parse(theme.getEntityId());
		if (uri.getScheme() == null) {
			return pathUri(theme.getEntityId());
		}
		return uri;
	}

	static public Uri chatUri(Contact contact) {
		// contact must be non-null, and its name must be too, because chatUri splits it for
		// initials.
		return chatUri(contact.getId(), contact.getName(),
				contact.getPhoto());
	}

	/**
	 * The favourites sync login for the stored account user; FragmentRouter opens it in a
	 * FavSyncFragment.
	 */
	static public Uri buildFavSyncUri(String user, String title) {
		// A null or empty user or title is left out of the query by buildAppUri.
		return appUriWithParams(EyeGuideCFApp.getInstance().vmpSyncAuthHost,
				new String[] { "user", "title" }, new String[] { user, title });
	}
}
