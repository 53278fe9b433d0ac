/*
 * Sends app usage events to Google Analytics, Matomo and HallCodes. Each public track method
 * builds an action key with joinKey, such as "rss_click" or "product_fav_add", and often takes the
 * type from the entity's class. It passes the action, label, category and value to
 * sendEventOrQueue or sendEventImmediately, and both go through trackEvent. trackEvent checks
 * isTrackingEnabled, which needs the "googleAnalyticsEnabled" preference and either a Google
 * tracking id or a Matomo config. While tracking is off, it queues up to 20 hits and sends them
 * ahead of the next hit once tracking is on. The trackers are built lazily on the first send,
 * using the static context that initialize stores.
 */
package de.teldatix.android.eyeguidecf.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import de.teldatix.android.eyeguidecf.AppLogger;
import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.hall.HallCodes;
import de.teldatix.android.eyeguidecf.brands.Brand;
import de.teldatix.android.eyeguidecf.core.data.model.base.BaseItem;
import de.teldatix.android.eyeguidecf.data.db.model.press.PressInfosEntity;
import de.teldatix.android.eyeguidecf.model.db.entity.product.Product;
import de.teldatix.android.eyeguidecf.g.d.b.vehicle.Vehicle;
import de.teldatix.android.eyeguidecf.core.data.model.firm.Firm;
import de.teldatix.android.eyeguidecf.db.MapManager.MapTarget;
import de.teldatix.android.eyeguidecf.core.data.model.base.BaseEntity;
import de.teldatix.android.eyeguidecf.jobs.Job;
import de.teldatix.android.eyeguidecf.core.data.model.license.LicenseEntry;
import de.teldatix.android.eyeguidecf.data.loader.entity.person.Person;
import de.teldatix.android.eyeguidecf.data.db.model.rating.RatingsEntity;
import de.teldatix.android.eyeguidecf.data.db.content.talks.Talk;
import de.teldatix.android.eyeguidecf.core.data.model.content.ContentNode;
import de.teldatix.android.eyeguidecf.themes.Theme;

import org.matomo.sdk.Matomo;
import org.matomo.sdk.TrackerBuilder;
import org.matomo.sdk.extra.TrackHelper;

import java.util.Collection;
import java.util.LinkedList;
import java.util.concurrent.TimeUnit;

/**
 * A singleton. getInstance creates it lazily and initialize replaces it, so each replacement
 * starts with an empty queue and no trackers.
 */
public final class AnalyticsTracker {
	private AnalyticsTracker() {
        // isTrackingEnabled reads the app preferences and the URL config, so EyeGuideCFApp must
        // already be available when an instance is built.
        if (this.isTrackingEnabled())
            AppLogger.logInfo("GA Tracker is enabled");
	}

    public static synchronized void initialize(Context context) {
        // The Google tracker of the previous instance is cleared before the instance is replaced.
        // Hits still queued in the old instance are not carried over.
        if(instance != null && instance.googleAnalytics!=null && instance.googleTracker!=null) {
            instance.googleTracker = null;
        }

        // getInstance never sets this field, so only this method sets the context that
        // initTrackers later uses.
        AnalyticsTracker.context = context;
        instance = new AnalyticsTracker();
    }




    /**
     * Set by initTrackers on the first send. It stays null when no Google tracking id is
     * configured.
     */
    private GoogleAnalytics googleAnalytics;
    private Tracker googleTracker;
    /**
     * Set by initTrackers only when hasMatomoConfig holds.
     */
    private org.matomo.sdk.Tracker matomoTracker;
    private static Context context;
    /**
     * 30 seconds, which is 30000 ms. It is passed to the Matomo tracker as its session timeout.
     */
    private static long sessionTimeout = TimeUnit.SECONDS.toMillis(30);

