/*
 * Static entry points that each build a fresh loader or query object, ask it for either one item
 * by id or a list of items, and cast the result to the model type the caller expects. Single items
 * are fetched with ContentKind.DETAIL and an id. Lists come from a loader built with a scoping id
 * and read with DETAIL, except the last three list methods, which read with LIST. No state is kept
 * between calls. The two factory methods at the end map a model class through EntityType to a new
 * ItemFactory and return null for types they do not cover.
 */
package de.teldatix.android.eyeguidecf.data.loader;

import de.teldatix.android.eyeguidecf.favourites.db.EntityType;
import de.teldatix.android.eyeguidecf.core.data.model.base.ContentKind;
import de.teldatix.android.eyeguidecf.core.data.model.base.ItemFactory;
import de.teldatix.android.eyeguidecf.brands.BrandLoader;
import de.teldatix.android.eyeguidecf.brands.BrandQuery;
import de.teldatix.android.eyeguidecf.data.db.loader.company.CompanyLoader;
import de.teldatix.android.eyeguidecf.core.data.model.exhibitor.EntityFetcher;
import de.teldatix.android.eyeguidecf.core.data.model.firm.Firm;
import de.teldatix.android.eyeguidecf.data.loader.entity.person.Person;
import de.teldatix.android.eyeguidecf.data.db.loader.info.PressInfoLoader;
import de.teldatix.android.eyeguidecf.jobs.CompanyJobLoader;
import de.teldatix.android.eyeguidecf.jobs.Job;
import de.teldatix.android.eyeguidecf.jobs.JobLoader;
import de.teldatix.android.eyeguidecf.jobs.JobQuery;
import de.teldatix.android.eyeguidecf.data.db.loader.license.LicenseFactory;
import de.teldatix.android.eyeguidecf.data.db.loader.license.LicenseLoader;
import de.teldatix.android.eyeguidecf.g.d.b.query.Karte;
import de.teldatix.android.eyeguidecf.g.d.b.query.KartenQuery;
import de.teldatix.android.eyeguidecf.g.d.b.query.StaendeQuery;
import de.teldatix.android.eyeguidecf.g.d.b.query.Stand;
import de.teldatix.android.eyeguidecf.data.db.loader.person.PersonDetailLoader;
import de.teldatix.android.eyeguidecf.data.db.loader.person.PersonFetcher;
import de.teldatix.android.eyeguidecf.data.db.loader.person.PersonGroupLoader;
import de.teldatix.android.eyeguidecf.data.db.loader.person.PersonListLoader;
import de.teldatix.android.eyeguidecf.data.db.loader.person.PersonSetLoader;
import de.teldatix.android.eyeguidecf.data.db.loader.pressinfo.PressInfoDetailLoader;
import de.teldatix.android.eyeguidecf.data.db.loader.pressinfo.PressInfoFactory;
import de.teldatix.android.eyeguidecf.data.db.loader.product.ProductFactory;
import de.teldatix.android.eyeguidecf.model.db.entity.product.ProductLoader;
import de.teldatix.android.eyeguidecf.resource.FirmResourceLoader;
import de.teldatix.android.eyeguidecf.resource.LectureResourceLoader;
import de.teldatix.android.eyeguidecf.resource.ProductResourceLoader;
import de.teldatix.android.eyeguidecf.resource.Resource;
import de.teldatix.android.eyeguidecf.resource.VehicleResourceLoader;
import de.teldatix.android.eyeguidecf.data.db.loader.talk.AppointmentLoader;
import de.teldatix.android.eyeguidecf.core.data.model.talk.ItemLoader;
import de.teldatix.android.eyeguidecf.data.db.content.talks.Talk;
import de.teldatix.android.eyeguidecf.data.db.loader.talk.TalkGroupLoader;
import de.teldatix.android.eyeguidecf.data.db.loader.talk.TalkListLoader;
import de.teldatix.android.eyeguidecf.data.db.loader.talk.TalkLoader;
import de.teldatix.android.eyeguidecf.data.db.loader.talk.TalkSetLoader;
import de.teldatix.android.eyeguidecf.core.data.model.content.ContentLoader;
import de.teldatix.android.eyeguidecf.core.data.model.content.ContentNode;
import de.teldatix.android.eyeguidecf.themes.ThemeLoader;
import de.teldatix.android.eyeguidecf.g.d.b.vehicle.VehicleLoader;
import de.teldatix.android.eyeguidecf.g.d.b.vehicle.VehicleQuery;

import java.util.List;

public class DetailLoaders {

    /**
     * The cast is checked at once: if EntityFetcher yields an object that is not a Firm, a
     * ClassCastException is thrown here, while a null result passes through unchanged.
     */
    public static Firm loadCompany(String id)
    {
        return (Firm) new EntityFetcher().loadItem(ContentKind.DETAIL, id);
    }

    public static Talk loadTalk(String id)
    {
        return (Talk) new AppointmentLoader().loadItem(ContentKind.DETAIL, id);
    }

    /**
     * The double cast through raw List skips generic checking, so element types are not verified
     * here; an element that is not a Resource fails with ClassCastException only when a caller
     * reads it as one. The loader is scoped by the given id and read with DETAIL.
     */
    public static List<Resource> loadProducts(String companyId)
    {
        return (List<Resource>) (List) new LectureResourceLoader(companyId).loadItems(ContentKind.DETAIL);
    }

    public static List<Resource> loadVehicles(String companyId)
    {
        return (List<Resource>) (List) new FirmResourceLoader(companyId).loadItems(ContentKind.DETAIL);
    }

