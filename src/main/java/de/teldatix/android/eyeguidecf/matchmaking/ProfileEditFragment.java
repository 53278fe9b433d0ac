/*
 * Edits the user's own matchmaking profile in the handshake form and sends it as a vCard.
 * createContentView fills the inherited form fields from the stored Contact, while
 * onActivityResult and onPermissionGranted load a picked image through imageUri. saveProfile
 * validates the form, merges it with the stored user, saves that user and sends the vCard text.
 * The save and back actions first ask hasUnsavedChanges, which compares the form with the stored
 * user. Confirmation and error dialogs are built here and handled by separate listener classes.
 */
package de.teldatix.android.eyeguidecf.matchmaking;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.textfield.TextInputLayout;

import de.teldatix.android.eyeguidecf.AppLogger;
import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.matchmaking2.Contact;
import de.teldatix.android.eyeguidecf.matchmaking2.MatchmakingApi;
import de.teldatix.android.eyeguidecf.ewes.R;
import de.teldatix.android.eyeguidecf.fragments.HandshakeFragment;
import de.teldatix.android.eyeguidecf.fragments.KeyDownListener;
import de.teldatix.android.eyeguidecf.util.DateUtils;
import de.teldatix.android.eyeguidecf.util.MatchmakingUtils;
import de.teldatix.android.eyeguidecf.util.PermissionUtils;