    /**
     * sendToTrackers calls this only while both trackers are null. If neither tracker is
     * configured, it therefore runs again on every send, including the HallCodes.init call.
     */
    private void initTrackers()
    {
        if(hasMatomoConfig())
        {
            // The Matomo tracker is built with the Matomo singleton for the stored context, using
            // the URL and site id read from config.
            matomoTracker = TrackerBuilder.createDefault(getMatomoUrl(), getMatomoSiteId())
                    .build(Matomo.getInstance(context));

            matomoTracker.setSessionTimeout(sessionTimeout);
            // Clears any user id, so hits are tied only to the visitor id set below.
            matomoTracker.setUserId((String) null);
            // The first run stores whatever matomoTracker.getVisitorId() yields under "matomoVisitorId".
            // Later runs pass that stored value back through matomoTracker.setVisitorId, so the id is kept
            // across launches.
            String visitorId = EyeGuideCFApp.getInstance().getStringPref("matomoVisitorId");
            if (visitorId == null) {
                visitorId = matomoTracker.getVisitorId();
                EyeGuideCFApp.getInstance().putStringPref("matomoVisitorId", visitorId);
            }
            else
                matomoTracker.setVisitorId(visitorId);
        }

        if(this.hasGoogleTrackingId())
        {
            googleAnalytics = GoogleAnalytics.getInstance(context);
            // Created only when getTrackingId is non-empty, so hits go to Google only when an id
            // is configured.
            googleTracker = googleAnalytics.newTracker(this.getTrackingId());
        }

        // Runs whichever trackers were configured, so HallCodes is initialised before the first
        // HallCodes.trackEvent call in sendToTrackers.
        HallCodes.init(context);
    }

    private String getTrackingId() {
		// A non-empty "customTrackingId" preference overrides the configured
		// "kgoogleanalytics_id". The config default "" makes hasGoogleTrackingId false when
		// neither is set.
		String trackingId = EyeGuideCFApp.getInstance().getStringPref("customTrackingId");
        if (!TextUtils.isEmpty(trackingId))
            return trackingId;

        return (String) EyeGuideCFApp.getInstance().getUrlConfig().getValue("kgoogleanalytics_id","");
	}
    private int getMatomoSiteId() {
        // Reads the same "customTrackingId" preference as getTrackingId, but here it counts only
        // if it parses as an int.
        String customTrackingId = EyeGuideCFApp.getInstance().getStringPref("customTrackingId");
        if(!TextUtils.isEmpty(customTrackingId)) {
            try {
                // For example, "12" gives site 12, while "abc" throws inside parseInt, the
                // exception is swallowed, and the configured value is used instead.
                return Integer.parseInt(customTrackingId);
            }
            catch (Exception ex) { }
        }

        // The default of -1 makes hasMatomoConfig false when "matomo_id" is absent.
        return EyeGuideCFApp.getInstance().getUrlConfig().getInt("matomo_id", -1);
    }

    private String getMatomoUrl() {
        String url = (String) EyeGuideCFApp.getInstance().getUrlConfig().getValue("matomo_url","");

        // A base URL that ends in "/" gets the tracking endpoint appended, so "x/" becomes
        // "x/piwik.php". Any other value is used unchanged.
        if(url.endsWith("/"))
            return url+"piwik.php";
        else
            return url;
    }

    private String joinKey(String type, String category) {
        // Plain concatenation, so ("rss", "click") gives "rss_click". A null type from the
        // type-name helpers turns into the text "null", as in "null_view".
        return type+"_"+category;
    }

	/* Tracking category */
    public void trackRssClick(String trackingUrl) {
        sendEventOrQueue(joinKey("rss", "click"), trackingUrl, null, null);
    }


    public void trackRssView(String trackingUrl) {
        sendEventOrQueue(joinKey("rss", "view"), trackingUrl, null, null);
    }

    public void trackThemeView(String trackingUrl, String customPageName) {
        sendEventOrQueue(joinKey("theme", "view"), trackingUrl, customPageName, null);
    }

    public void trackSplashView(String eyeGuideURL) {
        sendEventOrQueue(joinKey("splash", "view"), eyeGuideURL, null, null);
    }

    public void trackUrlView(String eyeGuideURL, String category) {
        // The label is chosen in order: the "trackUrl" query parameter, then the "url" parameter,
        // then the whole string when both are empty.
        Uri u = Uri.parse(eyeGuideURL);
        String trackUrl = u.getQueryParameter("trackUrl");
        if(TextUtils.isEmpty(trackUrl)) {
            trackUrl = u.getQueryParameter("url");
            if(TextUtils.isEmpty(trackUrl)) {
                trackUrl = eyeGuideURL;
            }
        }


        sendEventOrQueue(joinKey("url","view"), trackUrl, category, null);
    }

