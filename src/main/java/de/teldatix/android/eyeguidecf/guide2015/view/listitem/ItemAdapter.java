/*
 * Maps list items to view types and builds a holder for each type, reusing a holder already stored
 * on a recycled row view. getViewTypeFor chooses a type from the item's class, and getLayoutRes
 * picks the row layout for that type. createHolder gets a key from getTagId and reads the object
 * stored under it. It reuses that object when its class fits, or creates a new holder and stores
 * it under the same key. Known items get types 0 to 17; some types share a layout or a key, so the
 * class check decides reuse. The category separator is the only type that cannot be selected.
 */
package de.teldatix.android.eyeguidecf.guide2015.view.listitem;

import android.view.View;

import de.teldatix.android.eyeguidecf.appointments.Appointment;
import de.teldatix.android.eyeguidecf.core.data.model.base.Item;
import de.teldatix.android.eyeguidecf.core.data.model.base.Separator;
import de.teldatix.android.eyeguidecf.brands.Brand;
import de.teldatix.android.eyeguidecf.children.Child;
import de.teldatix.android.eyeguidecf.core.data.model.content.ContentNode;
import de.teldatix.android.eyeguidecf.core.data.model.firm.Firm;
import de.teldatix.android.eyeguidecf.themes.Theme;
import de.teldatix.android.eyeguidecf.jobs.Job;
import de.teldatix.android.eyeguidecf.core.data.model.license.LicenseEntry;
import de.teldatix.android.eyeguidecf.data.db.model.poi.MapMarker;
import de.teldatix.android.eyeguidecf.matchmaking2.ContactProfile;
import de.teldatix.android.eyeguidecf.data.loader.entity.person.Person;
import de.teldatix.android.eyeguidecf.data.db.model.press.PressInfosEntity;
import de.teldatix.android.eyeguidecf.model.db.entity.product.Product;
import de.teldatix.android.eyeguidecf.resource.EntityResource;
import de.teldatix.android.eyeguidecf.data.db.model.search.SearchSuggestion;
import de.teldatix.android.eyeguidecf.data.db.content.talks.Talk;
import de.teldatix.android.eyeguidecf.g.d.b.vehicle.Vehicle;
import de.teldatix.android.eyeguidecf.ewes.R;

public class ItemAdapter extends BaseItemFactory {
    /**
     * Checks run in order and the first match wins, so an item that passes two checks gets the
     * type of the earlier one.
     */
    @Override
    public int getViewTypeFor(Item item) {
        if (item instanceof Firm) {
            return 0;
        }
        if (item instanceof Separator) {
            return 1;
        }
        if (item instanceof ContentNode) {
            return 2;
        }
        // Vehicle is tested before Product, so an item that is both gets type 4 and a
        // VehicleHolder.
        if (item instanceof Vehicle) {
            return 4;
        }
        if (item instanceof Product) {
            return 3;
        }
        if (item instanceof Appointment) {
            return 17;
        }
        if (item instanceof Talk) {
            return 5;
        }
        if (item instanceof Brand) {
            return 6;
        }
        if (item instanceof SearchSuggestion) {
            return 7;
        }
        if (item instanceof Theme) {
            return 8;
        }
        // ContactProfile is tested before Person. Both use the person layout and key; type 14 is
        // bound by PersonItemView and type 9 by PersonHolder.
        if (item instanceof ContactProfile) {
            return 14;
        }
        if (item instanceof Person) {
            return 9;
        }
        if (item instanceof PressInfosEntity) {
            return 10;
        }
        if (item instanceof EntityResource) {
            return 11;
        }
        if (item instanceof Job) {
            return 12;
        }
        if (item instanceof LicenseEntry) {
            return 13;
        }
        if (item instanceof Child) {
            return 16;
        }
        if (item instanceof MapMarker) {
            return 15;
        }
        // -1 marks an item with no row type; getLayoutRes and getTagId also return -1 for it, and
        // createHolder returns null.
        return -1;
    }