    public static List<Resource> loadBrands(String productId)
    {
        return (List<Resource>) (List) new ProductResourceLoader(productId).loadItems(ContentKind.DETAIL);
    }

    public static List<Resource> loadThemes(String vehicleId)
    {
        return (List<Resource>) (List) new VehicleResourceLoader(vehicleId).loadItems(ContentKind.DETAIL);
    }

    public static Job loadJob(String id)
    {
        return (Job) new JobQuery().loadItem(ContentKind.DETAIL, id);
    }

    public static List<Job> loadJobs(String companyId)
    {
        return (List<Job>) (List) new CompanyJobLoader(companyId).loadItems(ContentKind.DETAIL);
    }

    public static Karte loadLicense(String id)
    {
        return (Karte) new KartenQuery().loadItem(ContentKind.DETAIL, id);
    }

    public static Person loadPerson(String id)
    {
        return (Person) new PersonFetcher().loadItem(ContentKind.DETAIL, id);
    }

    public static List<Person> loadPersons(String productId)
    {
        return (List<Person>) (List) new PersonListLoader(productId).loadItems(ContentKind.DETAIL);
    }

    /**
     * Reads PersonSetLoader's items for the given id as Person elements; loadPressInfoList does
     * the same with PersonGroupLoader.
     */
    public static List<Person> loadPressInfos(String companyId)
    {
        return (List<Person>) (List) new PersonSetLoader(companyId).loadItems(ContentKind.DETAIL);
    }

    public static List<Person> loadPressInfoList(String companyId)
    {
        return (List<Person>) (List) new PersonGroupLoader(companyId).loadItems(ContentKind.DETAIL);
    }

    /**
     * Fetches one item through PressInfoLoader by id and casts it to Person, so a result of
     * another type fails here with ClassCastException.
     */
    public static Person loadPressInfo(String id)
    {
        return (Person) new PressInfoLoader().loadItem(ContentKind.DETAIL, id);
    }

    public static Stand loadTheme(String id)
    {
        return (Stand) new StaendeQuery().loadItem(ContentKind.DETAIL, id);
    }

    public static Talk loadTalkItem(String id)
    {
        return (Talk) new ItemLoader().loadItem(ContentKind.DETAIL, id);
    }

    public static List<Talk> loadTalkList(String id)
    {
        return (List<Talk>) (List) new TalkListLoader(id).loadItems(ContentKind.DETAIL);
    }

    /**
     * Same pattern in compact form: the id scopes TalkSetLoader, and its DETAIL items are returned
     * as Talk.
     */
    public static List<Talk> loadTalkSet(String id) {return (List<Talk>) (List) new TalkSetLoader(id).loadItems(ContentKind.DETAIL);}

    public static List<Talk> loadTalkGroup(String id) {return (List<Talk>) (List) new TalkGroupLoader(id).loadItems(ContentKind.DETAIL);}

    /**
     * Uses the no-argument ContentLoader for a single DETAIL item, whereas loadVehicleList builds
     * ContentLoader with the id and requests the LIST kind.
     */
    public static ContentNode loadVehicle(String id)
    {
        return (ContentNode) new ContentLoader().loadItem(ContentKind.DETAIL, id);
    }

    public static List<ContentNode> loadVehicleList(String id)
    {
        return (List<ContentNode>) (List) new ContentLoader(id).loadItems(ContentKind.LIST);
    }


    /**
     * No scoping id is passed, so the result is whatever TalkLoader returns for the LIST kind.
     */
    public static List<Talk> loadTalks()
    {
        return (List<Talk>) (List) new TalkLoader().loadItems(ContentKind.LIST);
    }

    /**
     * The same KartenQuery type serves loadLicense for one DETAIL item and this method for the
     * LIST of items.
     */
    public static List<Karte> loadLicenses()
    {
        return (List<Karte>) (List) new KartenQuery().loadItems(ContentKind.LIST);
    }

    /**
     * Looks up the EntityType for the class and returns a new ItemFactory for it, so each call
     * creates a new instance. If fromClass returned null, the switch would throw
     * NullPointerException, as switching on a null enum does.
     */
    public static ItemFactory createLoader(Class itemClass)
    {
        switch (EntityType.fromClass(itemClass)) {
            case COMPANY: return new EntityFetcher();
            case TALK: return new ItemLoader();
            case PRODUCT: return new ProductFactory();
            case VEHICLE: return new VehicleLoader();
            case BRAND: return new BrandQuery();
            case PRESSINFO: return new PressInfoFactory();
            case JOB: return new JobQuery();
            case LICENSE: return new LicenseFactory();
            case PERSON: return new PersonFetcher();
            // THEME has no case here, unlike in createDetailLoader, so a theme class reaches this
            // default and gets null; callers must handle a null factory.
            default: return null;
        }
    }

    /**
     * Counterpart of createLoader that returns the detail-side loader for each EntityType, THEME
     * included; any other type yields null.
     */
    public static ItemFactory createDetailLoader(Class itemClass)
    {
        switch (EntityType.fromClass(itemClass)) {
            case COMPANY: return new CompanyLoader();
            case TALK: return new TalkLoader();
            case PRODUCT: return new ProductLoader();
            case VEHICLE: return new VehicleQuery();
            case BRAND: return new BrandLoader();
            case THEME: return new ThemeLoader();
            case PRESSINFO: return new PressInfoDetailLoader();
            case JOB: return new JobLoader();
            case LICENSE: return new LicenseLoader();
            case PERSON: return new PersonDetailLoader();
            default: return null;
        }
    }

}
