/*
 * Maps an app-internal Uri to the ListController that shows it. createController compares the
 * Uri's host with the host names held by the EyeGuideCFApp instance and hands the Uri to one
 * private factory per host. Most factories read an id through FragmentRouter.getIdParam and throw
 * when a required id is empty. They then load a ContentNode of ContentKind.LIST with a
 * ContentLoader, typed for some hosts, and fall back to EmptyListController when nothing loads.
 * Other factories pick a controller from query parameters such as companyId, mainId or innovation,
 * and a host that matches no branch ends in an exception.
 */
package de.teldatix.android.eyeguidecf.search;

import android.net.Uri;
import android.text.TextUtils;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.core.data.model.base.ContentKind;
import de.teldatix.android.eyeguidecf.core.data.model.content.ContentLoader;
import de.teldatix.android.eyeguidecf.core.data.model.content.ContentNode;
import de.teldatix.android.eyeguidecf.core.data.model.firm.Firm;
import de.teldatix.android.eyeguidecf.jobs.Job;
import de.teldatix.android.eyeguidecf.model.db.entity.product.Product;
import de.teldatix.android.eyeguidecf.g.d.b.vehicle.Vehicle;
import de.teldatix.android.eyeguidecf.fragments.BaseFragment2;
import de.teldatix.android.eyeguidecf.util.FragmentRouter;
import de.teldatix.android.eyeguidecf.util.UriFactory;

/**
 * Holds no state besides the singleton, and each factory builds a new controller on every call, so
 * nothing carries over between routed Uris.
 */
public final class UriRouter {
    /**
     * Created on the first getInstance call and returned by every later call.
     */
    private static UriRouter instance;

    private UriRouter() {
    }

    public static UriRouter getInstance() {
        if (instance == null) {
            instance = new UriRouter();
        }
        return instance;
    }

    /**
     * Checks the query parameters in a fixed order, so selectDestination wins even when mainId is
     * also set. For example, ?mainId=7 gives MainIdSearchRoute, ?selectDestination=true&mainId=7
     * gives RouteStandHandler, and a Uri with neither parameter gives SearchResultsFragment.
     */
    private ListController createSelectionController(Uri uri, ViewHost viewHost) {
        // destination selection requested
        final boolean selection = uri.getBooleanQueryParameter("selectDestination", false);
        if (selection) {
            return new RouteStandHandler(uri, viewHost);
        }

        // restricted to a main id
        final String mainId = uri.getQueryParameter("mainId");
        if (!TextUtils.isEmpty(mainId)) {
            return new MainIdSearchRoute(uri, viewHost);
        }

        return new SearchResultsFragment(uri, viewHost);
    }

    /**
     * Loads the list node through a ContentLoader typed to Firm. An empty id is treated as a
     * malformed Uri and throws, while an id that loads nothing gives an EmptyListController rather
     * than an error. Besides its own host, this is also reached from createItemController for
     * lists that hold only companies.
     */
    private ListController createListController(Uri uri, ViewHost viewHost) throws Exception {
        final String id = FragmentRouter.getIdParam(uri);
        if (TextUtils.isEmpty(id))
            throw new Exception("Uri does not contain persistent id " +
                    uri.toString());

        final ContentNode node = new ContentLoader<>(Firm.class).load(ContentKind.LIST, id);
        if (node == null) {
            return new EmptyListController(viewHost);
        }

        return new AroundMeRoute(node, uri, viewHost);
    }

    private ListController createArticleController(Uri uri, ViewHost viewHost) {
        return new MenuAddChildRoute(uri, viewHost);
    }

