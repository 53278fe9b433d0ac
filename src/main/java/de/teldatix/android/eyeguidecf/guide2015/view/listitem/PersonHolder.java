package de.teldatix.android.eyeguidecf.guide2015.view.listitem;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;
import de.teldatix.android.eyeguidecf.StorageManager;
import de.teldatix.android.eyeguidecf.core.data.model.base.Item;
import de.teldatix.android.eyeguidecf.data.loader.entity.person.Person;
import de.teldatix.android.eyeguidecf.ewes.R;
import de.teldatix.android.eyeguidecf.guide2015.view.ViewFinder;

import java.io.File;

/**
 * List row for a Person: photo, name and "company - position".
 */
public final class PersonHolder extends FavoritableItemView {
    private final CircleImageView logo;
    private final TextView text;
    private final TextView info;

    PersonHolder(View view) {
        super(view, 9);
        logo = ViewFinder.findCircleImageView(view, R.id.list_item_person_logo);
        text = ViewFinder.findTextView(view, R.id.list_item_person_text);
        info = ViewFinder.findTextView(view, R.id.list_item_person_info);
    }

    private static File photoOf(Person person) {
        return StorageManager.INSTANCE.getPersonDir(person.getPictureName());
    }

    @Override
    public void bind(Item entity) {
        Person person = (Person) entity;
        item = person;
        File photo = photoOf(person);
        if (photo == null) {
            logo.setImageResource(R.drawable.person);
            logo.setVisibility(View.VISIBLE);
        } else if (!ItemIcons.setImageFromFile(photo, logo)) {
            loadImage(photo, entity);
        }
        if (!isReorderEnabled()) {
            updateModeImage();
        }
        text.setText(person.getFullName());
        String company = person.getCompanyName();
        String position = person.getPosition();
        String line = TextUtils.isEmpty(company) ? position
                : (TextUtils.isEmpty(position) ? company : company + " - " + position);
        ItemIcons.setTextOrHide(line, info);
    }

    @Override
    protected void bindLogo(Item entity) {
        ItemIcons.setImageFromFile(photoOf((Person) entity), logo);
    }
}
