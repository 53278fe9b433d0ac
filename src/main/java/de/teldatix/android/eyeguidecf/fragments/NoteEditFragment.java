/*
 * Fragment for editing the note attached to one entity. When its view is built, it reads the id
 * and type from its URI, resolves the entity through one of two lookups depending on which host
 * string the type matches, and fills the editor from saved instance state or from the note store.
 * The save menu item writes the text back and may add a note entry, cancel just goes back, and
 * delete opens a confirmation dialog. Every later step uses guideNote when it is set and savedNote
 * otherwise.
 */
package de.teldatix.android.eyeguidecf.fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.activities.dialogs.DialogFactory;
import de.teldatix.android.eyeguidecf.catalog.FeatureFlags;
import de.teldatix.android.eyeguidecf.core.data.model.base.BaseItem;
import de.teldatix.android.eyeguidecf.data.loader.DetailLoaders;
import de.teldatix.android.eyeguidecf.core.data.model.base.BaseEntity2;
import de.teldatix.android.eyeguidecf.db.AppContext;
import de.teldatix.android.eyeguidecf.ewes.R;
import de.teldatix.android.eyeguidecf.util.FragmentRouter;

public class NoteEditFragment extends BaseFragment2 {

	EditText noteText;
	/**
	 * Entity loaded through DetailLoaders for the talk, appointment and job types; used whenever
	 * guideNote is null.
	 */
	BaseEntity2 savedNote;
	/**
	 * Item found through FeatureFlags for the company, product, vehicle, info and brand types;
	 * takes precedence over savedNote.
	 */
	BaseItem guideNote;
	private String noteId;
	private String noteType;
	private TextView titleView;

	/**
	 * Requires an attached activity, because getActivity() is dereferenced.
	 */
	private void hideKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	private void showKeyboard(View view) {
		// The keyboard is requested only if the view actually took focus.
		if (view.requestFocus()) {
			InputMethodManager imm = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(view, 0);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Showing the keyboard on every resume puts the user straight into the text field.
		showKeyboard(noteText);
	}

	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup parent,
			Bundle savedState) {
		View view = inflater
				.inflate(R.layout.fragment_notes, parent, false);
		noteId = FragmentRouter.getIdParam(uri);
		noteType = uri.getQueryParameter("type");

		noteText = (EditText) view.findViewById(R.id.notes_text_note_edit);

		titleView = (TextView) view.findViewById(R.id.notes_title_tv);
		titleView.setVisibility(View.GONE);

		// Each comparison calls equals on the app's host string, so a null type simply matches
		// nothing; an unknown or missing type leaves both entity fields null.
		if (EyeGuideCFApp.getInstance().companiesHost.equals(noteType)) {
			guideNote = FeatureFlags.INSTANCE.findCompany(noteId);
		} else if (EyeGuideCFApp.getInstance().talksHost.equals(noteType)) {
			savedNote = DetailLoaders.loadTalkItem(noteId);
		} else if (EyeGuideCFApp.getInstance().companyAppointmentHost.equals(noteType)) {
			savedNote = DetailLoaders.loadTalk(noteId);
		} else if (EyeGuideCFApp.getInstance().productsHost.equals(noteType)) {
			guideNote = FeatureFlags.INSTANCE.findProduct(noteId);
		} else if (EyeGuideCFApp.getInstance().vehiclesHost.equals(noteType)) {
			guideNote = FeatureFlags.INSTANCE.findVehicle(noteId);
		} else if (EyeGuideCFApp.getInstance().jobsHost.equals(noteType)) {
			savedNote = DetailLoaders
					.loadJob(noteId);
		} else if (EyeGuideCFApp.getInstance().infoHost.equals(noteType)) {
			guideNote = FeatureFlags.INSTANCE.findInfo(noteId);
		} else if (EyeGuideCFApp.getInstance().brandHost.equals(noteType)) {
			guideNote = FeatureFlags.INSTANCE.findBrand(noteId);
		}

		String note = null;

		// Text saved in instance state takes priority over the stored note, so recreating the
		// fragment keeps unsaved edits.
		if (savedState != null && savedState.containsKey("inputNoteText")) {
			note = savedState.getString("inputNoteText");
		} else {
			if (guideNote != null) {
				note = AppContext.getNoteStore().getNote(
						guideNote.getSourceId(), guideNote.getSource().getEntityClass());
			} else {
				note = AppContext.getNoteStore().getNote(
						savedNote.getSourceId(), savedNote.getEntityClass());
			}
		}

		noteText.setText(note);


		if (guideNote != null) {
			// title is inherited from the base class; the prefix string and the entity title are
			// joined with a single space.
			title = getString(R.string.notes_edit_title) + " " + guideNote.getTitle();
		} else {
			title = getString(R.string.notes_edit_title) + " " + savedNote.getTitle();
		}

		setTitle(title);

		return view;
	}

