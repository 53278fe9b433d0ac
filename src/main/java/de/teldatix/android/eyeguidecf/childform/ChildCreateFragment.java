/*
 * Form for creating or editing one child. createContentView loads the child named by childId, or
 * builds a default child, then finds the views, fills them through refreshViews and attaches
 * listeners. The save menu item copies the name into the child, creates or updates it through
 * ChildManager and goes back; the delete item asks for confirmation first. pickImage starts an
 * image chooser with request code 200, and onActivityResult scales the picked image, stores it
 * encoded on the child and posts a view update. setChildId must run before the view is created,
 * because childId is read there.
 */
package de.teldatix.android.eyeguidecf.childform;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import de.teldatix.android.eyeguidecf.activities.EgcfFragmentActivity;
import de.teldatix.android.eyeguidecf.activities.dialogs.DialogFactory;
import de.teldatix.android.eyeguidecf.ewes.R;
import de.teldatix.android.eyeguidecf.fragments.BaseFragment2;
import de.teldatix.android.eyeguidecf.db.ChildManager;
import de.teldatix.android.eyeguidecf.children.Child;
import de.teldatix.android.eyeguidecf.util.ImageUtils;

import java.io.IOException;

public class ChildCreateFragment extends BaseFragment2 {

	/**
	 * A null or empty value means a new child; it also decides whether the delete item is visible.
	 */
	private String childId;
	private EditText nameInput;
	private RadioGroup genderGroup;
	TextView birthDateView;

	/**
	 * Model edited by the form; the name is copied into it from nameInput only when saving.
	 */
	Child child;
	LinearLayout imageBorder;
	ImageView photoView;

	final void refreshViews() {
		// A child without an id is new, so the name field starts empty instead of showing a
		// display name.
		if (!TextUtils.isEmpty(child.getId()))
			nameInput.setText(child.getDisplayName());
		else
			nameInput.setText("");
		birthDateView.setText(child.getBirthdayText());
		// valueOf throws IllegalArgumentException if the stored gender string matches no constant;
		// any constant other than MALE or FEMALE checks the unknown button.
		switch (Child.Gender.valueOf(child.getGender())) {
			case MALE:
				genderGroup.check(R.id.gender_male);
				break;
			case FEMALE:
				genderGroup.check(R.id.gender_female);
				break;
			case UNKNOWN:
				genderGroup.check(R.id.gender_unknown);
				break;
			default:
				genderGroup.check(R.id.gender_unknown);
				break;
		}
		imageBorder.setBackgroundColor(getActivity().getResources().getColor(child.getGenderColor()));
		// With no stored picture the add button takes the photo's place; otherwise the picture
		// string is decoded into a bitmap.
		if (child.getPicture() == null || child.getPicture().isEmpty()) {
			photoView.setVisibility(View.GONE);
			addImageButton.setVisibility(View.VISIBLE);
		} else {
			photoView.setImageBitmap(ImageUtils.decodeFromString(child.getPicture()));
			photoView.setVisibility(View.VISIBLE);
			addImageButton.setVisibility(View.GONE);
		}
		birthDateView.setText(child.getBirthdayText());
	}

	final void pickImage() {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		// Request code 200 is what onActivityResult checks to recognise this result.
		startActivityForResult(Intent.createChooser(intent, getActivity().getResources().getString(R.string.choose_image)), 200);
	}

	Button addImageButton;

	@Override
	protected boolean isLoadingRequired() {
		return false;
	}

	@Override
	protected boolean needsPreload() {
		return false;
	}

	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_child_create, container,
				false);
		// A child is loaded only for a non-empty id, and if loading returns null a fresh default
		// child is used too.
		if (!TextUtils.isEmpty(childId)) {
			child = ChildManager.loadChild(childId);
		}
		if (child == null) {
			child = new Child();
			child.resetToDefaults();
		}

		nameInput = (EditText) view.findViewById(R.id.name);

		genderGroup = (RadioGroup) view.findViewById(R.id.gender);
		birthDateView = (TextView) view.findViewById(R.id.date_of_birth);
		imageBorder = (LinearLayout) view.findViewById(R.id.image_border);
		addImageButton = (Button) view.findViewById(R.id.add_image);
		photoView = (ImageView) view.findViewById(R.id.image);

		// refreshViews reads every view field, so it must run after all the lookups above.
		refreshViews();

		photoView.setOnClickListener(new RefreshClickListener(this));
		addImageButton.setOnClickListener(new ReloadClickListener(this));
		 genderGroup.setOnCheckedChangeListener(new GenderCheckListener(this));

		View birthDateButton = view.findViewById(R.id.set_date_of_birth);
		birthDateButton.setOnClickListener(new BirthdayClickListener(this));

		return view;
	}

	@Override
	public void populateMenu(Menu menu) {
		// Items are added only when missing, so repeated populateMenu calls do not duplicate them.
		if (menu.findItem(R.id.custom_menu_save_child) == null) {
			MenuItem item = menu.add(0, R.id.custom_menu_save_child, 0,
					R.string.save_child);
			// setShowAsAction exists only from Honeycomb on, so older devices keep the default
			// placement.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			item.setVisible(true);
		}

		MenuItem delete = menu.findItem(R.id.custom_menu_delete_child);
		if (delete == null) {
			delete = menu.add(0, R.id.custom_menu_delete_child, 0, R.string.delete_child);
			delete.setIcon(getActivity().getResources().getDrawable(R.drawable.navbar_delete));
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				delete.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
		// Deleting is only offered for a child that already exists
		if (childId != null && !childId.isEmpty()) {
			delete.setVisible(true);
		} else {
			delete.setVisible(false);
		}
	}

	@Override
	public int getContentId() {
		return 0;
	}

	@Override
	public boolean onMenuItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.custom_menu_save_child) {
			child.setName(nameInput.getText().toString());
			// An empty id marks a new child: an id is generated before creating it, otherwise the
			// stored record is updated.
			if (child.getId() == null || child.getId().isEmpty()) {
				child.generateId();
				ChildManager.createChild(child);
			} else {
				ChildManager.updateChild(child);
			}
			((EgcfFragmentActivity) getActivity()).handleBack();
			return true;
		} else if (item.getItemId() == R.id.custom_menu_delete_child) {
			// Deletion waits for the dialog; unlike save, this branch falls through to the
			// superclass result rather than returning true.
			DialogFactory.createDialogFromResources(getActivity(),
					R.string.delete_child_dialog_message,
					R.string.delete_child_dialog_title,
					R.string.delete_child_dialog_yes,
					R.string.delete_child_dialog_no,
					new DialogConfirmListener(this), null).show();
		}
		return super.onMenuItemSelected(item);
	}

	public void setChildId(String childId) {
		this.childId = childId;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only successful results with request code 200 and a non-null URI are handled.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 200) {
				Uri uri = data.getData();
				if (uri != null) {
					try {
						// The image is scaled to 400 by 400 and stored as an encoded string; on
						// IOException the trace is printed and the previous picture stays.
						Bitmap image = ImageUtils.scale(ImageUtils.readUri(getActivity(), uri), 400, 400);
						child.setPicture(ImageUtils.encodeToString(image));
					} catch (IOException e) {
						e.printStackTrace();
					}
					// The update is posted even when reading failed, so the views show whatever
					// picture the child still holds.
					getActivity().runOnUiThread(new ImageUpdateRunnable(this));
				}
			}
		}
	}
}
