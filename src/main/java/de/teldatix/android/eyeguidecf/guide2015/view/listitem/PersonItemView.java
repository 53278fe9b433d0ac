/*
 * Row holder for a contact profile. It shows the name, an avatar loaded by Glide from the
 * profile's image URL with a person placeholder, an info line joined from company and position,
 * and a background color that marks confirmed matches. Subclasses can choose a different view type
 * and background color.
 */
package de.teldatix.android.eyeguidecf.guide2015.view.listitem;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

import de.teldatix.android.eyeguidecf.core.data.model.base.Item;
import de.teldatix.android.eyeguidecf.matchmaking2.ContactProfile;
import de.teldatix.android.eyeguidecf.ewes.R;
import de.teldatix.android.eyeguidecf.guide2015.view.ViewFinder;
import de.hdodenhof.circleimageview.CircleImageView;

public class PersonItemView extends BaseItemView {
	final CircleImageView logo;
	private final TextView nameText;
	private final TextView infoText;

	protected ContactProfile entry;

	public PersonItemView(View v) {
		this(v, 14);
	}

	@Override
	public void bind(Item entity) {
		entry = (ContactProfile)entity;

		nameText.setText(entry.getName());

		// The placeholder is shown uncropped; PersonImageListener turns circular cropping back on
		// once the image has loaded.
		logo.setDisableCircularTransformation(true);
		RequestBuilder<Drawable> builder = Glide.with(logo)
			.load(entry.getImageUrl());
		builder.apply(new RequestOptions().placeholder(R.drawable.person));
		builder.listener(new PersonImageListener(this));
		// Glide cancels any earlier request into the same view, so a recycled row does not receive
		// the previous profile's image.
		builder.into(logo);

		String infoString;
		String company = entry.getCompanyName();
		// Company "X" with position "Y" gives "X - Y", and company only gives "X". With no company
		// the line is the position, which may be empty and then hides the info view.
		infoString = company;
		if (!TextUtils.isEmpty(company)) {
			if (!TextUtils.isEmpty(entry.getPosition())) {
				infoString = infoString + " - " + entry.getPosition();
			}
		} else {
			infoString = entry.getPosition();
		}
		view.setBackgroundColor(getBackgroundColor());
		ItemIcons.setTextOrHide(infoString, infoText);
	}

	protected int getBackgroundColor() {
		// Requires entry to be bound. A confirmed match uses the value cached by getIconSize.
		return (entry.matchConfirmed ? getIconSize() : Color.TRANSPARENT);
	}

	protected PersonItemView(View v, int type) {
		super(v, type);

		nameText = ViewFinder.findTextView(v, R.id.list_item_person_text);
		infoText = ViewFinder.findTextView(v, R.id.list_item_person_info);
		logo = ViewFinder.findCircleImageView(v, R.id.list_item_person_logo);
		entry = null;
	}

	@Override
	protected void bindLogo(Item entity) {

	}
}
