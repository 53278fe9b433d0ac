/*
 * Maps app URIs to the Fragment that shows them, using two routing tables: indexRouteFragment for
 * detail links and non-index web pages, and routeFragment(Uri) for lists, overviews and index
 * pages. Both tables read the host and scheme and test the isIndex query flag, which counts only
 * when it equals "1", to split web, file and http links between them. Both store the URI string
 * under "uri" in the new fragment's arguments. The two LinkTarget entry points run one table and
 * then copy the request's extras and session state onto the result. fallbackFragment chooses among
 * web-based fragments.
 */
package de.teldatix.android.eyeguidecf.util;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import de.teldatix.android.eyeguidecf.AppLogger;
import de.teldatix.android.eyeguidecf.AppSettings;
import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.StorageManager;
import de.teldatix.android.eyeguidecf.ewes.R;
import de.teldatix.android.eyeguidecf.fragments.HandshakeFragment;
import de.teldatix.android.eyeguidecf.fragments.CfinderFragment;
import de.teldatix.android.eyeguidecf.fragments.FavSyncFragment;
import de.teldatix.android.eyeguidecf.fragments.FavoritesFragment;
import de.teldatix.android.eyeguidecf.fragments.ImageFragment;
import de.teldatix.android.eyeguidecf.fragments.IntroPageClient;
import de.teldatix.android.eyeguidecf.fragments.MapFragment;
import de.teldatix.android.eyeguidecf.fragments.MapPageClient;
import de.teldatix.android.eyeguidecf.fragments.NoteEditFragment;
import de.teldatix.android.eyeguidecf.fragments.OAuthUrlHandlingFragment;
import de.teldatix.android.eyeguidecf.fragments.QrScanFragment;
import de.teldatix.android.eyeguidecf.fragments.RssViewerFragment;
import de.teldatix.android.eyeguidecf.fragments.UrlHandlingWebFragment;
import de.teldatix.android.eyeguidecf.fragments.WebFragment;
import de.teldatix.android.eyeguidecf.fragments.WebPageHandler;
import de.teldatix.android.eyeguidecf.detail.BrandDetailsFragment;
import de.teldatix.android.eyeguidecf.detail.ExhibitorDetailsFragment;
import de.teldatix.android.eyeguidecf.detail.JobDetailsFragment;
import de.teldatix.android.eyeguidecf.detail.PersonDetailsFragment;
import de.teldatix.android.eyeguidecf.detail.PressInfoFragment;
import de.teldatix.android.eyeguidecf.detail.ProductDetailsFragment;
import de.teldatix.android.eyeguidecf.detail.TalkDetailsFragment;
import de.teldatix.android.eyeguidecf.matchmaking.ChatFragment;
import de.teldatix.android.eyeguidecf.matchmaking.MatchmakingFragment;
import de.teldatix.android.eyeguidecf.matchmaking.MatchmakingListFragment;
import de.teldatix.android.eyeguidecf.matchmaking.ProfileEditFragment;
import de.teldatix.android.eyeguidecf.matchmaking.SearchResultsFragment;
import de.teldatix.android.eyeguidecf.fragments.voting.VotingFragment;
import de.teldatix.android.eyeguidecf.fragments.voting.VotingPageFragment;
import de.teldatix.android.eyeguidecf.childform.ChildCreateFragment;
import de.teldatix.android.eyeguidecf.childform.ChildListFragment;
import de.teldatix.android.eyeguidecf.childform.AroundMeFragment;
import de.teldatix.android.eyeguidecf.childform.EntityListFragment;
import de.teldatix.android.eyeguidecf.childform.ExportReminderFragment;
import de.teldatix.android.eyeguidecf.childform.MainMenuFragment;
import de.teldatix.android.eyeguidecf.core.childform.calendar.FavouritesCalendarFragment;
import de.teldatix.android.eyeguidecf.core.childform.calendar.ThemesCalendarFragment;
import de.teldatix.android.eyeguidecf.favourites.FavouritesExportFragment;
import de.teldatix.android.eyeguidecf.favourites.FavouritesListFragment;
import de.teldatix.android.eyeguidecf.search2.EntitySearchFragment;
import de.teldatix.android.eyeguidecf.settings.ui.SettingsFragment;