    public void trackPushLocalView(String eyeGuideURL) {
        sendEventOrQueue(joinKey("push_local", "view"), eyeGuideURL, null, null);
    }

    public void trackPushLocalClick(String trackUrl, String category) {
        sendEventOrQueue(joinKey("push_local","click"),trackUrl, category, null);
    }

    public void trackPushPermission(boolean granted) {
        // The permission result is sent as the hit value: 1 when granted, 0 when denied.
        sendEventOrQueue(joinKey("push","permission"), null, null, granted ? 1L : 0L);
    }

    public void trackPushRemoteClick(String interests, String text)
    {
        sendEventOrQueue(joinKey("push_remote", "click"),interests, text, null);
    }

    public void trackAppSearchWithLabel(String term, String label)
    {
            sendEventOrQueue(joinKey("app","search"), term, label, null);
    }

    public void trackAppSearch(String term)
    {
        trackAppSearchWithLabel(term, null);
    }

    public void trackWebsiteView(String url, String category)
    {
        sendEventOrQueue(joinKey("website","view"), extractPageName(url), category, null);
    }
    public void trackWebsiteFound(String url, String title, String deepLinkURL)
    {
        // The label looks like "page(deepLink)", and the title is sent as the category.
        sendEventOrQueue(joinKey("website","found"), extractPageName(url) + "(" + deepLinkURL + ")", title, null);
    }
    private static String extractPageName(String url)
    {
        // Keeps only the last path segment and strips any query and fragment. For example,
        // "a/b/page.html?x=1" gives "page.html", and "a/b/page#sec" gives "page". With a trailing
        // slash, as in "a/b/", split drops the trailing empty part, so the result is "b".
        if(TextUtils.isEmpty(url))
            return "";
        String[] parts = url.split("/");
        String lastPart = parts[parts.length-1];
        String page = lastPart.split("\\?")[0];
        return page.split("\\#")[0];
    }

    public void trackListView(Class clazz) {
        // classToTypeName matches exact classes only, so a subclass gives the type "null" in the
        // key.
        String type = classToTypeName(clazz);
        sendEventOrQueue(joinKey(type,"list"), null,null,null);
    }

    public void trackItemView(BaseEntity item)
    {
        String type = recordTypeName(item);
        // Views send the entity key as the label, while trackItemScan sends the entity id instead.
        sendEventOrQueue(joinKey(type,"view"),item.getKey(), item.getTitle(), null);
    }

    public void trackItemScan(BaseEntity item)
    {
        String type = recordTypeName(item);
        sendEventOrQueue(joinKey(type,"scan"),item.getId(), item.getTitle(), null);
    }

    @Deprecated
    public void trackItemViewLegacy(BaseItem item)
    {
        // Uses the older BaseItem mapping, which knows fewer types than recordTypeName.
        String type = itemToTypeName(item);
        sendEventOrQueue(joinKey(type,"view"),item.getKey(), item.getTitle(), null);

    }

    @Deprecated
    public void trackItemExport(BaseItem item)
    {
        String type = itemToTypeName(item);
        sendEventOrQueue(joinKey(type,"export"),item.getKey(), item.getTitle(), null);
    }

    public void trackFavoriteExported(BaseEntity item)
    {
        String type = recordTypeName(item);
        sendEventOrQueue(joinKey(type,"export"),item.getKey(), item.getTitle(), null);
    }

    public void trackItemFound(BaseEntity item, String deepLinkURL)
    {
        // Themes are reported as website hits. Their entity id is passed through extractPageName
        // as if it were a URL.
        if(item instanceof Theme) {
            Theme theme = (Theme) item;
            trackWebsiteFound(theme.getEntityId(), theme.getTitle(), deepLinkURL);
            return;
        }

        String type = recordTypeName(item);
        // The label keeps the key and the deep link together, as "key(deepLink)".
        String label = item.getKey() + "(" + deepLinkURL + ")";
        sendEventOrQueue(joinKey(type, "found"),label, item.getTitle(), null);
    }