    /**
     * Handles the themes host by counting how many of the five content kinds the loaded node
     * holds. When exactly one kind is present, the Uri goes to that kind's factory. When there are
     * zero or several kinds, the node already loaded here is passed to SearchLoader.
     */
    private ListController createItemController(Uri uri, ViewHost viewHost) throws Exception {
        final String id = FragmentRouter.getIdParam(uri);
        if (TextUtils.isEmpty(id)) {
            throw new Exception(
                    "Uri does not contain persistent id " + uri.toString());
        }

        // Loaded untyped, unlike the per-kind factories, because this load only serves to inspect
        // which kinds the list holds.
        final ContentNode node = new ContentLoader<>().load(ContentKind.LIST, id);
        if (node == null) {
            return new EmptyListController(viewHost);
        }

        // a list holding exactly one kind of content is routed to that kind's controller
        if ((node.hasCompanies() ? 1 : 0) + (node.hasTalks() ? 1 : 0) + (node.hasProducts() ? 1 : 0)
                + (node.hasVehicles() ? 1 : 0) + (node.hasJobs() ? 1 : 0) == 1) {
            // Each branch re-resolves the URI itself and loads again by id where it needs a node,
            // so the node loaded here only decides the route. Example: companies plus products
            // counts 2 and goes to SearchLoader.
            if (node.hasCompanies()) {
                return createListController(uri, viewHost);
            } else if (node.hasTalks()) {
                return createContentController(uri, viewHost);
            } else if (node.hasProducts()) {
                // For a products-only list, createCompanyDetailController skips loading entirely
                // when the Uri also carries a non-empty companyId.
                return createCompanyDetailController(uri, viewHost);
            } else if (node.hasVehicles()) {
                return createTypedContentController(uri, viewHost);
            } else if (node.hasJobs()) {
                return createDetailController(uri, viewHost);
            }
        }
        // Also reached when the count is zero, so a node holding none of the five kinds still gets
        // SearchLoader and not EmptyListController.
        return new SearchLoader(node, uri, viewHost);
    }

    private ListController createInfoController(Uri uri, ViewHost viewHost) {
        return new InfoController(uri, viewHost);
    }

    /**
     * Uses the same id check and empty fallback as createListController, with the loader typed to
     * Job. It is reached from the themesJobs host and from lists that hold only jobs.
     */
    private ListController createDetailController(Uri uri, ViewHost viewHost) throws Exception {
        final String id = FragmentRouter.getIdParam(uri);
        if (TextUtils.isEmpty(id)) {
            throw new Exception(
                    "Uri does not contain persistent id " + uri.toString());
        }

        final ContentNode node = new ContentLoader<>(Job.class).load(ContentKind.LIST, id);
        if (node == null) {
            return new EmptyListController(viewHost);
        }

        return new DetailController(node, uri, viewHost);
    }

    private ListController createProfileController(Uri uri, ViewHost viewHost) {
        return new ExhibitorSearch(uri, viewHost);
    }

    private ListController createSettingsController(Uri uri, ViewHost viewHost) {
        return new PersonSearch(uri, viewHost);
    }

    private ListController createChatListController(Uri uri, ViewHost viewHost) {
        return new ChatList(uri, viewHost);
    }

    private ListController createChatController(Uri uri, ViewHost viewHost) {
        return new MatchmakingList(uri, viewHost);
    }

    private ListController createMapController(Uri uri, ViewHost viewHost) {
        return new RoleSearch(uri, viewHost);
    }

    /**
     * Only null counts as absent here. So ?companyId= with an empty value still builds a
     * CompanyController with an empty id, unlike the isEmpty checks used elsewhere.
     */
    private ListController createCompanyController(Uri uri, ViewHost viewHost) {
        String id = uri.getQueryParameter("companyId");
        if (id != null) {
            return new CompanyController(id, uri, viewHost);
        }
        return new CompanyListController(uri, viewHost);
    }

    /**
     * Checks companyId first, then innovationHall, then falls back to the full list. The
     * innovation flag stays null when the parameter is absent, which keeps "absent" apart from
     * "false". For example, ?companyId=3&innovation=false passes Boolean.FALSE, while ?companyId=3
     * passes null.
     */
    private ListController createInnovationController(Uri uri, ViewHost viewHost) {
        String companyId = uri.getQueryParameter("companyId");
        if (companyId != null) {
            Boolean innovation = null;
            if (uri.getQueryParameter("innovation") != null) {
                innovation = uri.getBooleanQueryParameter(
                        "innovation", false);
            }
            return new InnovationController(companyId, innovation, uri, viewHost);
        }

        String innovationHallId = uri.getQueryParameter("innovationHall");
        if (innovationHallId != null)
            return new InnovationHallController(innovationHallId, uri, viewHost);

        return new InnovationListController(uri, viewHost);
    }