public class FragmentRouter {
	/**
	 * Uses the detail table; when no detail route matches, the result is null and nothing is
	 * copied.
	 */
	public static Fragment routeFragment(LinkTarget request) {
		Fragment fragment = indexRouteFragment(request.getUri());
		copyRequestArgs(fragment, request);
		return fragment;
	}

	// Resolves detail links and non-index pages.
	public static Fragment indexRouteFragment(Uri uri) {
		// A null URI returns null before the host is read.
		if (uri == null) {
			return null;
		}

		// A missing isIndex, or any value other than "1" such as "true", counts as not index.
		boolean isIndex = uri.getQueryParameter("isIndex") != null && uri.getQueryParameter("isIndex").equals("1");

		final String host = uri.getHost();
		final String scheme = uri.getScheme();
		Fragment fragment = null;

		// Under the app-link scheme, host must be non-null because every branch calls
		// equalsIgnoreCase on it. Branches are tested in order and the first match wins. A
		// companies link with an id and no mainId opens exhibitor details; with a mainId it is not
		// opened here, and routeFragment(Uri) lists it instead.
		if (UriFactory.isEgcfOrAppLink(scheme)) {
			if (host.equalsIgnoreCase(EyeGuideCFApp.getInstance().companiesHost) &&
					hasId(uri) && TextUtils.isEmpty(uri.getQueryParameter("mainId"))) {
				fragment = new ExhibitorDetailsFragment();
			} else if ((host.equalsIgnoreCase(EyeGuideCFApp.getInstance().talksHost) ||
					host.equalsIgnoreCase(EyeGuideCFApp.getInstance().companyAppointmentHost)) && hasId(uri)) {
				fragment = new TalkDetailsFragment();
			}
			else if (host.equalsIgnoreCase(EyeGuideCFApp.getInstance().talksHost) &&
					hasQueryParam(uri, "examination_id") && hasQueryParam(uri, "child_id"))
			{
				fragment = new TalkDetailsFragment();
			}
			else if (host.equalsIgnoreCase(EyeGuideCFApp.getInstance().productsHost) && hasId(uri)) {
				fragment = new ProductDetailsFragment();
			}
			else if (host.equalsIgnoreCase(EyeGuideCFApp.getInstance().vehiclesHost) && hasId(uri)) {
				fragment = new ProductDetailsFragment();
			}
			else if (host.equalsIgnoreCase(EyeGuideCFApp.getInstance().jobsHost) && hasId(uri)) {
				fragment = new JobDetailsFragment();
			}
			else if (host.equalsIgnoreCase(EyeGuideCFApp.getInstance().brandHost) && hasId(uri)) {
				fragment = new BrandDetailsFragment();
			}
			else if (host.equalsIgnoreCase(EyeGuideCFApp.getInstance().infoHost) && hasId(uri)) {
				fragment = new PressInfoFragment();
			}
			else if (host.equalsIgnoreCase(EyeGuideCFApp.getInstance().personHost) && hasId(uri)) {
				fragment = new PersonDetailsFragment();
			}
			else if (host.equalsIgnoreCase(EyeGuideCFApp.getInstance().imageHost)) {
				fragment = new ImageFragment();
			}
			else if (host.equalsIgnoreCase(EyeGuideCFApp.getInstance().settingsHost)) {
				fragment = new SettingsFragment();
			}
			else if (host.equalsIgnoreCase(EyeGuideCFApp.getInstance().handshakeHost)) {
				fragment = new HandshakeFragment();
			}
			else if ((host.equalsIgnoreCase(EyeGuideCFApp.getInstance().webviewHost) && !isIndex)
					|| host.equalsIgnoreCase(EyeGuideCFApp.getInstance().linkedinAuthHost)
					|| host.equalsIgnoreCase(EyeGuideCFApp.getInstance().myBookfairAuthHost)
					|| host.equalsIgnoreCase(EyeGuideCFApp.getInstance().vmpSyncAuthHost)
					|| host.equalsIgnoreCase(EyeGuideCFApp.getInstance().vmpAttendeeProfileAuthHost)) {
				fragment = fallbackFragment(uri, scheme, host);
			}
			else if (host.equalsIgnoreCase(EyeGuideCFApp.getInstance().favExportHost)) {
				fragment = new FavouritesExportFragment();
			}
			else if (host.equalsIgnoreCase(EyeGuideCFApp.getInstance().votingAction)) {
				fragment = new VotingFragment();
			}
			else if (host.equalsIgnoreCase(EyeGuideCFApp.getInstance().picsHost)) {
				fragment = fallbackFragment(uri, scheme, host);
			}
			else if (host.equalsIgnoreCase(EyeGuideCFApp.getInstance().matchmakingAction) && uri.getQueryParameter("id") != null) {
				fragment = new de.teldatix.android.eyeguidecf.matchmaking.PersonDetailsFragment();
			}
		} else if ((UriFactory.isFileScheme(scheme) || UriFactory.isHttpScheme(scheme)) && !isIndex) {
			fragment = fallbackFragment(uri, scheme, host);
		}

		// Arguments are attached only on a match. copyRequestArgs calls getArguments().putAll, so
		// it needs this Bundle to exist already.
		if (fragment != null) {
			Bundle args = new Bundle();
			args.putString("uri", uri.toString());
			fragment.setArguments(args);
		}
		return fragment;
	}

