package de.teldatix.android.eyeguidecf.detail;

import android.net.Uri;
import android.view.View;

import de.teldatix.android.eyeguidecf.core.data.model.base.Item;
import de.teldatix.android.eyeguidecf.model.db.entity.product.Product;

/**
 * Click handler that opens the URI the exhibitor details fragment resolves
 * for a product, if there is one.
 */
class UriClickListener2 implements View.OnClickListener {
    final ExhibitorDetailsFragment owner;
    final Product item;

    UriClickListener2(ExhibitorDetailsFragment owner, Product item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        // The URI is resolved when the click happens, not when the listener is built, so it
        // follows the owner's current state.
        Uri uri = owner.resolveUri((Item) item);
        // A null URI means there is no target, and the tap does nothing.
        if (uri != null) {
            owner.listener.openUri(uri);
        }
    }
}
