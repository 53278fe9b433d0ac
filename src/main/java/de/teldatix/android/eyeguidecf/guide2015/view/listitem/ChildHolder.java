/*
 * Binds a child to a list row. The container takes a background colour chosen by the child's
 * gender, and the row shows the display name and age text. The round image shows the child's own
 * picture, or a gender icon when there is none.
 */
package de.teldatix.android.eyeguidecf.guide2015.view.listitem;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.core.data.model.base.Item;
import de.teldatix.android.eyeguidecf.children.Child;
import de.teldatix.android.eyeguidecf.ewes.R;
import de.teldatix.android.eyeguidecf.util.ImageUtils;
import de.hdodenhof.circleimageview.CircleImageView;

public class ChildHolder extends FavoritableItemView {
    final LinearLayout container;
    final CircleImageView image;
    final TextView name;
    final TextView dateOfBirth;

    public ChildHolder(View view) {
        super(view, 16);
        this.container = (LinearLayout) view.findViewById(R.id.list_item_child_main_container);
        this.image = (CircleImageView) view.findViewById(R.id.list_item_child_image);
        this.name = (TextView) view.findViewById(R.id.list_item_child_name);
        this.dateOfBirth = (TextView) view.findViewById(R.id.list_item_child_date_of_birth);
    }

    @Override
    public void bind(Item item) {
        Child child = (Child) item;
        // getGenderColor supplies a colour resource id, which is resolved through the application
        // resources before it is applied as a background.
        this.container.setBackgroundColor(EyeGuideCFApp.getInstance().getResources().getColor(child.getGenderColor()));
        this.name.setText(child.getDisplayName());
        this.dateOfBirth.setText(child.getAgeText());
        // A null or empty picture string falls back to the gender icon drawable; any other string
        // is decoded into a bitmap by ImageUtils.
        if (child.getPicture() == null || child.getPicture().isEmpty()) {
            this.image.setImageDrawable(EyeGuideCFApp.getInstance().getResources().getDrawable(child.getGenderIcon()));
        } else {
            this.image.setImageBitmap(ImageUtils.decodeFromString(child.getPicture()));
        }
    }

    @Override
    protected void bindLogo(Item item) {
    }
}
