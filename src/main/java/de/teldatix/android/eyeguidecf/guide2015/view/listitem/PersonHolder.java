/*
 * Binds a Person to a logo row: the picture file comes from the person directory by picture name,
 * the title is the full name, and the info line joins company and position.
 */
package de.teldatix.android.eyeguidecf.guide2015.view.listitem;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import de.teldatix.android.eyeguidecf.StorageManager;
import de.teldatix.android.eyeguidecf.core.data.model.base.Item;
import de.teldatix.android.eyeguidecf.data.loader.entity.person.Person;
import de.teldatix.android.eyeguidecf.ewes.R;

import java.io.File;

/**
 * List row for a Person: photo, name and "company - position".
 */
public final class PersonHolder extends LogoItemHolder {

    PersonHolder(View view) {
        super(view, 9, R.id.list_item_person_logo, R.id.list_item_person_text, R.id.list_item_person_info);
    }

    @Override
    protected File getFile(Item item) {
        return StorageManager.INSTANCE.getPersonDir(((Person) item).getPictureName());
    }

    /**
     * Without a photo the person placeholder shows.
     */
    @Override
    void showNoFile(ImageView logo) {
        // Visibility is set here because this replaces the base behaviour of hiding the picture,
        // so the placeholder shows whatever visibility the picture had before.
        logo.setImageResource(R.drawable.person);
        logo.setVisibility(View.VISIBLE);
    }

    @Override
    String titleOf(Item item) {
        return ((Person) item).getFullName();
    }

    @Override
    String infoOf(Item item) {
        Person person = (Person) item;
        String company = person.getCompanyName();
        String position = person.getPosition();
        // Company "A" and position "B" give "A - B"; either one alone is returned by itself, and
        // with neither the empty or null position is returned.
        return TextUtils.isEmpty(company) ? position
                : (TextUtils.isEmpty(position) ? company : company + " - " + position);
    }
}
