package de.teldatix.android.eyeguidecf.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.xing.api.XingApi;

import de.teldatix.android.eyeguidecf.ewes.R;

import ezvcard.VCard;
import ezvcard.property.StructuredName;

/**
 * Business-card handshake screen (handshakeHost, layout fragment_handshake). The user fills the card by hand or
 * through the XING sign-in (XingLoginClickListener, XingUserCallback); save hands the card on as a vCard.
 * ProfileEditFragment reuses the form for the matchmaking profile.
 */
public class HandshakeFragment extends BaseFragment2 implements View.OnClickListener {

    protected View contentView;

    public EditText firstName;
    public EditText lastName;
    public EditText email;
    public EditText phone;
    public EditText jobTitle;
    public EditText organization;
    public EditText website;
    public EditText headline;

    /**
     * Where the card's data came from: "manual" or the name of the external sign-in.
     */
    protected String cardSource = "manual";

    /**
     * Binds the form fields and the save and cancel buttons of fragment_handshake; contentView must be inflated.
     */
    protected void bindForm() {
        firstName = contentView.findViewById(R.id.qr_code_first_name);
        lastName = contentView.findViewById(R.id.qr_code_last_name);
        email = contentView.findViewById(R.id.qr_code_email);
        phone = contentView.findViewById(R.id.qr_code_phone);
        jobTitle = contentView.findViewById(R.id.qr_code_job_title);
        organization = contentView.findViewById(R.id.qr_code_organization);
        website = contentView.findViewById(R.id.qr_code_website);
        headline = contentView.findViewById(R.id.qr_code_headline);
        contentView.findViewById(R.id.qr_code_save).setOnClickListener(this);
        contentView.findViewById(R.id.qr_code_cancel).setOnClickListener(this);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_handshake, container, false);
        bindForm();
        title = getString(R.string.handshake_title);
        contentView.findViewById(R.id.xing_login).setOnClickListener(new XingLoginClickListener(this));
        return contentView;
    }

    /**
     * Closes a nag splash that is still open 5 s after the form was built, as BaseFragment2 does for its own
     * splash (its helper of this name is private).
     */
    protected void scheduleInitialSplash() {
        new Handler().postDelayed(new DelayedSyncRunnable(this), 5000);
    }

    /**
     * Shows the form once an external sign-in has written its profile into the fields.
     */
    void applyProfile() {
        contentView.findViewById(R.id.qr_code_table).setVisibility(View.VISIBLE);
        contentView.findViewById(R.id.qr_code_info).setVisibility(View.GONE);
    }

    /**
     * Hands the card on right away when the sign-in gave names and an e-mail address; otherwise the user
     * completes the form and saves.
     */
    void tryExternalHandshake(String source) {
        cardSource = source;
        if (!TextUtils.isEmpty(firstName.getText()) && !TextUtils.isEmpty(lastName.getText())
                && !TextUtils.isEmpty(email.getText())) {
            shareCard();
        }
    }

    protected void shareCard() {
        VCard vcard = new VCard();
        StructuredName name = new StructuredName();
        name.setGiven(firstName.getText().toString());
        name.setFamily(lastName.getText().toString());
        vcard.setStructuredName(name);
        vcard.setFormattedName(firstName.getText() + " " + lastName.getText());
        if (!TextUtils.isEmpty(organization.getText()))
            vcard.setOrganization(organization.getText().toString());
        if (!TextUtils.isEmpty(jobTitle.getText()))
            vcard.addTitle(jobTitle.getText().toString());
        if (!TextUtils.isEmpty(website.getText()))
            vcard.addUrl(website.getText().toString());
        if (!TextUtils.isEmpty(phone.getText()))
            vcard.addTelephoneNumber(phone.getText().toString());
        if (!TextUtils.isEmpty(email.getText()))
            vcard.addEmail(email.getText().toString());

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/x-vcard");
        intent.putExtra(Intent.EXTRA_TEXT, vcard.write());
        intent.putExtra(Intent.EXTRA_SUBJECT, cardSource);
        startActivitySafely(Intent.createChooser(intent, getString(R.string.handshake_title)));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 600 is the XING sign-in. The profile of the signed-in user arrives through XingUserCallback; a
        // sign-in that did not complete is reported through the same callback.
        if (requestCode == 600 && resultCode == Activity.RESULT_OK) {
            new XingApi(data.getStringExtra("token")).ownProfile(new XingUserCallback(this));
        } else if (requestCode == 600) {
            new XingUserCallback(this).onFailure(new IllegalStateException("XING sign-in not completed"));
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.qr_code_save) {
            shareCard();
        } else if (v.getId() == R.id.qr_code_cancel) {
            listener.handleBack();
        }
    }

    @Override
    protected boolean needsPreload() {
        return false;
    }

    @Override
    protected boolean isLoadingRequired() {
        return false;
    }

    @Override
    public void populateMenu(Menu m) {
    }

    @Override
    public int getContentId() {
        return 0;
    }
}
