package de.teldatix.android.eyeguidecf.detail;

import android.view.View;

class TitleClickListener implements View.OnClickListener {
    final ProductDetailsFragment holder;

    TitleClickListener(ProductDetailsFragment holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        // Toggles the entry's favourite state and shows the new icon; exhibitor must be non-null.
        holder.setFavoriteStateLegacy(holder.exhibitor, holder.exhibitor.toggleFavorite());
        holder.listener.reloadMenu();
    }
}
