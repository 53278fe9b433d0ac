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

import androidx.appcompat.app.n;

import com.google.android.material.textfield.TextInputLayout;

import de.teldatix.android.eyeguidecf.AppLogger;
import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.matchmaking2.Contact;
import de.teldatix.android.eyeguidecf.matchmaking2.MatchmakingApi;
import de.teldatix.android.eyeguidecf.ewes.R;
import de.teldatix.android.eyeguidecf.fragments.BaseFragment;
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

/**
 * Edit screen for the user's matchmaking profile. The form becomes a vCard that is sent through
 * MatchmakingUtils.loadMatches, while headline and image are also stored locally through
 * MatchmakingApi.saveUser.
 */
public class ProfileEditFragment extends BaseFragment implements KeyDownListener {

    boolean isNewProfile;
    Uri imageUri;
    ImageView profileImage;
    String loginType;
    Contact profile;
    boolean imageRemoved;

    /**
     * First name, last name and email are always written, even when empty. Other fields are added
     * only when non-empty. The formatted name joins the names with one space, e.g. "Ada" and
     * "Lovelace" give "Ada Lovelace".
     */
    private VCard buildVCard() {

        VCard vcard = new VCard();

        StructuredName name = new StructuredName();
        name.getParameters().c("UTF-8");
        name.setGiven(firstName.getText().toString());
        name.setFamily(lastName.getText().toString());
        vcard.a(name);
        FormattedName fn = new FormattedName(firstName.getText().toString() + " " + lastName.getText().toString());
        fn.getParameters().c("UTF-8");
        vcard.a(fn);
        if (!TextUtils.isEmpty(nickname.getText().toString())) {
            vcard.a(new String[]{nickname.getText().toString()});
        }
        if (!TextUtils.isEmpty(organization.getText().toString())) {
            vcard.b(organization.getText().toString());
        }
        if (!TextUtils.isEmpty(jobTitle.getText().toString())) {
            vcard.c(jobTitle.getText().toString());
        }
        if (!TextUtils.isEmpty(phone.getText().toString())) {
            vcard.a(phone.getText().toString(), new TelephoneType[0]);
        }
        vcard.a(email.getText().toString(), new EmailType[0]);
        if (!TextUtils.isEmpty(headline.getText().toString())) {
            vcard.a(headline.getText().toString()).getParameters().c("UTF-8");
        }

        // A picked image is re-encoded as JPEG at quality 100. If it cannot be read, the vCard is
        // built without it and the error is only logged.
        if (imageUri != null) {
            try {
                Bitmap bitmap = MatchmakingUtils.loadBitmap(c(), imageUri);
                if (bitmap != null) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    byte[] byteArray = out.toByteArray();
                    vcard.a(new Photo(byteArray, ImageType.f));
                }
            } catch (IOException ex) {
                AppLogger.logException(ex);
            }
        }

