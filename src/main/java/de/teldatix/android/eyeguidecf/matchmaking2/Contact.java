/*
 * Holds the matchmaking user's own contact data together with their offer and search profiles,
 * match flags and last change time. Data comes in from a JSON object or a vCard and goes out as
 * vCard text or a data URL. In between, the photo is kept as a Base64 string. When a photo address
 * is present, loadPhoto has Glide fetch it to a file, and PhotoLoadCallback passes the bytes to
 * fromJson before onDone runs.
 */
package de.teldatix.android.eyeguidecf.matchmaking2;

import android.text.TextUtils;
import android.util.Base64;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import ezvcard.VCard;
import ezvcard.parameter.EmailType;
import ezvcard.parameter.ImageType;
import ezvcard.parameter.TelephoneType;
import ezvcard.property.Email;
import ezvcard.property.FormattedName;
import ezvcard.property.Note;
import ezvcard.property.Organization;
import ezvcard.property.Photo;
import ezvcard.property.StructuredName;
import ezvcard.property.Telephone;
import ezvcard.property.Title;
import ezvcard.property.Url;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Contact extends ContactProfile
{
	/**
	 * findContactById searches these profiles, offers before searches.
	 */
	public List<ContactProfile> offers = new ArrayList<>();
	public List<ContactProfile> searches = new ArrayList<>();
	public boolean isMatchRequested;
	public boolean isMatchConfirmed;
	/**
	 * Set from the JSON "lastChanged" value, and 0 when that value is absent.
	 */
	public long lastChanged;

	private void setPhotoBytes(byte[] bytes)
	{
		// Base64.DEFAULT inserts line breaks into long output, which getImageUrl removes again;
		// null bytes clear the photo.
		if ( bytes != null )
		{
			String photo = Base64.encodeToString(bytes, Base64.DEFAULT);
			setPhoto(photo);
		}
		else
			setPhoto((String) null);
	}

	private String nullToEmpty(String src)
	{
		// Android's optString yields the text "null" for a JSON null, so " null " becomes ""; a
		// real null and any other text pass through unchanged.
		return src != null && src.trim().equals("null") ? "" : src;
	}

	public String toVCardString()
	{
		VCard vcard = new VCard();

		StructuredName name = new StructuredName();
		name.setGiven(getFirstName());
		name.setFamily(getLastName());
		// The person title goes into the name prefixes only when it is non-empty.
		if ( !TextUtils.isEmpty(getPersonTitle()) )
			name.getPrefixes().add(getPersonTitle());
		// These charset parameters mark the name fields as UTF-8 in the written card.
		name.getParameters().setCharset("UTF-8");
		vcard.setStructuredName(name);

		FormattedName fn = new FormattedName(
				getFirstName() + " " + getLastName());
		fn.getParameters().setCharset("UTF-8");
		vcard.setFormattedName(fn);

		vcard.setOrganization(getOrganization());

		// Empty type arrays add the email and phone without any type.
		vcard.addEmail(getEmail(), new EmailType[0]);
		vcard.addTitle(getPosition());

		vcard.addUrl(getWeb());
		vcard.addTelephoneNumber(getPhone(), new TelephoneType[0]);

		// The stored Base64 photo is decoded and embedded as JPEG data.
		if ( getPhoto() != null && !getPhoto().isEmpty() )
		{
			byte[] bytes = Base64.decode(getPhoto(), 0);
			Photo photo = new Photo(bytes, ImageType.JPEG);
			vcard.addPhoto(photo);
		}

		if ( !TextUtils.isEmpty(getHeadline()) )
		{
			vcard.addNote(getHeadline()).getParameters().setCharset("UTF-8");
		}

		return vcard.write();
	}

	public ContactProfile findContactById(String id)
	{
		for ( ContactProfile c : offers )
		{
			// Ids match ignoring case; the first hit wins, and the method returns null when
			// nothing matches.
			if ( c.getId().equalsIgnoreCase(id) )
				return c;
		}

		for ( ContactProfile c : searches )
		{
			if ( c.getId().equalsIgnoreCase(id) )
				return c;
		}

		return null;
	}

	public void loadPhoto(Fragment owner, JSONObject json, Runnable onDone)
			throws JSONException
	{
		String photo = json.optString("photo");
		// With a photo address, the fields are filled later from the Glide callback; without one,
		// they are filled here and onDone runs on the caller's thread.
		if ( !TextUtils.isEmpty(photo) )
		{
            RequestBuilder<File> loader = Glide.with(owner.getContext()).asFile();
            loader.load(photo);
            loader.into(new PhotoLoadCallback(this, json, onDone));
		}
		else
		{
			fromJson(json, null);
			onDone.run();
		}
	}

	public void fromJson(JSONObject json, byte[] photo) throws JSONException
	{
		String title = json.optString("title");
		String firstName = json.optString("firstName");
		String lastName = json.optString("lastName");
		String fullName = json.optString("fullName");
		String position = json.optString("position");
		String organization = json.optString("organization");
		String phone = json.optString("tel");
		String email = json.optString("email");
		String website = json.optString("web");
		String headline = json.optString("headline");
        long lastChanged = json.optLong("lastChanged");
		
		// additional meta data
		id = json.getString("id");
		setPhotoBytes(photo);

		JSONObject themesJson = json.optJSONObject("themes");
		// Themes are replaced only when present; otherwise the previous map stays.
		if ( themesJson != null )
			themes = MatchmakingApi.parseThemes(themesJson);

		setTitle(title);
		setFirstName(nullToEmpty(firstName));
		setLastName(nullToEmpty(lastName));
		setFullName(nullToEmpty(fullName));
		setPosition(nullToEmpty(position));
		setOrganization(nullToEmpty(organization));
		setPhone(nullToEmpty(phone));
		setEmail(nullToEmpty(email));
		setWebsite(nullToEmpty(website));
		setHeadline(nullToEmpty(headline));
		this.lastChanged = lastChanged;
	}

	public void fromVCard(VCard vcard)
	{
		// Name fields are always set. The other fields take only the first organization, title,
		// phone, email, URL, photo and note, and keep their current value when the vCard has none.
		setFirstName(vcard.getStructuredName().getGiven());
		setLastName(vcard.getStructuredName().getFamily());
		setFullName(vcard.getFormattedName().getValue());

		if ( vcard.getOrganizations() != null && !vcard.getOrganizations().isEmpty() )
		{
			Organization org = vcard.getOrganizations().get(0);
			List<String> values = org.getValues();
			setOrganization(values.get(0));
		}

		if ( vcard.getTitles() != null && !vcard.getTitles().isEmpty() )
		{
			Title title = vcard.getTitles().get(0);
			setPosition(title.getValue());
		}

		if ( vcard.getTelephoneNumbers() != null && vcard.getTelephoneNumbers().size() > 0 )
		{
			Telephone phone = vcard.getTelephoneNumbers().get(0);
			setPhone(phone.getText());
		}

		if ( vcard.getEmails() != null && vcard.getEmails().size() > 0 )
		{
			Email email = vcard.getEmails().get(0);
			setEmail(email.getValue());
		}

		if ( vcard.getUrls() != null && vcard.getUrls().size() > 0 )
		{
			Url url = vcard.getUrls().get(0);
			setWebsite(url.getValue());
		}

		if ( vcard.getPhotos() != null && vcard.getPhotos().size() > 0 )
		{
			Photo photo = vcard.getPhotos().get(0);
			setPhotoBytes(photo.getData());
		}

		if ( vcard.getNotes() != null && vcard.getNotes().size() > 0 )
		{
			Note note = vcard.getNotes().get(0);
			setHeadline(note.getValue());
		}
	}

	/**
	 * The photo as a data URL for the web pages, or null without a photo.
	 */
	public String getImageUrl()
	{
		// Base64 line breaks are removed so the data URL is a single line.
		return TextUtils.isEmpty(getPhoto()) ? null : "data:image/jpeg;base64," + getPhoto().replace("\n", "");
	}

	public void parseExtras(JSONObject json)
	{
	}
}
