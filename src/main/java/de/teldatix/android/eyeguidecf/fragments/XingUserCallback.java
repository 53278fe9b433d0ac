/*
 * Fills the HandshakeFragment's contact fields from a profile returned by the Xing API. It then
 * applies the profile and starts an external handshake tagged "Xing". A failure, or a response
 * without a body, only shows a sign-in failed toast.
 */
package de.teldatix.android.eyeguidecf.fragments;

import android.widget.Toast;

import com.xing.api.Callback;
import com.xing.api.HttpError;
import com.xing.api.Response;
import com.xing.api.data.profile.Address;
import com.xing.api.data.profile.Company;
import com.xing.api.data.profile.Phone;
import com.xing.api.data.profile.ProfessionalExperience;
import com.xing.api.data.profile.XingUser;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.ewes.R;

class XingUserCallback implements Callback<XingUser, HttpError> {

    final HandshakeFragment fragment;

    XingUserCallback(HandshakeFragment aFragment) {
        fragment = aFragment;
    }

    @Override
    public void onFailure(Throwable t) {
        Toast.makeText(EyeGuideCFApp.getInstance().getApplicationContext(), R.string.qr_code_sign_in_failed, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onResponse(Response<XingUser, HttpError> response) {
        XingUser user = response.body();
        if (user == null) {
            onFailure(null);
            return;
        }

        fragment.firstName.setText(user.firstName());
        fragment.lastName.setText(user.lastName());
        fragment.email.setText(user.activeEmail());
        // The phone field is cleared first, so a profile without any phone does not keep the
        // previous value.
        fragment.phone.setText("");

        // The phone is searched in this order: business address phone, then business mobile, then
        // the private address phone and private mobile. When the business address already had a
        // phone, the second block re-reads that same address and gets the same result.
        Address address = user.businessAddress();
        Phone phone = null;
        if (address != null) {
            phone = address.phone();
            if (phone == null) {
                phone = address.mobilePhone();
            }
        }
        if (phone == null) {
            address = user.privateAddress();
        }
        if (address != null) {
            phone = address.phone();
            if (phone == null) {
                phone = address.mobilePhone();
            }
        }
        if (phone != null) {
            // The phone's string form gets a leading "+", and every '|' is replaced by a space.
            fragment.phone.setText("+" + phone.toString().replace('|', ' '));
        }
        // Job title and organization are cleared so that stale values do not remain when there is
        // no primary company.
        fragment.jobTitle.setText("");
        fragment.organization.setText("");
        ProfessionalExperience professionalExperience = user.professionalExperience();
        if (professionalExperience != null) {
            Company company = professionalExperience.primaryCompany();
            if (company != null) {
                fragment.jobTitle.setText(company.title());
                fragment.organization.setText(company.name());
            }
        }
        fragment.website.setText(user.permalink());
        // Runs only after every field is set, so the applied profile and the handshake see the new
        // values.
        fragment.applyProfile();
        fragment.tryExternalHandshake("Xing");
        Toast.makeText(EyeGuideCFApp.getInstance().getApplicationContext(), R.string.qr_code_sign_in_succeeded, Toast.LENGTH_LONG).show();
    }
    }
