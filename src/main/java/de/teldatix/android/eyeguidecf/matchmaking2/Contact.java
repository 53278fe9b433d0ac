package de.teldatix.android.eyeguidecf.matchmaking2;

import android.text.TextUtils;
import android.util.Base64;

import b.k.a.h_2;

import c.a.a.c_2;
import c.a.a.k;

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
	public List<ContactProfile> offers = new ArrayList<>();
	public List<ContactProfile> searches = new ArrayList<>();
	public boolean isMatchRequested;
	public boolean isMatchConfirmed;
	public long lastChanged;

	/**
	 * null clears the photo. Other input is stored as DEFAULT Base64, which includes line breaks
	 * and is decoded back in toVCardString.
	 */
	private void setPhotoBytes(byte[] bytes)
	{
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
		// org.json's optString yields the text "null" for a JSON null, so such values become "". A
		// real null passes through unchanged.
		return src != null && src.trim().equals("null") ? "" : src;
	}

	public String toVCardString()
	{
		VCard vcard = new VCard();

		StructuredName name = new StructuredName();
		name.setGiven(getFirstName());
		name.setFamily(getLastName());
		name.getParameters().c("UTF-8");
		vcard.a(name);

		FormattedName fn = new FormattedName(
				getFirstName() + " " + getLastName());
		fn.getParameters().c("UTF-8");
		vcard.a(fn);

		vcard.a(new String[]{getPosition()});

		vcard.a(getEmail(), new EmailType[0]);
		vcard.b(getOrganization());

		vcard.c(getTitle());
		vcard.a(getPhone(), new TelephoneType[0]);

		// The photo is held as Base64 and decoded to raw bytes for the card.
		if ( getPhoto() != null && !getPhoto().isEmpty() )
		{
			byte[] bytes = Base64.decode(getPhoto(), 0);
			Photo photo = new Photo(bytes, ImageType.f);
			vcard.a(photo);
		}

		if ( !TextUtils.isEmpty(getLanguage()) )
		{
			vcard.a(getLanguage()).getParameters().c("UTF-8");
		}

		return vcard.q();
	}

	/**
	 * offers are searched before searches, ignoring case. Returns the first match, or null if
	 * there is none.
	 */
	public ContactProfile findContactById(String id)
	{
		for ( ContactProfile c : offers )
		{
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

	/**
	 * A non-empty "photo" value is handed to the loader, and parsing waits for the load to end.
	 * Otherwise the contact is filled and onDone runs at once on the calling thread.
	 */
	public void loadPhoto(h_2 owner, JSONObject json, Runnable onDone)
			throws JSONException
	{
		String photo = json.optString("photo");
		if ( !TextUtils.isEmpty(photo) )
		{
            k<File> loader = c_2.b(owner.c()).e();
            loader.a(photo);
            loader.a(new PhotoLoadCallback(this, json, onDone));
		}
		else
		{
			fromJson(json, null);
			onDone.run();
		}
	}

	/**
	 * id is read first of all changes, so a missing id throws before any field is touched. themes
	 * is replaced only when present. lastChanged becomes 0 when absent. title is stored without
	 * null-to-empty mapping.
	 */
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

	/**
	 * Only the first entry of each vCard list is used. Fields whose list is null or empty keep
	 * their previous values.
	 */
	public void fromVCard(VCard vcard)
	{
		setFirstName(vcard.h().getGiven());
		setLastName(vcard.h().getFamily());
		setFullName(vcard.b().getValue());

		if ( vcard.e() != null && !vcard.e().isEmpty() )
		{
			Organization org = vcard.e().get(0);
			List<String> values = org.getValues();
			setOrganization(values.get(0));
		}

		if ( vcard.j() != null && !vcard.j().isEmpty() )
		{
			Title title = vcard.j().get(0);
			setPosition(title.getValue());
		}

		if ( vcard.i() != null && vcard.i().size() > 0 )
		{
			Telephone phone = vcard.i().get(0);
			setPhone(phone.getText());
		}

		if ( vcard.a() != null && vcard.a().size() > 0 )
		{
			Email email = vcard.a().get(0);
			setEmail(email.getValue());
		}

		if ( vcard.k() != null && vcard.k().size() > 0 )
		{
			Url url = vcard.k().get(0);
			setWebsite(url.getValue());
		}

		if ( vcard.f() != null && vcard.f().size() > 0 )
		{
			Photo photo = vcard.f().get(0);
			setPhotoBytes(photo.getData());
		}

		if ( vcard.d() != null && vcard.d().size() > 0 )
		{
			Note note = vcard.d().get(0);
			setHeadline(note.getValue());
		}
	}

	public void parseExtras(JSONObject json)
	{
	}
}
