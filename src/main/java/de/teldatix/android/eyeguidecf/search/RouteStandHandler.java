/*
 * Turns a tap on a firm in search results into a route. It loads the firm's stands, makes the
 * first one the map destination, and returns a stand URI for the map's root station. A firm with
 * no stands shows a toast and gets no URI, as does any non-Firm item.
 */
package de.teldatix.android.eyeguidecf.search;

import android.content.Context;
import android.net.Uri;
import android.widget.Toast;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.ewes.R;
import de.teldatix.android.eyeguidecf.core.data.model.base.BaseEntity;
import de.teldatix.android.eyeguidecf.core.data.model.base.ContentKind;
import de.teldatix.android.eyeguidecf.core.data.model.base.Item;
import de.teldatix.android.eyeguidecf.core.data.model.firm.Firm;
import de.teldatix.android.eyeguidecf.g.d.b.query.Stand;
import de.teldatix.android.eyeguidecf.g.d.b.query.StaendeFilterQuery;
import de.teldatix.android.eyeguidecf.db.MapManager;
import de.teldatix.android.eyeguidecf.util.UriFactory;

import java.util.ArrayList;

public class RouteStandHandler extends SearchResultsFragment {

	public RouteStandHandler(Uri baseUri, ViewHost listener) {
        super(baseUri, listener);
    }

    @Override
	public Uri getItemUri(Item item) {
		
		Uri uri = null;
		
		if(item instanceof Firm) {
			Firm firm = (Firm) item;	
					
			StaendeFilterQuery req = new StaendeFilterQuery(firm);
			// The stand query runs synchronously on the calling thread.
			ArrayList<Item> l = req.loadAll(ContentKind.LIST);
			
			if(l.size()>0) {			
				// route to the first stand of the firm
				BaseEntity stand = (Stand) l.get(0);
							
				// The map is asked to reload, then given the stand id and firm as destination,
				// before the URI is built.
				MapManager.getInstance().requestReload();
				MapManager.getInstance().setDestination(stand.getId(), firm);			
				uri = UriFactory.standUri(MapManager.getInstance().getRootStation().getId(), MapManager.getInstance().getRootStation().getTitle());
			} else {
				// The toast uses the application context.
				Context app = EyeGuideCFApp.getInstance().getApplicationContext();
				Toast.makeText(app, app.getResources().getString(R.string.route_no_stand), Toast.LENGTH_LONG).show();			
			}			
		}
		
		return uri;
	}
}