    /**
     * Requires the id on both paths. With a non-empty companyId, no node is loaded and both ids go
     * straight to CompanyDetailController. Otherwise the node is loaded typed to Product, and a
     * missing node gives EmptyListController.
     */
    private ListController createCompanyDetailController(Uri uri, ViewHost viewHost)
            throws Exception {
        String id = FragmentRouter.getIdParam(uri);
        if (TextUtils.isEmpty(id)) {
            throw new Exception(
                    "Uri does not contain persistent id " + uri.toString());
        }
        String companyId = uri.getQueryParameter("companyId");

        if (!TextUtils.isEmpty(companyId)) {
            return new CompanyDetailController(companyId, id, uri, viewHost);
        }

        final ContentNode node = new ContentLoader<>(Product.class).load(ContentKind.LIST, id);
        if (node == null) {
            return new EmptyListController(viewHost);
        }
        return new ContentController(node, uri, viewHost);
    }

    private ListController createSearchController(Uri uri, ViewHost viewHost) {
        return new SearchController(uri, viewHost);
    }

    private ListController createWebController(Uri uri, ViewHost viewHost) {
        return new DateRoute(uri, viewHost);
    }

    /**
     * Accepts two Uri forms. If UriFactory.idsFrom returns ids, the single id is neither required
     * nor loaded, and CustomCategoryList gets a null node. If it returns null, the id is required
     * and its node is loaded. Exactly one of node and contentIds is non-null when the controller
     * is built.
     */
    private ListController createContentController(Uri uri, ViewHost viewHost) throws Exception {
        String id = FragmentRouter.getIdParam(uri);

        String[] contentIds = UriFactory.idsFrom(uri);

        ContentNode node = null;
        if (contentIds == null) {
            if (TextUtils.isEmpty(id)) {
                throw new Exception("Uri does not contain persistent id " + uri.toString());
            }
            node = new ContentLoader<>().load(ContentKind.LIST, id);
            if (node == null)
                return new EmptyListController(viewHost);
        }

        return new CustomCategoryList(node, contentIds, uri, viewHost);
    }

    /**
     * As in createCompanyController, only a null companyId falls through to the search fragment;
     * an empty value still selects ThemeItemList.
     */
    private ListController createCompanyFilterController(Uri uri, ViewHost viewHost) {
        String companyId = uri.getQueryParameter("companyId");
        if (companyId != null)
            return new ThemeItemList(companyId, uri, viewHost);
        return new ThemeSearchFragment(uri, viewHost);
    }

    /**
     * Same id check and empty fallback as the other loading factories, with the loader typed to
     * Vehicle. It is reached from the themesVehicles host and from lists that hold only vehicles.
     */
    private ListController createTypedContentController(Uri uri, ViewHost viewHost) throws Exception {
        final String id = FragmentRouter.getIdParam(uri);
        if (TextUtils.isEmpty(id)) {
            throw new Exception(
                    "Uri does not contain persistent id " + uri.toString());
        }

        final ContentNode node = new ContentLoader<>(Vehicle.class).load(ContentKind.LIST, id);
        if (node == null) {
            return new EmptyListController(viewHost);
        }

        return new CompanyListLoader(node, uri, viewHost);
    }

    private ListController createDefaultController(Uri uri, ViewHost viewHost) {
        return new CategoryRoute(uri, viewHost);
    }