	/**
	 * The note is read synchronously while the view is built, so no preload or loading phase is
	 * needed.
	 */
	@Override
	protected boolean needsPreload() {
		return false;
	}

	@Override
	protected void preload() {
	}

	@Override
	protected void doPreload() {
	}

	@Override
	protected boolean isLoadingRequired() {
		return false;
	}

	@Override
	public Dialog createDialog(int screenId, Bundle dlgArgs) {
		// Screen 26 is the confirmation opened by the delete menu item; yes goes to
		// ConfirmFavoriteDialogListener, no to DismissDialogListener.
		if (screenId == 26) {
			return DialogFactory.createDialogFromResources(
					getActivity(), R.string.delete_note_confirm_text, R.string.delete_note_text,
					R.string.yes_text, R.string.no_text, new ConfirmFavoriteDialogListener(
					this), new DismissDialogListener(this));
		}

		return super.createDialog(screenId, dlgArgs);
	}

	@Override
	public void onSaveInstanceState(Bundle state) {
		super.onSaveInstanceState(state);
		// Stored under the key createContentView checks first when rebuilding.
		state.putString("inputNoteText", noteText.getText().toString());
	}

	@Override
	public boolean onMenuItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.default_menu_delete_note) {
			showScreen(26);
			return true;
		} else if (item.getItemId() == R.id.default_menu_save_note) {
			String text = noteText.getText().toString();
			if (guideNote != null) {
				// saveNote returns flags; addNoteEntry runs only for savable entities with
				// non-empty text when flags & 4 and flags & 8 are both zero, e.g. flags 1 adds an
				// entry while flags 5 or 12 do not.
				Integer flags = AppContext.getNoteStore().saveNote(
						guideNote.getSourceId(), guideNote.getSource().getEntityClass(),
						guideNote.getTitle(), text);
				if (guideNote.isSavable() && !TextUtils.isEmpty(text)
						&& ((flags & 4) == 0)
						&& ((flags & 8) == 0)) {
					AppContext.getNoteStore().addNoteEntry(
							guideNote.getSourceId(),
							guideNote.getSource().getEntityClass(),
							guideNote.getTitle());
				}
			} else {
				Integer flags = AppContext.getNoteStore().saveNote(
						savedNote.getSourceId(), savedNote.getEntityClass(),
						savedNote.getTitle(), text);
				if (savedNote.isSavable() && !TextUtils.isEmpty(text)
						&& ((flags & 4) == 0)
						&& ((flags & 8) == 0)) {
					AppContext.getNoteStore().addNoteEntry(
							savedNote.getSourceId(), savedNote.getEntityClass(),
							savedNote.getTitle());
				}
			}

			listener.handleBack();

			hideKeyboard(noteText);

			return true;
		} else if (item.getItemId() == R.id.default_menu_cancel_note) {
			// Cancel writes nothing to the note store, so edits are discarded.
			hideKeyboard(noteText);
			listener.handleBack();
			return true;
		} else {
			// Returning false leaves unknown menu items for other handlers.
			return false;
		}
	}

	/**
	 * Stores the text as the entity's note; an empty text removes the note.
	 */
	void persistNote(EditText view) {
		// Unlike the save menu item, this writes the note without adding a note entry and without
		// navigating back.
		String text = view.getText().toString();
		if (guideNote != null) {
			AppContext.getNoteStore().saveNote(guideNote.getSourceId(),
					guideNote.getSource().getEntityClass(), guideNote.getTitle(), text);
		} else {
			AppContext.getNoteStore().saveNote(savedNote.getSourceId(),
					savedNote.getEntityClass(), savedNote.getTitle(), text);
		}
	}

	@Override
	public void populateMenu(Menu menu) {
	}

	@Override
	public int getContentId() {
		return R.menu.menu_note_fragment;
	}

}
