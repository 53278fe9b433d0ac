/*
 * Searches the items of one class for a text and returns them as a list. loadItems picks one of
 * three paths: four classes hand the search to their own loaders, eight classes run a LIKE query
 * that this class builds over a fixed table and column, and any other class gets an empty list.
 * The inherited BaseQuery flow runs the query in queryAll and turns each row into an item in
 * createItem. Both of these are reached only after table() has found the class, so they assume a
 * table and column are known.
 */
package de.teldatix.android.eyeguidecf.core.data.entity.search;

import android.database.Cursor;

import java.util.ArrayList;

import de.teldatix.android.eyeguidecf.brands.Brand;
import de.teldatix.android.eyeguidecf.core.data.model.base.BaseQuery;
import de.teldatix.android.eyeguidecf.core.data.model.base.ContentKind;
import de.teldatix.android.eyeguidecf.core.data.model.base.Item;
import de.teldatix.android.eyeguidecf.core.data.model.base.ItemFactory;
import de.teldatix.android.eyeguidecf.core.data.model.content.ContentLoader;
import de.teldatix.android.eyeguidecf.core.data.model.content.ContentNode;
import de.teldatix.android.eyeguidecf.core.data.model.exhibitor.FirmSearch;
import de.teldatix.android.eyeguidecf.core.data.model.firm.Firm;
import de.teldatix.android.eyeguidecf.core.data.model.license.LicenseEntry;
import de.teldatix.android.eyeguidecf.data.db.content.talks.Talk;
import de.teldatix.android.eyeguidecf.data.db.model.poi.MapMarker;
import de.teldatix.android.eyeguidecf.data.db.model.press.PressInfosEntity;
import de.teldatix.android.eyeguidecf.data.db.model.search.SearchSuggestion;
import de.teldatix.android.eyeguidecf.data.db.sql.CursorHelper;
import de.teldatix.android.eyeguidecf.data.db.sql.SqlBuilder;
import de.teldatix.android.eyeguidecf.data.db.sql.SqlStatement;
import de.teldatix.android.eyeguidecf.data.loader.entity.person.Person;
import de.teldatix.android.eyeguidecf.g.d.b.vehicle.Vehicle;
import de.teldatix.android.eyeguidecf.g.d.b.vehicle.VehicleSearchQuery;
import de.teldatix.android.eyeguidecf.jobs.Job;
import de.teldatix.android.eyeguidecf.model.db.entity.product.Product;
import de.teldatix.android.eyeguidecf.model.db.entity.product.ProductQuery;

/**
 * The app-wide search in the items of one class: those whose name or title contains the text.
 * For SearchSuggestion the words of the word list that start with it.
 */
public class SearchQuery extends BaseQuery {
    private final Class itemClass;
    private final String text;

    public SearchQuery(Class itemClass, String text) {
        this.itemClass = itemClass;
        // A null text becomes "", so the patterns turn into "%%" or "%" and match every row whose
        // searched column is set.
        this.text = text == null ? "" : text;
    }

    /** The loader that does the search for the class, or null when this class runs it. */
    private ItemFactory delegate() {
        // Classes are compared by identity, so a subclass of Firm is not matched here. delegate()
        // is checked before table(), so a class listed in both would be searched by its loader.
        if (itemClass == Firm.class) {
            return new FirmSearch(text);
        }
        if (itemClass == ContentNode.class) {
            return new ContentLoader(null, null, text, null);
        }
        if (itemClass == Vehicle.class) {
            return new VehicleSearchQuery(text);
        }
        if (itemClass == Product.class) {
            return new ProductQuery(text, null);
        }
        return null;
    }

    /** The table and the searched column of the classes this query runs itself. */
    private String[] table() {
        // Each pair is the table first, then the column that is both searched and used for
        // ordering; queryAll reads them as t[0] and t[1].
        if (itemClass == Talk.class) {
            return new String[]{"VORTRAEGE", "TITEL"};
        }
        if (itemClass == Brand.class) {
            return new String[]{"MARKEN", "NAME"};
        }
        if (itemClass == Person.class) {
            return new String[]{"PERSONEN", "NACHNAME"};
        }
        if (itemClass == PressInfosEntity.class) {
            return new String[]{"PRESSEINFOS", "TITEL"};
        }
        if (itemClass == Job.class) {
            return new String[]{"JOBS", "TITEL"};
        }
        if (itemClass == MapMarker.class) {
            return new String[]{"MARKIERUNGEN", "LABEL"};
        }
        if (itemClass == LicenseEntry.class) {
            return new String[]{"LIZENZEN", "TITEL"};
        }
        if (itemClass == SearchSuggestion.class) {
            return new String[]{"WORDLIST", "WORT"};
        }
        return null;
    }

    @Override
    public ArrayList<Item> loadItems(ContentKind kind) {
        ItemFactory delegate = delegate();
        if (delegate != null) {
            return delegate.loadItems(kind);
        }
        // An unknown class returns an empty list here instead of reaching queryAll, which would
        // fail on the null table.
        return table() == null ? new ArrayList<Item>() : super.loadItems(kind);
    }

    @Override
    protected SqlStatement queryAll(ContentKind kind) {
        String[] t = table();
        SqlBuilder sb = new SqlBuilder();
        sb.select("*");
        sb.from(t[0]);
        sb.where();
        // Suggestions match by prefix: "Au" becomes "Au%", which finds "Auto" but not "Bau". The
        // other classes match anywhere, as "%Au%".
        if (itemClass == SearchSuggestion.class) {
            sb.like(t[0], t[1], text + "%");
        } else {
            sb.like(t[0], t[1], "%" + text + "%");
            // For persons the condition becomes "NACHNAME LIKE ? OR VORNAME LIKE ?", so a hit on
            // either the last or the first name counts. No other condition follows, so the OR
            // needs no brackets.
            if (itemClass == Person.class) {
                sb.or();
                sb.like(t[0], "VORNAME", "%" + text + "%");
            }
        }
        // Results are sorted by the searched column, so persons come out by last name even when
        // only their first name matched.
        sb.orderBy(t[0], t[1]);
        return sb.build();
    }

    @Override
    protected Item createItem(ContentKind kind, Cursor c) {
        // The branches must cover the same classes as table(). The final fallback builds a
        // SearchSuggestion from WORT, with "" when the column is empty. It is reached only for
        // SearchSuggestion, because no other class gets this far.
        if (itemClass == Talk.class) {
            return new Talk().load(c);
        }
        if (itemClass == Brand.class) {
            return new Brand().loadListFields(c);
        }
        if (itemClass == Person.class) {
            return new Person().load(c);
        }
        if (itemClass == PressInfosEntity.class) {
            return new PressInfosEntity().load(c);
        }
        if (itemClass == Job.class) {
            Job job = new Job();
            job.fillFromListCursor(c);
            return job;
        }
        if (itemClass == MapMarker.class) {
            return new MapMarker().load(c);
        }
        if (itemClass == LicenseEntry.class) {
            return new LicenseEntry().load(c);
        }
        return new SearchSuggestion(CursorHelper.getString(c, "WORT", ""));
    }

    @Override
    public Class getItemClass() {
        return itemClass;
    }
}