    /**
     * Entry point for all routing. Branches are tested top to bottom and the first host match
     * wins. talksHost and companyAppointmentHost share one controller. The fragment argument is
     * used only for the examinations host, and any exception thrown by a factory propagates to the
     * caller unchanged.
     */
    public ListController createController(Uri uri, ViewHost viewHost, BaseFragment2 fragment)
            throws Exception {

        final String host = uri.getHost();

        if (EyeGuideCFApp.getInstance().themesCompaniesHost.equals(host)) {
            return createListController(uri, viewHost);

        } else if (EyeGuideCFApp.getInstance().companiesHost.equals(host)) {
            return createSelectionController(uri, viewHost);

        } else if (EyeGuideCFApp.getInstance().productsHost.equals(host)) {
            return createInnovationController(uri, viewHost);

        } else if (EyeGuideCFApp.getInstance().vehiclesHost.equals(host)) {
            return createCompanyFilterController(uri, viewHost);

        } else if (EyeGuideCFApp.getInstance().jobsHost.equals(host)) {
            return createInfoController(uri, viewHost);

        } else if (EyeGuideCFApp.getInstance().licensesHost.equals(host)) {
            // On the licenses host, the presence of an id decides between the two searches: no id
            // goes to createSettingsController, an id goes to createProfileController.
            if (TextUtils.isEmpty(FragmentRouter.getIdParam(uri))) {
                return createSettingsController(uri, viewHost);
            }
            return createProfileController(uri, viewHost);

        } else if (EyeGuideCFApp.getInstance().themesProductsHost.equals(host)) {
            return createCompanyDetailController(uri, viewHost);

        } else if (EyeGuideCFApp.getInstance().themesVehiclesHost.equals(host)) {
            return createTypedContentController(uri, viewHost);

        } else if (EyeGuideCFApp.getInstance().themesJobsHost.equals(host)) {
            return createDetailController(uri, viewHost);

        } else if (EyeGuideCFApp.getInstance().talksHost.equals(host) ||
                EyeGuideCFApp.getInstance().companyAppointmentHost.equals(host)) {
            return createWebController(uri, viewHost);

        } else if (EyeGuideCFApp.getInstance().personHost.equals(host)) {
            return createMapController(uri, viewHost);

        } else if (EyeGuideCFApp.getInstance().themesTalksHost.equals(host)) {
            return createContentController(uri, viewHost);

        } else if (EyeGuideCFApp.getInstance().brandHost.equals(host)) {
            return createDefaultController(uri, viewHost);

        } else if (EyeGuideCFApp.getInstance().dbSearchHost.equals(host)) {
            return createSearchController(uri, viewHost);

        } else if (EyeGuideCFApp.getInstance().infoHost.equals(host)) {
            return createCompanyController(uri, viewHost);

        } else if (EyeGuideCFApp.getInstance().themesHost.equals(host)) {
            return createItemController(uri, viewHost);

        } else if (EyeGuideCFApp.getInstance().childrenHost.equals(host)) {
            return createArticleController(uri, viewHost);

        } else if (EyeGuideCFApp.getInstance().examinationsHost.equals(host)) {
            return createAppStateController(uri, viewHost, fragment);

        } else if (EyeGuideCFApp.getInstance().matchmakingAction.equals(host)) {
            // Picks the controller from the path with one leading slash removed, compared
            // case-insensitively. For example, /list and /LIST open MatchmakingList, /chats opens
            // ChatList, and any other path falls through to the exception below.
            String path = uri.getPath();
            if (path.startsWith("/")) {
                path = path.substring(1);
            }
            if (path.equalsIgnoreCase("list")) {
                return createChatController(uri, viewHost);
            } else if (path.equalsIgnoreCase("chats")) {
                return createChatListController(uri, viewHost);
            }
        }
        // Reached for an unrecognized host and for matchmaking paths other than list and chats.
        throw new Exception("Couldn't create view controller for uri " + uri.toString());
    }

    /**
     * The only factory that receives the fragment; it passes the fragment on to ExaminationSearch
     * together with the Uri and host.
     */
    private ListController createAppStateController(Uri uri, ViewHost viewHost, BaseFragment2 fragment) {
        return new ExaminationSearch(uri, viewHost, fragment);
    }
}