    /**
     * The holder is cached on the row view under a per-type key, so a recycled row skips the
     * findViewById lookups done in the holder constructors.
     */
    @Override
    protected BaseItemView createHolder(int viewType, View view) {
        BaseItemView holder;
        int tagId = getTagId(viewType);
        Object tag = view.getTag(tagId);
        // Worked example: a firm gets type 0. On first use the tag is null, so a CompanyHolder is
        // built and stored, and the next firm bound to the same view reuses it.
        switch (viewType) {
            case 0:
                if (tag instanceof CompanyHolder) {
                    holder = (CompanyHolder) tag;
                    break;
                }
                holder = new CompanyHolder(view);
                view.setTag(tagId, holder);
                break;
            case 1:
                if (tag instanceof CategorySeparatorHolder) {
                    holder = (CategorySeparatorHolder) tag;
                    break;
                }
                holder = new CategorySeparatorHolder(view);
                view.setTag(tagId, holder);
                break;
            case 2:
                if (tag instanceof ThemeHolder) {
                    holder = (ThemeHolder) tag;
                    break;
                }
                holder = new ThemeHolder(view);
                view.setTag(tagId, holder);
                break;
            case 3:
                // Uses an exact class check instead of instanceof, because VehicleHolder extends
                // ProductHolder and a stored VehicleHolder must not serve a product row.
                if (tag == null || tag.getClass() != ProductHolder.class) {
                    holder = new ProductHolder(view);
                    view.setTag(tagId, holder);
                    break;
                }
                holder = (ProductHolder) tag;
                break;
            case 4:
                // Also an exact class check, so only a VehicleHolder itself is reused for a
                // vehicle row.
                if (tag == null || tag.getClass() != VehicleHolder.class) {
                    holder = new VehicleHolder(view);
                    view.setTag(tagId, holder);
                    break;
                }
                holder = (VehicleHolder) tag;
                break;
            case 5:
                if (tag instanceof TalkHolder) {
                    holder = (TalkHolder) tag;
                    break;
                }
                holder = new TalkHolder(view);
                view.setTag(tagId, holder);
                break;
            case 6:
                if (tag instanceof BrandHolder) {
                    holder = (BrandHolder) tag;
                    break;
                }
                holder = new BrandHolder(view);
                view.setTag(tagId, holder);
                break;
            case 7:
                if (tag instanceof SearchSuggestionHolder) {
                    holder = (SearchSuggestionHolder) tag;
                    break;
                }
                holder = new SearchSuggestionHolder(view);
                view.setTag(tagId, holder);
                break;
            // Type 8 is given to Theme items and is bound by HtmlItemView with the html page
            // layout.
            case 8:
                if (tag instanceof HtmlItemView) {
                    holder = (HtmlItemView) tag;
                    break;
                }
                holder = new HtmlItemView(view);
                view.setTag(tagId, holder);
                break;
            case 9:
                if (tag instanceof PersonHolder) {
                    holder = (PersonHolder) tag;
                    break;
                }
                holder = new PersonHolder(view);
                view.setTag(tagId, holder);
                break;
            case 10:
                if (tag instanceof PressInfoHolder) {
                    holder = (PressInfoHolder) tag;
                    break;
                }
                holder = new PressInfoHolder(view);
                view.setTag(tagId, holder);
                break;
            case 11:
                if (tag instanceof DownloadHolder) {
                    holder = (DownloadHolder) tag;
                    break;
                }
                holder = new DownloadHolder(view);
                view.setTag(tagId, holder);
                break;
            case 12:
                if (tag instanceof JobItemView) {
                    holder = (JobItemView) tag;
                    break;
                }
                holder = new JobItemView(view);
                view.setTag(tagId, holder);
                break;
            case 13:
                if (tag instanceof LicenseItemView) {
                    holder = (LicenseItemView) tag;
                    break;
                }
                holder = new LicenseItemView(view);
                view.setTag(tagId, holder);
                break;
            // Types 9 and 14 share one key, so a person row can hold either holder. The instanceof
            // check replaces one holder with the other when the type changes.
            case 14:
                if (tag instanceof PersonItemView) {
                    holder = (PersonItemView) tag;
                    break;
                }
                holder = new PersonItemView(view);
                view.setTag(tagId, holder);
                break;
            case 15:
                if (tag instanceof PoiSearchHolder) {
                    holder = (PoiSearchHolder) tag;
                    break;
                }
                holder = new PoiSearchHolder(view);
                view.setTag(tagId, holder);
                break;
            case 16:
                if (tag == null || !(tag instanceof ChildHolder)) {
                    holder = new ChildHolder(view);
                    view.setTag(tagId, holder);
                    break;
                }
                holder = (ChildHolder) tag;
                break;
            case 17:
                // Type 17 is given to Appointment items and is bound by ExaminationItemView with
                // the examination layout.
                if (tag == null || !(tag instanceof ExaminationItemView)) {
                    holder = new ExaminationItemView(view);
                    view.setTag(tagId, holder);
                    break;
                }
                holder = (ExaminationItemView) tag;
                break;
            // Unknown types, including -1, give a null holder.
            default:
                holder = null;
                break;
        }
        return holder;
    }

