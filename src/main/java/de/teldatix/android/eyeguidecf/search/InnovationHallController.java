/*
 * Narrows the parent's product list to innovations shown at one hall. The inherited request loads
 * all products with this object as listener, and this onGroupLoaded removes each product lacking
 * the innovation flag or, unless hallId is "*", having no stand in that hall. onResume is
 * overridden to track nothing.
 */
package de.teldatix.android.eyeguidecf.search;

import android.net.Uri;

import de.teldatix.android.eyeguidecf.core.data.model.base.Item;
import de.teldatix.android.eyeguidecf.core.data.model.base.ItemFactory;
import de.teldatix.android.eyeguidecf.g.d.b.query.Stand;
import de.teldatix.android.eyeguidecf.model.db.entity.product.Product;

import java.util.Iterator;
import java.util.List;

/**
 * The innovations shown at stands of one hall, or of every hall for "*".
 */
public class InnovationHallController extends InnovationListController {

    private final String hallId;

    public InnovationHallController(String hallId, Uri uri, ViewHost host) {
        super(uri, host);
        this.hallId = hallId;
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onGroupLoaded(ItemFactory source, List<Item> items) {
        for (Iterator<Item> it = items.iterator(); it.hasNext(); ) {
            Product p = (Product) it.next();
            // E.g. for hall "3" an innovation with stands in halls "1" and "3" stays; with "*"
            // every innovation stays and inHall is not called.
            if (!p.hasFlag(Product.FLAG_INNOVATION) || !("*".equals(hallId) || inHall(p))) {
                it.remove();
            }
        }
    }

    private boolean inHall(Product p) {
        for (Stand s : p.getStands()) {
            if (hallId.equals(s.getHall())) return true;
        }
        return false;
    }
}