import ezvcard.VCard;
import ezvcard.parameter.EmailType;
import ezvcard.parameter.ImageType;
import ezvcard.parameter.TelephoneType;
import ezvcard.property.FormattedName;
import ezvcard.property.Photo;
import ezvcard.property.StructuredName;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class ProfileEditFragment extends HandshakeFragment implements KeyDownListener {

    /**
     * Set when there is no stored user, or the stored one has no id; it enables the configured
     * default headline.
     */
    boolean isNewProfile;
    /**
     * Content URI of a newly picked image; it is null when none was picked or loading the image
     * failed.
     */
    Uri imageUri;
    ImageView profileImage;
    String loginType;
    Contact profile;
    /**
     * Marks that the stored photo should be dropped; hasUnsavedChanges and saveProfile read it,
     * and a successful image load after a granted permission clears it.
     */
    boolean imageRemoved;

    /**
     * Builds the vCard only from the current form fields and the picked image. Names carry a UTF-8
     * charset, and the formatted name is first and last name joined by one space. Optional fields
     * are added only when non-empty, while the email is always added. The picked image is
     * recompressed as JPEG at quality 100; if it cannot be read, the IOException is logged and the
     * card has no photo.
     */
    private VCard buildVCard() {

        VCard vcard = new VCard();

        StructuredName name = new StructuredName();
        name.getParameters().setCharset("UTF-8");
        name.setGiven(firstName.getText().toString());
        name.setFamily(lastName.getText().toString());
        vcard.setStructuredName(name);
        FormattedName fn = new FormattedName(firstName.getText().toString() + " " + lastName.getText().toString());
        fn.getParameters().setCharset("UTF-8");
        vcard.setFormattedName(fn);
        if (!TextUtils.isEmpty(organization.getText().toString())) {
            vcard.setOrganization(organization.getText().toString());
        }
        if (!TextUtils.isEmpty(jobTitle.getText().toString())) {
            vcard.addTitle(jobTitle.getText().toString());
        }
        if (!TextUtils.isEmpty(website.getText().toString())) {
            vcard.addUrl(website.getText().toString());
        }
        if (!TextUtils.isEmpty(phone.getText().toString())) {
            vcard.addTelephoneNumber(phone.getText().toString(), new TelephoneType[0]);
        }
        vcard.addEmail(email.getText().toString(), new EmailType[0]);
        if (!TextUtils.isEmpty(headline.getText().toString())) {
            vcard.addNote(headline.getText().toString()).getParameters().setCharset("UTF-8");
        }

        if (imageUri != null) {
            try {
                Bitmap bitmap = MatchmakingUtils.loadBitmap(getContext(), imageUri);
                if (bitmap != null) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    byte[] byteArray = out.toByteArray();
                    vcard.addPhoto(new Photo(byteArray, ImageType.JPEG));
                }
            } catch (IOException ex) {
                AppLogger.logException(ex);
            }
        }

        return vcard;
    }

    /**
     * A photo counts as present when one was picked, or when the stored profile has one not marked
     * removed; tapping then offers deletion, otherwise it opens the picker.
     */
    final void onPhotoClicked() {
        if ((profile != null && !TextUtils.isEmpty(profile.getPhoto()) && !imageRemoved) || imageUri != null) {
            confirmDeletePhoto();
        } else {
            pickImage();
        }
    }

    /**
     * Validation stops at the first failing check and shows a dialog: first an empty first or last
     * name, then an invalid trimmed email. The trimmed email is written back so the vCard carries
     * it.
     */
    final void saveProfile() {
        String userEmail = email.getText().toString().trim();

        if (TextUtils.isEmpty(firstName.getText()) || TextUtils.isEmpty(lastName.getText())) {
            showInvalidName();
            return;
        }
        if (!DateUtils.isValidEmail(userEmail)) {
            showInvalidEmail();
            return;
        }
        email.setText(userEmail);
        final VCard vcard = buildVCard();
        Contact savedUser = MatchmakingApi.loadUser(getContext());

        // Without a stored user, a fresh Contact is filled. Otherwise its person title becomes a
        // name prefix, and a removed photo is cleared before the merge below.
        if (savedUser == null) {
            savedUser = new Contact();
        } else {
            if (!TextUtils.isEmpty(savedUser.getPersonTitle())) {
                vcard.getStructuredName().getPrefixes().add(savedUser.getPersonTitle());
            }
            if (imageRemoved) {
                savedUser.setPhoto((String) null);
            }
        }
        // A picked photo replaces the stored Base64 photo. With none picked, any stored photo is
        // decoded into the vCard, so the sent card keeps the previous image unless it was removed.
        if (vcard.getPhotos() != null && vcard.getPhotos().size() > 0) {
            String base64 = Base64.encodeToString(vcard.getPhotos().get(0).getData(), Base64.DEFAULT);
            savedUser.setPhoto(base64);
        } else if (savedUser.getPhoto() != null && !savedUser.getPhoto().isEmpty()) {
            vcard.addPhoto(new Photo(Base64.decode(savedUser.getPhoto(), Base64.DEFAULT), ImageType.JPEG));
        }
        // Only the photo and headline are copied into the stored user here before it is saved.
        savedUser.setHeadline(headline.getText().toString());

        MatchmakingApi.saveUser(savedUser);

        sendProfile(vcard.write());
    }

    private void pickImage() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        // filter to only show images
        intent.setType("image/*");

        // Request code 2 is the one onActivityResult checks for.
        startActivityForResult(Intent.createChooser(intent, getString(R.string.select_picture)), 2);
    }

    private void confirmDeletePhoto() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        builder.setMessage(R.string.delete_profile_picture)
                .setPositiveButton(R.string.delete_text, new DefaultPhotoListener(this))
                .setNegativeButton(R.string.cancel_text, new CancelDialogListener(this));
        builder.create().show();
    }

    private void showInvalidEmail() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        builder.setMessage(R.string.mm_email_invalid)
                .setPositiveButton(R.string.ok_text, new InvalidEmailOkListener(this));
        builder.create().show();
    }

    private void showInvalidName() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        builder.setMessage(R.string.mm_name_invalid)
                .setPositiveButton(R.string.ok_text, new InvalidNameOkListener(this));
        builder.create().show();
    }

    private void confirmSaveChanges() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        builder.setMessage(R.string.mm_save_changes)
                .setPositiveButton(R.string.save_text, new SaveConfirmListener(this))
                .setNegativeButton(R.string.cancel_text, new DialogDismissListener(this));
        builder.create().show();
    }

    /**
     * Returns true whenever there is no stored user with an id, so a new profile always counts as
     * changed. Otherwise each form field is compared with its stored value by exact string
     * equality.
     */
    private boolean hasUnsavedChanges() {

        boolean modified = true;
        Contact savedUser = MatchmakingApi.loadUser(getContext());
        if (savedUser != null && !TextUtils.isEmpty(savedUser.getId())) {
            boolean headlineChanged = isFieldChanged(headline, savedUser.getHeadline());
            boolean firstNameChanged = isFieldChanged(firstName, savedUser.getFirstName());
            boolean lastNameChanged = isFieldChanged(lastName, savedUser.getLastName());
            boolean organizationChanged = isFieldChanged(organization, savedUser.getOrganization());
            boolean websiteChanged = isFieldChanged(website, savedUser.getWeb());
            boolean phoneChanged = isFieldChanged(phone, savedUser.getPhone());
            boolean emailChanged = isFieldChanged(email, savedUser.getEmail());
            boolean jobTitleChanged = isFieldChanged(jobTitle, savedUser.getPosition());

            String imageString = savedUser.getPhoto();

            // The stored photo is Base64 data while imagePath is a URI string, so any picked image
            // differs from it; a removed photo counts as a change regardless.
            String imagePath = null;
            if (imageUri != null) {
                imagePath = imageUri.toString();
            }
            boolean imageChanged = imageRemoved;
            if (!imageChanged) {
                if (imageString != null && imagePath != null) {
                    imageChanged = !imageString.equals(imagePath);
                } else if (imagePath != null) {
                    imageChanged = true;
                }
            }
            modified = (emailChanged || lastNameChanged || firstNameChanged || headlineChanged || websiteChanged || organizationChanged || jobTitleChanged || phoneChanged || imageChanged);
        }
        return modified;
    }

    @Override
    public void onClick(View v) {

        // Saving with nothing changed just navigates back without sending anything.
        if (v.getId() == R.id.qr_code_save) {
            if (hasUnsavedChanges()) {
                saveProfile();
            } else {
                listener.handleBack();
            }
        } else if (v.getId() == R.id.qr_code_cancel) {
            listener.handleBack();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With changes, the back key shows the save prompt and returns true to consume the event;
        // otherwise returning false leaves back handling to the caller.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (hasUnsavedChanges()) {
                confirmSaveChanges();
                return true;
            }
            AppLogger.logInfo("profile not saved");
        }
        return false;
    }

    /**
     * A null stored value never equals the field text, so it counts as changed even for an empty
     * field; for example, a stored phone of null with empty input gives true.
     */
    private boolean isFieldChanged(EditText view, String newValue) {
        return !view.getText().toString().equals(newValue);
    }

    /**
     * The vCard text is handed to MatchmakingUtils.loadMatches, with a SaveResponseCallback for
     * the response.
     */
    private void sendProfile(final String vcardString) {
        MatchmakingUtils.loadMatches(this, vcardString, new SaveResponseCallback(this));
    }

    /**
     * A positive count selects the plural text, formatted with the count, so 3 gives the plural
     * form for 3 bound devices; zero or less shows the plain success text. The dialog cannot be
     * cancelled, so only the OK listener continues.
     */
    void showDeleteResult(int numDevices) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        if (numDevices > 0) {
            builder.setMessage(getResources().getQuantityString(R.plurals.profile_bound_devices, numDevices, numDevices));
        } else {
            builder.setMessage(R.string.profil_delete_succesful);
        }
        builder.setPositiveButton(R.string.ok_text, new DeleteResultOkListener(this));
        Dialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        contentView = inflater.inflate(R.layout.fragment_handshake, container, false);
        bindForm();
        scheduleInitialSplash();

        title = getString(R.string.mm_edit_profile);

        // Switches the shared handshake layout to edit mode: the form table and headline are
        // shown, and the QR code and its info are hidden.
        contentView.findViewById(R.id.qr_code_table).setVisibility(View.VISIBLE);
        contentView.findViewById(R.id.qr_code_info).setVisibility(View.GONE);
        contentView.findViewById(R.id.qr_code).setVisibility(View.GONE);
        contentView.findViewById(R.id.headline_layout).setVisibility(View.VISIBLE);

        // Name and email are the fields saveProfile requires, so they get the asterisk.
        addRequiredHint(R.id.qr_code_first_name_layout);
        addRequiredHint(R.id.qr_code_last_name_layout);
        addRequiredHint(R.id.qr_code_email_layout);

        profileImage = contentView.findViewById(R.id.profile_picture);
        profileImage.setVisibility(View.VISIBLE);
        profileImage.setOnClickListener(new ActionClickListener(this));

        profile = MatchmakingApi.loadUser(getContext());

        // A stored profile without an id is still treated as new, yet its fields are prefilled
        // below.
        if (profile == null || TextUtils.isEmpty(profile.getId())) {
            isNewProfile = true;
        }

        if (profile != null) {

            firstName.setText(profile.getFirstName());
            lastName.setText(profile.getLastName());
            organization.setText(profile.getOrganization());
            website.setText(profile.getWeb());
            phone.setText(profile.getPhone());
            email.setText(profile.getEmail());
            jobTitle.setText(profile.getPosition());
            headline.setText(profile.getHeadline());

            if (profile.getPhoto() != null && !profile.getPhoto().isEmpty()) {

                // The stored photo is decoded from Base64 and loaded by Glide, with the default
                // person image as placeholder.
                RequestBuilder<Drawable> requestBuilder = Glide.with(getContext()).load(Base64.decode(profile.getPhoto(), Base64.DEFAULT));
                requestBuilder.apply(new RequestOptions().placeholder(R.drawable.person_big));
                requestBuilder.into(profileImage);
            } else {
                Glide.with(getContext())
                        .load(ContextCompat.getDrawable(getContext(), R.drawable.person_big))
                        .into(profileImage);
            }

            // Deletion is offered only for a profile that has an id.
            if (!TextUtils.isEmpty(profile.getId())) {
                View deleteButton = contentView.findViewById(R.id.delete_user);
                deleteButton.setVisibility(View.VISIBLE);
                deleteButton.setOnClickListener(new RetryClickListener(this));
            }
        }

        // The configured default headline applies only to a new profile with an empty headline; an
        // empty config value leaves the headline empty.
        if (isNewProfile && TextUtils.isEmpty(headline.getText())) {
            String headlineHint = EyeGuideCFApp.getInstance().getUiCustomConfig()
                    .getStringPrefOrDefault("matchMakingHeadlineText", "");
            headline.setText(headlineHint);
        }

        // A missing or empty loginType query parameter falls back to "manual".
        loginType = this.uri.getQueryParameter("loginType");
        if (TextUtils.isEmpty(loginType)) {
            loginType = "manual";
        }

        return contentView;
    }

    @Override
    public void onPermissionGranted(int requestCode) {

        // Retries loading the image kept in imageUri after the permission prompt. On success the
        // picked image is shown and any earlier removal is undone; a null bitmap drops the
        // selection and shows a toast.
        if (requestCode == 6 && imageUri != null) {
            try {
                Bitmap bitmap = MatchmakingUtils.loadBitmap(getContext(), imageUri);

                if (bitmap != null) {
                    profileImage.setImageBitmap(bitmap);
                    imageRemoved = false;
                } else {
                    AppLogger.logInfo("Error loading image with URI: " + imageUri);
                    imageUri = null;
                    Toast.makeText(getContext(), R.string.error_loading_profile_image, Toast.LENGTH_SHORT).show();
                }
                AppLogger.logError("image read - delete this log after confirmation that work-around is working");
            } catch (IOException ex) {
                AppLogger.logException(ex);
            }
        }
    }

    /**
     * Appends a superscript asterisk to the hint of the TextInputLayout with that id; a missing
     * layout is skipped.
     */
    protected void addRequiredHint(int fieldId) {
        TextInputLayout parent = contentView.findViewById(fieldId);

        if (parent != null) {
            CharSequence hintText = parent.getHint();
            parent.setHint(Html.fromHtml(hintText + "<sup>*</sup>"));
        }
    }

    /**
     * The Contact is passed on to the ItemDeleteListener of the positive button.
     */
    void confirmDelete(final Contact button) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(R.string.delete_matchmaking_profile_message)
                .setPositiveButton(R.string.ok_text, new ItemDeleteListener(this, button))
                .setNegativeButton(R.string.cancel_text, new DismissDialogListener(this));

        builder.create().show();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        // Only a successful result for picker request 2 is handled; any other result leaves
        // imageUri unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 2) {

                // The new URI is stored before loading and is reset to null only when the bitmap
                // comes back null.
                imageUri = resultData.getData();

                try {
                    Bitmap bitmap = MatchmakingUtils.loadBitmap(getContext(), imageUri);
                    if (bitmap != null) {
                        profileImage.setImageBitmap(bitmap);
                    } else {
                        AppLogger.logInfo("Error loading image with URI: " + imageUri);
                        imageUri = null;
                        Toast.makeText(getContext(), R.string.error_loading_profile_image, Toast.LENGTH_SHORT).show();
                    }
                } catch (FileNotFoundException e) {
                    // When opening fails with permission denied, imageUri stays set and storage
                    // read permission is requested, so onPermissionGranted can retry the same URI;
                    // other FileNotFoundExceptions are only logged.
                    if (e.getMessage() != null && e.getMessage().contains("Permission denied")) {

                        PermissionUtils.requestStorageReadPermission(this, R.string.permission_desc_read_image);
                    } else {
                        AppLogger.logInfo("could not open bitmap at " + imageUri);
                        AppLogger.logException(e);
                    }
                } catch (IOException ex) {
                    AppLogger.logException(ex);
                }
            }
        }
    }
}