	/**
	 * Same steps as routeFragment(LinkTarget), but uses the list and index table.
	 */
	public static Fragment fragmentForRequest(LinkTarget request) {
		Fragment fragment = routeFragment(request.getUri());
		copyRequestArgs(fragment, request);
		return fragment;
	}

	// Resolves list and overview links and index pages.
	public static Fragment routeFragment(Uri uri) {
		if (uri == null) {
			return null;
		}

		// Same isIndex rule as in the detail table: only the exact value "1" counts.
		boolean isIndex = (uri.getQueryParameter("isIndex") != null) && uri.getQueryParameter("isIndex").equals("1");
		final String host = uri.getHost();
		final String scheme = uri.getScheme();
		Fragment fragment = null;
		// The Bundle is built before branching so that some branches can add keys such as reload,
		// decodeFormat and mode before it is attached.
		Bundle args = new Bundle();
		args.putString("uri", uri.toString());

		if (UriFactory.isEgcfOrAppLink(scheme)) {
			// All theme hosts except the companies theme open the entity list; the companies theme
			// opens AroundMeFragment.
			if (host.equalsIgnoreCase(EyeGuideCFApp.getInstance().themesHost) ||
					host.equalsIgnoreCase(EyeGuideCFApp.getInstance().themesTalksHost) ||
					host.equalsIgnoreCase(EyeGuideCFApp.getInstance().themesProductsHost) ||
					host.equalsIgnoreCase(EyeGuideCFApp.getInstance().themesVehiclesHost) ||
					host.equalsIgnoreCase(EyeGuideCFApp.getInstance().themesJobsHost)) {
				fragment = new EntityListFragment();
			} else if (host.equalsIgnoreCase(EyeGuideCFApp.getInstance().themesCompaniesHost)) {
				fragment = new AroundMeFragment();
			} else if (host.equalsIgnoreCase(EyeGuideCFApp.getInstance().companiesHost) &&
					(!hasId(uri) || !TextUtils.isEmpty(uri.getQueryParameter("mainId")))) {
				fragment = new EntityListFragment();
			} else if (((host.equalsIgnoreCase(EyeGuideCFApp.getInstance().talksHost) ||
					host.equalsIgnoreCase(EyeGuideCFApp.getInstance().personHost) ||
					host.equalsIgnoreCase(EyeGuideCFApp.getInstance().productsHost) ||
					host.equalsIgnoreCase(EyeGuideCFApp.getInstance().vehiclesHost) ||
					host.equalsIgnoreCase(EyeGuideCFApp.getInstance().jobsHost) ||
					host.equalsIgnoreCase(EyeGuideCFApp.getInstance().licensesHost) ||
					host.equalsIgnoreCase(EyeGuideCFApp.getInstance().brandHost) ||
					host.equalsIgnoreCase(EyeGuideCFApp.getInstance().infoHost))) && !hasId(uri)) {
				fragment = new EntityListFragment();
			} else if (host.equalsIgnoreCase(EyeGuideCFApp.getInstance().licensesHost) && hasId(uri)) {
				fragment = new EntityListFragment();
			} else if (host.equalsIgnoreCase(EyeGuideCFApp.getInstance().favoritesHost)) {
				fragment = new FavouritesListFragment();
			} else if (host.equalsIgnoreCase(EyeGuideCFApp.getInstance().dbSearchHost)) {
				if (!TextUtils.isEmpty(uri.getQueryParameter("searchStr"))) {
					fragment = new EntitySearchFragment();
				} else {
					fragment = new de.teldatix.android.eyeguidecf.search2.SearchResultsFragment();
				}
			} else if (host.equalsIgnoreCase(EyeGuideCFApp.getInstance().hallHost)) {
				// A toiletType or showcfinder parameter selects the finder as long as it is
				// present, even when empty; otherwise the hall map is shown.
				if (uri.getQueryParameter("toiletType") != null || uri.getQueryParameter("showcfinder") != null) {
					fragment = new CfinderFragment();
				} else {
					fragment = new MapFragment();
				}
			} else if (host.equalsIgnoreCase(EyeGuideCFApp.getInstance().rssReaderHost)) {
				fragment = new RssViewerFragment();
				args.putString("reload", "true");
			} else if (host.equalsIgnoreCase(EyeGuideCFApp.getInstance().dbScanHost)) {
				// Without a camera only a toast is shown, fragment stays null, and the method
				// returns null.
				Context context = EyeGuideCFApp.getInstance().getApplicationContext();
				if (DeviceUtils.isCameraAvailable(context)) {
					fragment = new QrScanFragment();
					args.putString("decodeFormat", "qrcode");
					String scanMode = uri.getQueryParameter("mode");
					// The scan mode is copied only when the link carries one.
					if (scanMode != null) args.putString("mode", scanMode);
				} else {
					Toast.makeText(context, EyeGuideCFApp.getInstance().getString(R.string.not_supported_feature_text), Toast.LENGTH_SHORT).show();
				}
			} else if (host.equalsIgnoreCase(EyeGuideCFApp.getInstance().notesHost)) {
				fragment = new NoteEditFragment();
			} else if (host.equalsIgnoreCase(EyeGuideCFApp.getInstance().webviewHost) && isIndex) {
				fragment = fallbackFragment(uri, scheme, host);
			} else if (host.equalsIgnoreCase(EyeGuideCFApp.getInstance().favCalendarHost)) {
				fragment = new FavouritesCalendarFragment();
			} else if (host.equalsIgnoreCase(EyeGuideCFApp.getInstance().calendarHost)) {
				fragment = new ThemesCalendarFragment();
			} else if (host.equalsIgnoreCase(EyeGuideCFApp.getInstance().mainMenuAction)) {
				fragment = new MainMenuFragment();
			} else if (host.equalsIgnoreCase(EyeGuideCFApp.getInstance().childrenHost)) {
				// A missing or empty id opens the child list with its filter hidden. Any other id
				// opens the create form, and the value "-1" opens it without setting a child id.
				final String id = uri.getQueryParameter("id");
				if (TextUtils.isEmpty(id)) {
					final ChildListFragment childListFragment = new ChildListFragment();
					childListFragment.setFilterVisible(false);
					fragment = childListFragment;
				} else {
					ChildCreateFragment childCreateFragment = new ChildCreateFragment();
					if (id != null && !id.equals("-1")) {
						childCreateFragment.setChildId(id);
					}
					fragment = childCreateFragment;
				}
			} else if (host.equalsIgnoreCase(EyeGuideCFApp.getInstance().examinationsHost)) {
				fragment = new ExportReminderFragment();
			} else if (host.equalsIgnoreCase(EyeGuideCFApp.getInstance().matchmakingAction)) {
				// The path must be non-null here. The leading slash is stripped so that a path of
				// "/edit" compares as "edit".
				String path = uri.getPath();
				if (path.startsWith("/")) {
					path = path.substring(1);
				}
				// Paths other than edit, list, filter and chats, compared without regard to case,
				// produce no fragment.
				if (path.equalsIgnoreCase("edit")) {
					fragment = new ProfileEditFragment();
				} else if (path.equalsIgnoreCase("list") || path.equalsIgnoreCase("filter")) {
					fragment = new MatchmakingListFragment();
				} else if (path.equalsIgnoreCase("chats")) {
					fragment = new SearchResultsFragment();
				} else {
					 uri.getQueryParameter("id");
				}
			}
		} else if ((UriFactory.isFileScheme(scheme) || UriFactory.isHttpScheme(scheme)) && isIndex) {
			fragment = fallbackFragment(uri, scheme, host);
		}

		if (fragment != null) {
			fragment.setArguments(args);
		}
		return fragment;
	}