    /**
     * Counts types 0 through 17, the range getViewTypeFor returns for known items.
     */
    @Override
    public int getViewTypeCount() {
        return 18;
    }

    /**
     * Products and vehicles (3 and 4) share the product layout, and types 9 and 14 share the
     * person layout; any type without a case returns -1.
     */
    @Override
    public int getLayoutRes(int viewType) {
        switch (viewType) {
            case 0:
                return R.layout.list_item_company;
            case 1:
                return R.layout.list_item_catergory_separator;
            case 2:
                return R.layout.list_item_theme;
            case 3:
            case 4:
                return R.layout.list_item_product;
            case 5:
                return R.layout.list_item_talk;
            case 6:
                return R.layout.list_item_brand;
            case 7:
                return R.layout.list_item_search_suggestion;
            case 8:
                return R.layout.list_item_html_page;
            case 9:
            case 14:
                return R.layout.list_item_person;
            case 10:
                return R.layout.list_item_press_info;
            case 11:
                return R.layout.list_item_download;
            case 12:
                return R.layout.list_item_job;
            case 13:
                return R.layout.list_item_license;
            case 15:
                return R.layout.list_item_poi_search;
            case 16:
                return R.layout.list_item_child;
            case 17:
                return R.layout.list_item_examination;
            default:
                return -1;
        }
    }

    @Override
    public boolean isSelectableType(int viewType) {
        return viewType != 1;
    }

    /**
     * Gives the tag key under which createHolder stores the holder. Types 3 and 4 get separate
     * keys although they share a layout, while 9 and 14 share one key. Any type without a case
     * returns -1.
     */
    public int getTagId(int viewType) {
        switch (viewType) {
            case 0:
                return R.id.list_item_company_tag_id;
            case 1:
                return R.id.list_item_category_separator_tag_id;
            case 2:
                return R.id.list_item_theme_tag_id;
            case 3:
                return R.id.list_item_product_tag_id;
            case 4:
                return R.id.list_item_vehicle_tag_id;
            case 5:
                return R.id.list_item_talk_tag_id;
            case 6:
                return R.id.list_item_brand_tag_id;
            case 7:
                return R.id.list_item_search_suggestion_tag_id;
            case 8:
                return R.id.list_item_html_page_tag_id;
            case 9:
            case 14:
                return R.id.list_item_person_tag_id;
            case 10:
                return R.id.list_item_press_info_tag_id;
            case 11:
                return R.id.list_item_download_tag_id;
            case 12:
                return R.id.list_item_job_tag_id;
            case 13:
                return R.id.list_item_license_tag_id;
            case 15:
                return R.id.list_item_poi_tag_id;
            case 16:
                return R.id.list_item_child_tag_id;
            default:
                return -1;
        }
    }
}
