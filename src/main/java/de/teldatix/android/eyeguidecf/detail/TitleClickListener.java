package de.teldatix.android.eyeguidecf.detail;

import android.view.View;

class TitleClickListener implements View.OnClickListener {
    final ProductDetailsFragment holder;

    TitleClickListener(ProductDetailsFragment holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        // Opens the exhibitor under its name, then refreshes the listener; exhibitor must be
        // non-null.
        holder.openItem(holder.exhibitor, holder.exhibitor.getName());
        holder.listener.refresh();
    }
}
