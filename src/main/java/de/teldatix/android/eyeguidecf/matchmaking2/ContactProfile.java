/*
 * Models one matchmaking profile on top of Person, adding language, headline, match flags, an
 * unread count and tagged themes. The static fromJson builds a fresh profile from a server JSON
 * object. Each string field goes through MatchmakingUtils.optStringOrNull, while flags and the
 * count default to false and 0 when missing. Themes are parsed into ThemeMap entries keyed by
 * theme name.
 */
package de.teldatix.android.eyeguidecf.matchmaking2;

import de.teldatix.android.eyeguidecf.core.data.model.base.Item;
import de.teldatix.android.eyeguidecf.data.loader.entity.person.Person;
import de.teldatix.android.eyeguidecf.util.MatchmakingUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactProfile extends Person implements Item
{
	/**
	 * Maps each theme name to its tags, as filled by fromJson.
	 */
	public HashMap<String, ThemeMap> themes = new HashMap<>();
    private String language;
    private String headline;

	public boolean matchRequested;
	public boolean matchConfirmed;
	public int unreadMessages;

    public ContactProfile()
    {

    }

	public static ContactProfile fromJson(JSONObject json) throws JSONException
	{
		ContactProfile profile = new ContactProfile();
		// id is required: a missing value throws JSONException and no profile is returned.
		profile.setId(json.getString("id"));
		profile.setFullName(MatchmakingUtils.optStringOrNull(json, "fullName"));
		profile.setTitle(MatchmakingUtils.optStringOrNull(json, "title"));
		profile.setFirstName(MatchmakingUtils.optStringOrNull(json, "firstName"));
		profile.setLastName(MatchmakingUtils.optStringOrNull(json, "lastName"));

		profile.setPosition(MatchmakingUtils.optStringOrNull(json, "position"));
		profile.setOrganization(MatchmakingUtils.optStringOrNull(json, "organization"));
		profile.setEmail(MatchmakingUtils.optStringOrNull(json, "email"));
		profile.setPhone(MatchmakingUtils.optStringOrNull(json, "tel"));
		profile.setWebsite(MatchmakingUtils.optStringOrNull(json, "web"));
		profile.setPhoto(MatchmakingUtils.optStringOrNull(json, "photo"));

        profile.matchRequested = json.optBoolean("match_requested");
        profile.matchConfirmed = json.optBoolean("match_confirmed");
        profile.unreadMessages = json.optInt("unread_messages");
        profile.setLanguage(MatchmakingUtils.optStringOrNull(json, "lang"));
        profile.setHeadline(MatchmakingUtils.optStringOrNull(json, "headline"));

		// A theme is either an object with optional "offer" and "search" arrays, stored under
		// those keys, or a plain array stored as the default list; for example {"it":["a","b"]}
		// gives a default of [a, b].
		JSONObject themes = json.optJSONObject("themes");
		if ( themes != null )
		{
			//parse
			for ( Iterator<String> iter = themes.keys(); iter.hasNext(); )
			{
				String themeName = iter.next();
				Object contents = themes.get(themeName);

				ThemeMap theme = new ThemeMap();

				if ( contents instanceof JSONObject )
				{
					JSONObject themedValues = (JSONObject) contents;
					if ( themedValues.has("offer") )
					{
						JSONArray tagsJson = themedValues.getJSONArray("offer");
						List<String> tags = new ArrayList<>();
						for ( int i = 0; i < tagsJson.length(); i++ )
						{
							String tag = tagsJson.getString(i);
							tags.add(tag);
						}

						theme.setValues("offer", tags);
					}

					if ( themedValues.has("search") )
					{
						JSONArray tagsJson = themedValues.getJSONArray("search");
						List<String> tags = new ArrayList<>();
						for ( int i = 0; i < tagsJson.length(); i++ )
						{
							String tag = tagsJson.getString(i);
							tags.add(tag);
						}

						theme.setValues("search", tags);
					}
				}

				else if ( contents instanceof JSONArray )
				{
					JSONArray tagsJson = (JSONArray) contents;
					List<String> tags = new ArrayList<>();

					for ( int i = 0; i < tagsJson.length(); i++ )
					{
						String tag = tagsJson.getString(i);
						tags.add(tag);
					}

					theme.setDefault(tags);
				}

				// A value of any other kind still adds an empty ThemeMap under its name.
				profile.themes.put(themeName, theme);

			}
		}

		return profile;
	}

    public void setHeadline(String headline)
    {
        this.headline = headline;
    }

    public String getHeadline()
    {
        return headline;
    }

    public void setId(String id)
	{
		// Writes the inherited id field.
		this.id = id;
	}

	public String getLanguageCode()
	{
		return language;
	}

	public void setLanguage(String language)
	{
		this.language = language;
	}

}