    public void trackMapLocation(MapTarget item)
    {
        // The location title is the label and the place id is the category. Each falls back to ""
        // when it is missing.
        sendEventOrQueue(joinKey("map","location"),titleOfLocation(item), idOfLocation(item), null);
    }
    public void trackMapRouting(MapTarget from, MapTarget to)
    {
        // The from and to values are joined with "|", so the label looks like "A|B" and the
        // category like "id1|id2".
        sendEventOrQueue(joinKey("map","routing"),titleOfLocation(from) + "|" + titleOfLocation(to), idOfLocation(from) + "|" + idOfLocation(to), null);
    }

    public void trackMapRoundtrip(int routeID, String title, long length)
    {
        // The route length is sent as the hit value.
        sendEventOrQueue(joinKey("map","roundtrip"),Integer.toString(routeID), title, length);
    }

    private String titleOfLocation(MapTarget item)
    {
        // The place title is preferred, then the target's own title. A null target, or one with
        // neither title, gives "".
        if(item == null)
            return "";

        if(item.getPlace()!=null)
            return item.getPlace().getTitle();

        if(item.getTitle() != null)
            return item.getTitle();

        return "";
    }
    private String idOfLocation(MapTarget item)
    {
        // The id comes only from the place, so a target without a place gives "".
        if(item == null || item.getPlace()==null)
            return "";

        return item.getPlace().getId();
    }

    public void trackMapView(String eyeGuideURL)
    {
        sendEventOrQueue(joinKey("map","view"), eyeGuideURL, null, null);
    }

    public void trackBeaconView(String beaconId, String customDimension) {
        sendEventOrQueue(joinKey("beacon","view"), beaconId, customDimension, null);
    }

    public void trackBeaconClick(String beaconId, String customDimension) {
        sendEventOrQueue(joinKey("beacon","click"), beaconId, customDimension, null);
    }

    public void trackBeaconPermission(boolean granted) {
        sendEventOrQueue(joinKey("beacon","permission"), null, null, granted?1L:0L);
    }

    public void trackQrcodeScan(String trackUrl, String customDimension) {
        sendEventOrQueue(joinKey("qrcode","scan"), trackUrl, customDimension, null);
    }

    public void trackQuicklinkClick(String codeQuicklink) {
        // The category is "" rather than null, so sendToTrackers still sets a label or name on the
        // hit.
        sendEventOrQueue(joinKey("quicklink","click"), codeQuicklink, "", null);
    }

    public void trackCalendarExport(String trackingUrl, String talkId) {
        sendEventOrQueue(joinKey("calendar","export"), trackingUrl, talkId, null);
    }

    public void trackOverlayView(String eyeGuideURL) {
        sendEventOrQueue(joinKey("overlay","view"),eyeGuideURL, null, null);
    }

    public void trackInterstitialView(String screenName) {
        sendEventOrQueue(joinKey("interstitial","view"),screenName, null, null);
    }

    public void trackInterstitialClick(String adUrl) {
        sendEventOrQueue(joinKey("interstitial","click"),adUrl, null, null);
    }

    public void trackBannerView(String adUrl, String customDimension) {
        sendEventOrQueue(joinKey("banner","view"),adUrl, customDimension, null);
    }
	    public void trackBannerClick(String adUrl, String customDimension) {
		    sendEventOrQueue(joinKey("banner","click"),adUrl, customDimension, null);
	    }

    public void trackGeofencingView(String trackGeofencingUrl) {
        sendEventOrQueue(joinKey("geofencing","view"),trackGeofencingUrl, null, null);
    }

    public void trackGeofencingClick(String trackGeofencingUrl, String customDimension) {
        sendEventOrQueue(joinKey("geofencing","click"),trackGeofencingUrl, customDimension, null);
    }

    public void trackMatchmakingLogin(String trackingUrl) {
        sendEventOrQueue(joinKey("matchmaking","login"), trackingUrl, null, null);
    }

    public void trackReminderView(Talk talkFisEntity) {
        sendEventOrQueue(joinKey("reminder","view"),talkFisEntity.getId(), talkFisEntity.getTitle(), null);
    }

    public void trackQrcodeShare(long id, String title) {
        sendEventOrQueue(joinKey("qrcode","share"),String.valueOf(id), title, null);
    }

    public void trackQrcodeEdit(long id, String title) {
        // Nested joins give the action "qrcode_share_edit".
        sendEventOrQueue(joinKey("qrcode",joinKey("share","edit")),String.valueOf(id), title, null);
    }