	// Picks the web based fragment for local pages and auth hosts; defaults to a plain web view.
	private static Fragment fallbackFragment(Uri uri, String scheme, String host) {
		// For file URIs the full path is compared with the absolute path of each of the three
		// bundled web files, so only those exact files get special fragments. Any other file falls
		// through to WebFragment.
		if (UriFactory.isFileScheme(scheme)) {
			if (StorageManager.INSTANCE.getWebFile("favorites.html").getAbsolutePath().equals(uri.getPath())) {
				return new FavoritesFragment();
			} else if (StorageManager.INSTANCE.getWebFile("quicklinks.html").getAbsolutePath().equals(uri.getPath())) {
				return new WebPageHandler();
			} else if (StorageManager.INSTANCE.getWebFile("voting.html").getAbsolutePath().equals(uri.getPath())) {
				return new VotingPageFragment();
			}
		} else if (host.equalsIgnoreCase(EyeGuideCFApp.getInstance().webviewHost)) {
			final String page = uri.getPath();
			if (TextUtils.isEmpty(StorageManager.INSTANCE.getWebPath(page))) {
				AppLogger.logError("path for url " + uri.toString() + " does not exist: \"" + page + "\"");
				return null;
			}
			String pageName = page;
			// The leading slash is dropped so that "/favorites.html" matches "favorites.html".
			if (pageName != null && pageName.startsWith("/")) pageName = pageName.substring(1);
			if ("favorites.html".equals(pageName)) {
				return new FavoritesFragment();
			} else if ("quicklinks.html".equals(pageName)) {
				return new WebPageHandler();
			} else if ("matchmaking.html".equals(pageName) || "matchmaking_edit.html".equals(pageName)) {
				return new MatchmakingFragment();
			} else if ("chat.html".equals(pageName)) {
				return new ChatFragment();
			} else if ("voting.html".equals(pageName)) {
				return new VotingPageFragment();
			} else if (pageName != null && pageName.equals(AppSettings.getIntroUrlWithoutQuery())) {
				return new IntroPageClient();
			}
		} else if (host.equalsIgnoreCase(EyeGuideCFApp.getInstance().linkedinAuthHost)) {
			return new MapPageClient();
		} else if (host.equalsIgnoreCase(EyeGuideCFApp.getInstance().myBookfairAuthHost)) {
			return new UrlHandlingWebFragment();
		} else if (host.equalsIgnoreCase(EyeGuideCFApp.getInstance().vmpAttendeeProfileAuthHost)) {
			return new OAuthUrlHandlingFragment();
		} else if (host.equalsIgnoreCase(EyeGuideCFApp.getInstance().vmpSyncAuthHost)) {
			return new FavSyncFragment();
		}
		// Any URI that none of the branches above match gets a plain WebFragment.
		return new WebFragment();
	}