        return vcard;
    }

    final void onPhotoClicked() {
        // A photo counts as present when the stored profile has image data not marked removed, or
        // when an image was picked. A tap then offers deletion instead of the picker.
        if ((profile != null && !TextUtils.isEmpty(profile.getImageData()) && !imageRemoved) || imageUri != null) {
            confirmDeletePhoto();
        } else {
            pickImage();
        }
    }

    /**
     * Names are checked first, then email, and each failure stops with its own dialog. Only the
     * trimmed email is validated and written back to the field.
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
        // When no profile is stored yet, a new local copy is created.
        Contact savedUser = MatchmakingApi.loadUser(c());

        if (savedUser == null) {
            savedUser = new Contact();
        } else {
            // The stored prefix is carried into the vCard, since the form has no field for it.
            if (!TextUtils.isEmpty(savedUser.getPrefix())) {
                vcard.h().getPrefixes().add(savedUser.getPrefix());
            }
            // Clearing the image here keeps the fallback below from sending the removed photo
            // again.
            if (imageRemoved) {
                savedUser.setImageData((String) null);
            }
        }
        // A photo from the form replaces the stored image as Base64. Without one, a stored image
        // that was not removed is decoded and sent again.
        if (vcard.f() != null && vcard.f().size() > 0) {
            String base64 = Base64.encodeToString(vcard.f().get(0).getData(), Base64.DEFAULT);
            savedUser.setImageData(base64);
        } else if (savedUser.getImageData() != null && !savedUser.getImageData().isEmpty()) {
            vcard.a(new Photo(Base64.decode(savedUser.getImageData(), Base64.DEFAULT), ImageType.f));
        }
        // Only headline and image are set on the local copy here; the other fields travel in the
        // vCard.
        savedUser.setHeadline(headline.getText().toString());

        MatchmakingApi.saveUser(savedUser);

        // The vCard is sent after the local save, so the local copy is updated even if sending
        // fails.
        sendProfile(vcard.q());
    }

    private void pickImage() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        // filter to only show images
        intent.setType("image/*");

        // Request code 2 is matched in the activity-result handler below.
        startActivityForResult(Intent.createChooser(intent, a(R.string.select_picture)), 2);
    }

    private void confirmDeletePhoto() {
        n.a_2 builder = new n.a_2(c());

        builder.a(R.string.delete_profile_picture)
                .c(R.string.delete_text, new DefaultPhotoListener(this))
                .b(R.string.cancel_text, new CancelDialogListener(this));
        builder.a().show();
    }

    private void showInvalidEmail() {
        n.a_2 builder = new n.a_2(c());

        builder.a(R.string.mm_email_invalid)
                .c(R.string.ok_text, new InvalidEmailOkListener(this));
        builder.a().show();
    }

    private void showInvalidName() {
        n.a_2 builder = new n.a_2(c());

        builder.a(R.string.mm_name_invalid)
                .c(R.string.ok_text, new InvalidNameOkListener(this));
        builder.a().show();
    }

    private void confirmSaveChanges() {
        n.a_2 builder = new n.a_2(c());

        builder.a(R.string.mm_save_changes)
                .c(R.string.save_text, new SaveConfirmListener(this))
                .a(R.string.cancel_text, new DialogDismissListener(this));
        builder.a().show();
    }

    /**
     * With no stored profile, or one without an id, everything counts as changed. Save then always
     * sends, and Back always asks for confirmation.
     */
    private boolean hasUnsavedChanges() {

        boolean modified = true;
        Contact savedUser = MatchmakingApi.loadUser(c());
        if (savedUser != null && !TextUtils.isEmpty(savedUser.getId())) {
            boolean headlineChanged = isFieldChanged(headline, savedUser.getHeadline());
            boolean firstNameChanged = isFieldChanged(firstName, savedUser.getFirstName());
            boolean lastNameChanged = isFieldChanged(lastName, savedUser.getLastName());
            boolean organizationChanged = isFieldChanged(organization, savedUser.getOrganization());
            boolean nicknameChanged = isFieldChanged(nickname, savedUser.getNickname());
            boolean phoneChanged = isFieldChanged(phone, savedUser.getPhone());
            boolean emailChanged = isFieldChanged(email, savedUser.getEmail());
            boolean jobTitleChanged = isFieldChanged(jobTitle, savedUser.getJobTitle());

            String imageString = savedUser.getImageData();

            String imagePath = null;
            if (imageUri != null) {
                imagePath = imageUri.toString();
            }
            // Removing the photo alone counts as a change.
            boolean imageChanged = imageRemoved;
            if (!imageChanged) {
                if (imageString != null && imagePath != null) {
                    imageChanged = !imageString.equals(imagePath);
                } else if (imagePath != null) {
                    imageChanged = true;
                }
            }
            modified = (emailChanged || lastNameChanged || firstNameChanged || headlineChanged || nicknameChanged || organizationChanged || jobTitleChanged || phoneChanged || imageChanged);
        }
        return modified;
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.qr_code_save) {
            // Without changes, Save just leaves the screen and sends nothing.
            if (hasUnsavedChanges()) {
                saveProfile();
            } else {
                listener.goBack();
            }
        } else if (v.getId() == R.id.qr_code_cancel) {
            listener.goBack();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back with unsaved changes asks whether to save and consumes the key. Otherwise the event
        // is passed on.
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
     * A null stored value never equals the text, so it counts as changed even when the field is
     * empty.
     */
    private boolean isFieldChanged(EditText view, String newValue) {
        return !view.getText().toString().equals(newValue);
    }

    private void sendProfile(final String vcardString) {
        MatchmakingUtils.loadMatches(this, vcardString, new SaveResponseCallback(this));
    }

    /**
     * A positive count selects the plural text with that number, e.g. 2 gives the two-device form
     * of profile_bound_devices. Zero or less shows the plain success text.
     */
    private void showDeleteResult(int numDevices) {
        n.a_2 builder = new n.a_2(c());
        if (numDevices > 0) {
            builder.a(H().getQuantityString(R.plurals.profile_bound_devices, numDevices, numDevices));
        } else {
            builder.a(R.string.profil_delete_succesful);
        }
        builder.c(R.string.ok_text, new DeleteResultOkListener(this));
        Dialog dialog = builder.a();
        // Not cancelable and ignores outside touches, so OK is the only way to close it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        contentView = inflater.inflate(R.layout.fragment_handshake, container, false);
        scheduleInitialSplash();

        title = a(R.string.mm_edit_profile);

        contentView.findViewById(R.id.qr_code_table).setVisibility(View.VISIBLE);
        contentView.findViewById(R.id.qr_code_info).setVisibility(View.GONE);
        contentView.findViewById(R.id.qr_code).setVisibility(View.GONE);
        contentView.findViewById(R.id.headline_layout).setVisibility(View.VISIBLE);

        addRequiredHint(R.id.qr_code_first_name_layout);
        addRequiredHint(R.id.qr_code_last_name_layout);
        addRequiredHint(R.id.qr_code_email_layout);

        profileImage = contentView.findViewById(R.id.profile_picture);
        profileImage.setVisibility(View.VISIBLE);
        profileImage.setOnClickListener(new ActionClickListener(this));

        // An empty id marks the profile as new. Only a profile with an id gets the delete button.
        profile = MatchmakingApi.loadUser(c());

        if (profile == null || TextUtils.isEmpty(profile.getId())) {
            isNewProfile = true;
        }

        if (profile != null) {

            firstName.setText(profile.getFirstName());
            lastName.setText(profile.getLastName());
            organization.setText(profile.getOrganization());
            nickname.setText(profile.getNickname());
            phone.setText(profile.getPhone());
            email.setText(profile.getEmail());
            jobTitle.setText(profile.getJobTitle());
            headline.setText(profile.getHeadline());

            if (profile.getImageData() != null && !profile.getImageData().isEmpty()) {

                c.a.a.k<Drawable> requestBuilder = c.a.a.c_2.b(c()).a(Base64.decode(profile.getImageData(), Base64.DEFAULT));
                requestBuilder.a(new c.a.a.f.e_2().a(R.drawable.person_big));
                requestBuilder.a(profileImage);
            } else {
                c.a.a.c_2.b(c())
                        .d(androidx.core.content.a_2.c(c(), R.drawable.person_big))
                        .a(profileImage);
            }

            if (!TextUtils.isEmpty(profile.getId())) {
                View deleteButton = contentView.findViewById(R.id.delete_user);
                deleteButton.setVisibility(View.VISIBLE);
                deleteButton.setOnClickListener(new RetryClickListener(this));
            }
        }

        // The configured headline text fills in only for a new profile whose headline is empty.
        if (isNewProfile && TextUtils.isEmpty(headline.getText())) {
            String headlineHint = EyeGuideCFApp.getInstance().getUiCustomConfig()
                    .getValue("matchMakingHeadlineText", "");
            headline.setText(headlineHint);
        }

        // loginType falls back to "manual" when the query parameter is missing or empty.
        loginType = this.uri.getQueryParameter("loginType");
        if (TextUtils.isEmpty(loginType)) {
            loginType = "manual";
        }

        return contentView;
    }

    @Override
    public void onImageReloaded(int requestCode) {

        // On request code 6, a successful load clears imageRemoved. A null bitmap drops imageUri,
        // so the next save sends no picked photo.
        if (requestCode == 6 && imageUri != null) {
            try {
                Bitmap bitmap = MatchmakingUtils.loadBitmap(c(), imageUri);

                if (bitmap != null) {
                    profileImage.setImageBitmap(bitmap);
                    imageRemoved = false;
                } else {
                    AppLogger.logInfo("Error loading image with URI: " + imageUri);
                    imageUri = null;
                    Toast.makeText(c(), R.string.error_loading_profile_image, Toast.LENGTH_SHORT).show();
                }
                AppLogger.logError("image read - delete this log after confirmation that work-around is working");
            } catch (IOException ex) {
                AppLogger.logException(ex);
            }
        }
    }

    protected void addRequiredHint(int fieldId) {
        TextInputLayout parent = contentView.findViewById(fieldId);

        if (parent != null) {
            CharSequence hintText = parent.getHint();
            // Appends a superscript asterisk to the hint, so calling this twice adds two. Layouts
            // that are not found are skipped.
            parent.setHint(Html.fromHtml(hintText + "<sup>*</sup>"));
        }
    }

    private void confirmDelete(final Contact button) {

        n.a_2 builder = new n.a_2(c());
        builder.a(R.string.delete_matchmaking_profile_message)
                .c(R.string.ok_text, new ItemDeleteListener(this, button))
                .a(R.string.cancel_text, new DismissDialogListener(this));

        builder.a().show();

    }

    @Override
    public void a(int requestCode, int resultCode, Intent resultData) {
        super.a(requestCode, resultCode, resultData);
        if (resultCode == Activity.RESULT_OK) {
            // Request code 2 comes from pickImage.
            if (requestCode == 2) {

                imageUri = resultData.getData();

                try {
                    Bitmap bitmap = MatchmakingUtils.loadBitmap(c(), imageUri);
                    if (bitmap != null) {
                        profileImage.setImageBitmap(bitmap);
                    } else {
                        AppLogger.logInfo("Error loading image with URI: " + imageUri);
                        imageUri = null;
                        Toast.makeText(c(), R.string.error_loading_profile_image, Toast.LENGTH_SHORT).show();
                    }
                } catch (FileNotFoundException e) {
                    // A permission failure is recognised by its message text and triggers a
                    // read-permission request. imageUri stays set in that case.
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