    public void trackInnovationUnlock(String productId, String productTitle, long remainingTime) {
        sendEventOrQueue(joinKey("innovation","unlock"),productId, productTitle, remainingTime);
    }

    /**
     * The checks are independent and use exact class equality, so an unlisted class or a subclass
     * returns null. Note that Theme maps to "website" and ContentNode maps to "theme".
     */
    private String classToTypeName(Class clazz)
    {
        String type=null;

        if(clazz.equals(Firm.class))
            type = "company";
        if(clazz.equals(Vehicle.class))
            type = "vehicle";
        if(clazz.equals(Product.class))
            type = "product";
        if(clazz.equals(Talk.class))
            type = "lecture";
        if(clazz.equals(Person.class))
            type = "person";
        if(clazz.equals(Brand.class))
            type = "brand";
        if(clazz.equals(PressInfosEntity.class))
            type = "pressinfo";
        if(clazz.equals(Theme.class))
            type = "website";
        if(clazz.equals(ContentNode.class))
            type = "theme";
        if(clazz.equals(Job.class))
            type = "job";
        if(clazz.equals(LicenseEntry.class))
            type = "license";

        return type;
    }

    private String itemToTypeName(BaseItem item)
    {
        String type=null;

        // The first matching instanceof wins, so subclasses of these types are also mapped. Any
        // other item gives null.
        if(item instanceof Firm)
            type = "company";
        else if(item instanceof Vehicle)
            type = "vehicle";
        else if(item instanceof Product)
        {
            // A Product with flag 1 set is reported as "innovation" instead of "product".
            if(((Product)item).hasFlag(1))
                type = "innovation";
            else
                type = "product";
        }
        else if(item instanceof Brand)
            type = "brand";
        else if(item instanceof PressInfosEntity)
            type = "pressinfo";

        return type;
    }

    private String recordTypeName(BaseEntity item)
    {
        String type=null;

        // The same order-sensitive instanceof chain as itemToTypeName, but covering more entity
        // types. It is used by all BaseEntity-based tracking.
        if(item instanceof Firm)
            type = "company";
        else if(item instanceof Vehicle)
            type = "vehicle";
        else if(item instanceof Product)
        {
            if(((Product)item).hasFlag(1))
                type = "innovation";
            else
                type = "product";
        }
        else if(item instanceof Talk)
            type = "lecture";
        else if(item instanceof Person)
            type = "person";
        else if(item instanceof Brand)
            type = "brand";
        else if(item instanceof PressInfosEntity)
            type = "pressinfo";
        else if(item instanceof Theme)
            type = "website";
        else if(item instanceof ContentNode)
            type = "theme";
        else if(item instanceof Job)
            type = "job";
        else if(item instanceof LicenseEntry)
            type = "license";

        return type;
    }

    private void trackFavoriteCompleted(BaseEntity item)
    {
        String type = recordTypeName(item);
        // Produces actions such as "product_fav_complete".
        sendEventOrQueue(joinKey(type,"fav")+"_complete", item.getKey(), item.getTitle(), null);
    }

    private void trackFavoriteAdded(BaseEntity item)
    {
        String type = recordTypeName(item);
        sendEventOrQueue(joinKey(type,"fav")+"_add", item.getKey(), item.getTitle(), null);
    }

    private void trackFavoriteRemoved(BaseEntity item)
    {
        String type = recordTypeName(item);
        sendEventOrQueue(joinKey(type,"fav")+"_del", item.getKey(), item.getTitle(), null);
    }

    // flag bits: 2 = removed, 4 = added, 8 = completed
    public void trackFavoriteByFlags(BaseEntity item, Integer flags)
    {
        // Only one hit is sent, and removal takes priority. For example, flags 6 (removed plus
        // added) sends only "_del". flags must be non-null, because unboxing a null throws
        // NullPointerException.
        if((flags & 2) != 0)
            trackFavoriteRemoved(item);
        else if((flags & 4) != 0)
            trackFavoriteAdded(item);
        else if((flags & 8) != 0)
            trackFavoriteCompleted(item);
    }

    private void trackCatalogFavoriteCompleted(BaseItem item)
    {
        // This check is false only for null, so a null item sends nothing.
        if(item instanceof BaseItem)
        {
            String type = itemToTypeName(item);
            sendEventOrQueue(joinKey(type,"fav")+"_complete", item.getKey(), item.getTitle(), null);
        }
    }