	/**
	 * Extras are merged into the arguments the router set, so an extra with the same key, such as
	 * "uri", overwrites the router's value. The request's session is applied as the initial saved
	 * state. A non-null fragment must already have arguments, and both routing tables set them on
	 * every fragment they return.
	 */
	private static void copyRequestArgs(Fragment fragment, LinkTarget request) {
		if (fragment != null) {
			Bundle extras = request.getExtras();
			if (extras != null) {
				fragment.getArguments().putAll(extras);
			}
			fragment.setInitialSavedState(request.getSession());
		}
	}

	/**
	 * True when id, or failing that persistentId, is non-empty.
	 */
	public static Boolean hasId(Uri uri) {
		return !TextUtils.isEmpty(getIdParam(uri));
	}

	/**
	 * A parameter that is present but empty counts as absent.
	 */
	public static Boolean hasQueryParam(Uri uri, String name) {
		return !TextUtils.isEmpty(getQueryParam(uri, name));
	}

	/**
	 * An empty or missing id falls back to persistentId; for ?id=&persistentId=42 the result is
	 * "42".
	 */
	public static String getIdParam(Uri uri) {
		final String id = uri.getQueryParameter("id");
		return TextUtils.isEmpty(id) ? uri.getQueryParameter("persistentId") : id;
	}

	public static String getQueryParam(Uri uri, String paramName) {
		return uri.getQueryParameter(paramName);
	}
}