    private void trackCatalogFavoriteAdded(BaseItem item)
    {
        if(item instanceof BaseItem) {
            String type = itemToTypeName(item);
            sendEventOrQueue(joinKey(type, "fav") + "_add", item.getKey(), item.getTitle(), null);
        }
    }

    private void trackCatalogFavoriteRemoved(BaseItem item)
    {
        if(item instanceof BaseItem) {
            String type = itemToTypeName(item);
            sendEventOrQueue(joinKey(type, "fav") + "_del", item.getKey(), item.getTitle(), null);
        }
    }

    // flag bits: 2 = removed, 4 = added, 8 = completed
    public void trackCatalogFavoriteByFlags(BaseItem item, Integer flags)
    {
        // Has the same priority order and the same non-null requirement as trackFavoriteByFlags,
        // but uses the BaseItem type mapping.
        if((flags & 2) != 0)
            trackCatalogFavoriteRemoved(item);
        else if((flags & 4) != 0)
            trackCatalogFavoriteAdded(item);
        else if((flags & 8) != 0)
            trackCatalogFavoriteCompleted(item);
    }

    public void trackPhotoAdded(Class entityClass, String entityId, String entityTitle)
    {
        String type = classToTypeName(entityClass);

        // With Firm.class, this produces "company_photo_add".
        sendEventOrQueue(joinKey(type,"photo")+"_add", entityId, entityTitle, null);
    }

    public void trackPhotoRemoved(Class entityClass, String entityId, String entityTitle)
    {
        String type = classToTypeName(entityClass);

        sendEventOrQueue(joinKey(type,"photo")+"_del", entityId, entityTitle, null);
    }


    public void trackNoteEdited(Class entityClass, String entityId, String entityTitle)
    {
        String type = classToTypeName(entityClass);

        sendEventOrQueue(joinKey(type,"note")+"_edit", entityId, entityTitle, null);
    }

    public void trackWifiConnect(String wifiName, boolean connectResult)
    {
        sendEventOrQueue(joinKey("wifi","connect"), wifiName, null, connectResult?1L:0L);
    }

    public void trackCompanyTakeover(int oldFavCount, int newFavCount)
    {
        // The action is "company_fav_takeover". The category holds both counts, so 3 and 5 give
        // "3/5", and the old count is also sent as the value.
        sendEventOrQueue(joinKey(joinKey("company","fav"),"takeover"), null, Integer.toString(oldFavCount) + "/" + Integer.toString(newFavCount), (long)oldFavCount);
    }

    public void trackReviewAdded(RatingsEntity rating, BaseEntity item, long grade)
    {
        String type = recordTypeName(item);
        // Sent even while tracking is disabled. The label is "itemId_ratingId", the category is
        // the item id and the grade is the value.
        sendEventImmediately(joinKey(type,"review"), item.getId()+"_"+rating.getId(), item.getId(), grade);
    }

    public void trackCommentAdded(BaseEntity item, String ratingId)
    {
        String type = recordTypeName(item);
        sendEventImmediately(joinKey(type,"comment"),item.getId(), ratingId, null);
    }

    public void trackInterests(Collection<String> interests)
    {
        // A bare "interests" hit marks the start, followed by one hit per interest that carries it
        // as the label.
        sendEventOrQueue("interests", null, null, null);
        if(interests != null) {
            for (String interest : interests)
                sendEventOrQueue("interests", interest, null, null);
        }
    }

    //****************************************************************************************************************************
	/* Tracking implementation */
    public static synchronized AnalyticsTracker getInstance()
    {
        // This path leaves the static context unset. If the constructor throws, the exception is
        // logged and null is returned.
        if(instance == null) {
            try {
                instance = new AnalyticsTracker();
            }
            catch (Exception ex){
                AppLogger.logThrowable("GATracker", ex);
            }
        }

        return instance;
    }

    public boolean hasGoogleTrackingId() { return getTrackingId().length() != 0; }
    /**
     * Both a non-empty URL and a site id of 0 or more are required. -1 is the "absent" default.
     */
    public boolean hasMatomoConfig() { return !TextUtils.isEmpty(getMatomoUrl()) && getMatomoSiteId() >= 0; }

    public boolean isTrackingEnabled()
    {
        // This single preference gates Google and Matomo alike. It defaults to off.
        boolean isEnabled = EyeGuideCFApp.getInstance().getPreferences().getBoolean("googleAnalyticsEnabled", false);
        // check for non empty tracking id
        boolean hasGoogleTrackingId = this.hasGoogleTrackingId();
        boolean hasMatomoConfig = this.hasMatomoConfig();
        return isEnabled && (hasGoogleTrackingId || hasMatomoConfig);
    }

    /**
     * Shared by getInstance and initialize. Both methods are synchronized on the class when they
     * read or replace it.
     */
    private static AnalyticsTracker instance = null;

    private void sendEventImmediately(String action, String label, String category, Long value)
    {
        // This path skips the queue: the hit goes to the trackers even when tracking is disabled.
        trackEvent(action, label, category, value, true);
    }

    private void sendEventOrQueue(String action, String label, String category, Long value)
    {
        trackEvent(action, label, category, value, false);
    }

    // while tracking is disabled, hits are queued (up to maxQueueSize) and sent once it is enabled
    private void trackEvent(String action, String label, String category, Long value, boolean sendImmediately)
    {
        // A null label becomes "-". The same "-" is logged, queued and sent.
        String printLabel = (label != null) ? label : "-";

        AppLogger.logInfo("GATracker track: " + action + " action: " + printLabel + " label: " + (category != null ? category : "-") +
                " value: " + (value != null ? value.toString() : "-"));

        boolean isEnabled = this.isTrackingEnabled();
        // While tracking is disabled, immediate hits are still sent, but the queue is left as it
        // is for a later flush.
        if(!isEnabled && !sendImmediately)
        {
            // With maxQueueSize at 20, the 21st hit pushes out the oldest one, so only the latest
            // 20 survive.
            if(queue.size() >= maxQueueSize)
                queue.removeFirst();

            queue.add(new QueuedHit(action, printLabel, category, value));
        }
        else
        {
            if (isEnabled) {
                // Queued hits are sent in their original order before the current one. The queue
                // is then cleared so they are not sent twice.
                if(queue.size() > 0)
                {
                    for(int i=0; i < queue.size(); i++) {
                        QueuedHit hit = queue.get(i);
                        sendToTrackers(hit.getAction(), hit.getLabel(), hit.getCategory(), hit.getValue());
                    }
                    queue.clear();
                }
            }

            sendToTrackers(action, printLabel, category, value);
        }
    }

    private void sendToTrackers(String action, String label, String category, Long value)
    {
        // Lazy tracker creation, so nothing is built until the first hit actually has to be sent.
        if(googleTracker == null && matomoTracker == null)
            initTrackers();

        if(googleTracker != null) {
            // Google's EventBuilder takes (category, action), so this action becomes the Google
            // category, the label becomes the Google action, and the category below becomes the
            // Google label.
            HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder(action, label);

            if(category != null)
                builder.setLabel(category);

            if(value != null)
                builder.setValue(value.longValue());

            googleTracker.send(builder.build());
        }

        if(matomoTracker != null) {
            // Matomo's event(category, action) gets the same mapping. The category is sent as the
            // event name, and the value is sent as a float.
            TrackHelper.EventBuilder builder = TrackHelper.track().event(action, label);

            if(category != null)
                builder.name(category);

            if(value != null)
                    builder.value(Float.valueOf(value.floatValue()));

            matomoTracker.track(builder.build());
        }

        // HallCodes receives every sent hit, whether or not either tracker exists.
        HallCodes.trackEvent(action, label, category, value);
    }

    /**
     * Owned by this instance. Holds hits only while tracking is disabled.
     */
    private LinkedList<QueuedHit> queue = new LinkedList<>();
    private final int maxQueueSize = 20;

    /**
     * Stores the four event fields of a hit that was deferred while tracking was disabled.
     */
    private class QueuedHit
    {
        private String action;
        private String label;
        private String category;
        private Long valueLong;

        QueuedHit(String action, String label, String category, Long valueLong) {
            this.category = category;
            this.action = action;
            this.label = label;
            this.valueLong = valueLong;
        }

        public String getAction() { return action; }
        public String getCategory() { return category; }
        public String getLabel() { return label; }
        public Long getValue() { return valueLong; }
    }
}
