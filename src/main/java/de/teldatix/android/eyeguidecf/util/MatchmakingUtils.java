/*
 * Static helpers for the matchmaking feature. They turn JSON server responses into vCards, an
 * image URL, lists of ids, visiting days, group option names and ContactProfile objects, and they
 * load and square-crop a profile photo from a content Uri with EXIF rotation applied. They also
 * show the matchmaking dialogs and toasts and start a registration request. Most JSON readers
 * catch JSONException, log the input and return null or what they had built so far, while getUsers
 * and parseProfiles pass it on. The class keeps no state: loadBitmap calls calculateSampleSize and
 * getExifRotation before it decodes, and each of the three opens its own stream on the Uri.
 */
package de.teldatix.android.eyeguidecf.util;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.exifinterface.media.ExifInterface;

import de.teldatix.android.eyeguidecf.AppLogger;
import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.content.DataUpdater;
import de.teldatix.android.eyeguidecf.ewes.R;
import de.teldatix.android.eyeguidecf.fragments.BaseFragment2;
import de.teldatix.android.eyeguidecf.matchmaking2.Contact;
import de.teldatix.android.eyeguidecf.matchmaking2.ContactProfile;
import de.teldatix.android.eyeguidecf.matchmaking2.MatchmakingApi;
import de.teldatix.android.eyeguidecf.network.ResponseCallback;

import ezvcard.VCard;
import ezvcard.parameter.EmailType;
import ezvcard.parameter.TelephoneType;
import ezvcard.property.FormattedName;
import ezvcard.property.StructuredName;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has only static methods and no fields.
 */
public class MatchmakingUtils
{
	/**
	 * Unwraps "data" and then "user" when present, so {data:{user:{..}}}, {data:{..}}, {user:{..}}
	 * and a flat object all work. Missing keys become empty strings, and organization and email
	 * are always added, even when empty.
	 */
	public static VCard buildUserVCard(JSONObject jAttributes)
	{
		JSONObject data = jAttributes.optJSONObject("data");
		if (null != data)
		{
			jAttributes = data;
		}
		JSONObject user = jAttributes.optJSONObject("user");
		if (null != user)
		{
			jAttributes = user;
		}

		VCard vcard = new VCard();

		StructuredName name = new StructuredName();
		name.setGiven(jAttributes.optString("prename"));
		name.setFamily(jAttributes.optString("surname"));
		name.getParameters().setCharset("UTF-8");
		vcard.setStructuredName(name);

		// Joined with a single space, so prename "A" with no surname gives "A " (trailing space).
		FormattedName fname = new FormattedName(name.getGiven() + " " + name.getFamily());
		fname.getParameters().setCharset("UTF-8");
		vcard.setFormattedName(fname);

		vcard.setOrganization(new String[]{jAttributes.optString("company", "")});

		vcard.addEmail(jAttributes.optString("email", ""), new EmailType[0]);

		return vcard;
	}

	/**
	 * Picks the attribute from the "localized" map. A key starting with the current language code
	 * returns at once. Otherwise English wins over German, and German is only kept while nothing
	 * has been stored yet. Example: current "fr" with keys "de" then "en" gives the "en" value in
	 * either order. Other keys are ignored. With no "localized" object or no matching key the
	 * result is null. A value that is not an object throws JSONException.
	 */
	private static String getLocalizedString(JSONObject jAttributes, String attributeName) throws JSONException
	{
		String bestResult = null;
		String current = DataUpdater.getLanguageCode();

		JSONObject localized = jAttributes.optJSONObject("localized");
		if (null != localized)
		{
			Iterator<String> iter = localized.keys();
			while (iter.hasNext())
			{
				String key = iter.next();
				JSONObject value = localized.getJSONObject(key);
				if (key.startsWith(current))
				{
					return value.optString(attributeName);
				}

				if (key.startsWith("en"))
				{
					bestResult = value.optString(attributeName);
				}
				else
				{
					if (key.startsWith("de") && bestResult == null)
					{
						bestResult = value.optString(attributeName);

					}
				}
			}
		}

		return bestResult;
	}

	/**
	 * A missing file throws FileNotFoundException to the caller. An IOException while reading the
	 * metadata is only logged and yields the identity matrix.
	 */
	private static Matrix getExifRotation(Context context, Uri imagePath) throws FileNotFoundException
	{
		ExifInterface exif = null;
		InputStream is = context.getContentResolver().openInputStream(imagePath);
		try
		{
			exif = new ExifInterface(is);
		}
		catch (IOException e)
		{
			AppLogger.logException(e);
		}
		closeQuietly(is);

		// Any orientation value other than the three rotations, including mirrored ones and the
		// default 0, leaves the matrix as identity. So does metadata that could not be read.
		int rotation = exif != null ? exif.getAttributeInt("Orientation", 0) : 0;

		Matrix m = new Matrix();
		// Only the rotation angle is set here; loadBitmap passes the matrix to
		// Bitmap.createBitmap, which builds the rotated result.
		switch(rotation)
		{
			case ExifInterface.ORIENTATION_ROTATE_180:
				m.setRotate(180);
				break;

			case ExifInterface.ORIENTATION_ROTATE_90:
				m.setRotate(90);
				break;

			case ExifInterface.ORIENTATION_ROTATE_270:
				m.setRotate(270);
				break;
		}
		return m;
	}

	/**
	 * Follows the chain data.relationships.images.data[0] to the included image, then to its
	 * imageFiles, then each file's first imageCategory, and reads the category's height limits.
	 * The URL is a base plus the chosen file's "url". Null is returned when a link is missing or
	 * not in "included", and on any JSONException, which is logged.
	 */
	public static String getImageUrl(JSONObject json)
	{
		String imageUrl = null;

		try
		{
			JSONObject images = json.getJSONObject("data").getJSONObject("relationships").optJSONObject("images");
			if (null != images)
			{
				JSONArray dataArray = images.getJSONArray("data");
				if (null != dataArray && dataArray.length() > 0)
				{
					JSONObject dataObject = dataArray.getJSONObject(0);
					String imgType = dataObject.getString("type");
					String imgId = dataObject.getString("id");
					if (!TextUtils.isEmpty(imgType) && !TextUtils.isEmpty(imgId))
					{
						JSONObject completeImageJson = findIncluded(json, imgType, imgId);
						if (null == completeImageJson)
						{
							return null;
						}

						JSONArray imageFilesData = completeImageJson.getJSONObject("relationships").getJSONObject("imageFiles").getJSONArray("data");

						if (null != imageFilesData && imageFilesData.length() > 0)
						{
							JSONObject bestImageFile = null;

							// take the image with a height matching the best possible height, otherwise the best available next height
							int targetHeight = 300;
							int currentHeight = 0;
							int currentMaxHeight = 0;

							for (int i=0; i<imageFilesData.length(); i++)
							{
								dataObject = imageFilesData.getJSONObject(i);
								imgType = dataObject.getString("type");
								imgId = dataObject.getString("id");

								if (!TextUtils.isEmpty(imgType) && !TextUtils.isEmpty(imgId))
								{
									JSONObject jImgFile = findIncluded(json, imgType, imgId);
									if (null == jImgFile)
									{
										continue;
									}

									// A file without these relationships throws, which ends the
									// whole lookup with null.
									JSONObject category = jImgFile.getJSONObject("relationships").getJSONObject("imageCategory").getJSONArray("data").getJSONObject(0);

									JSONObject jProfileImgCat = findIncluded(json, category.getString("type"), category.getString("id"));
									if (null == jProfileImgCat)
									{
										continue;
									}

									JSONObject attributes2 = jProfileImgCat.getJSONObject("attributes");
									int minImageHeight = attributes2.getInt("minimumImageHeight");
									int maxImageHeight = attributes2.getInt("maximumImageHeight");

									// The first usable file is always taken. A later one replaces
									// it if its minimum height is above the current minimum and at
									// most 300. It also replaces it if the current minimum is
									// above 300 and its maximum is smaller. Example: minimums 100,
									// 250, 500 in that order give 250. Starting at min 500/max
									// 800, a file with min 600/max 700 replaces it.
									if (null == bestImageFile
									|| (minImageHeight > currentHeight && minImageHeight <= targetHeight)
									|| (maxImageHeight < currentMaxHeight && currentHeight > targetHeight))
									{
										bestImageFile = jImgFile;
										currentMaxHeight = maxImageHeight;
										currentHeight = minImageHeight;
									}
								}
							}

							if (null != bestImageFile)
							{
								JSONObject attributes = bestImageFile.getJSONObject("attributes");
								JSONObject meta = json.optJSONObject("meta");
								if (null != meta)
								{
									// A "meta" object without "data" throws here, so the result is
									// null.
									JSONObject jsonImage = meta.getJSONObject("data");
									imageUrl = jsonImage.optString("imageUrl");
									if (!TextUtils.isEmpty(imageUrl) && imageUrl.startsWith("//"))
									{
										imageUrl = "https:" + imageUrl;
									}
								}
								// With no usable meta URL a fixed default base is used; a
								// protocol-relative one got "https:" above.
								if (TextUtils.isEmpty(imageUrl))
								{
									imageUrl = "https://pictures.attention-ngn.com/";
								}

								// A missing url attribute appends an empty string, leaving the
								// bare base URL.
								String path = attributes.optString("url");
								if (null != path)
								{
									imageUrl += path;
								}
							}
						}
					}
				}
			}
		}
		catch (JSONException e)
		{
			AppLogger.logInfo(json != null ? json.toString() : "(null)");
			AppLogger.logException(e);
		}


		return imageUrl;
	}

	/**
	 * Reads ids from relationships.type, or from relationships.sector when type is absent, in
	 * array order. Returns null when neither exists or the array is empty. If an entry lacks "id",
	 * the ids gathered before it are returned.
	 */
	public static List<String> getTypeIds(JSONObject json)
	{
		List<String> ids = null;

		try
		{
			JSONObject relationships = json.getJSONObject("data").getJSONObject("relationships");

			JSONObject type = relationships.optJSONObject("type");
			if (null == type)
			{
				type = relationships.optJSONObject("sector");
			}
			if (null != type)
			{
				JSONArray data = type.getJSONArray("data");
				if (null != data && data.length() > 0)
				{
					ids = new ArrayList<>();
					for (int i=0; i<data.length(); i++)
					{
						JSONObject datum = data.getJSONObject(i);
						ids.add(datum.getString("id"));
					}
				}
			}
		}
		catch (JSONException e)
		{
			AppLogger.logInfo(json != null ? json.toString() : "(null)");
			AppLogger.logException(e);
		}

		return ids;
	}

	/**
	 * Returns data.attributes.visitingDays as strings, or null when absent or empty. A failure
	 * partway returns the days read so far.
	 */
	public static List<String> getVisitingDays(JSONObject json)
	{
		List<String> days = null;

		try
		{
			JSONObject attributes = json.getJSONObject("data").getJSONObject("attributes");

			JSONArray visitingDays = attributes.optJSONArray("visitingDays");
			if (null != visitingDays && visitingDays.length() > 0)
			{
				days = new ArrayList<>();
				for (int i=0; i<visitingDays.length(); i++)
				{
					days.add(visitingDays.getString(i));
				}
			}
		}
		catch (JSONException e)
		{
			AppLogger.logInfo(json != null ? json.toString() : "(null)");
			AppLogger.logException(e);
		}
		return days;
	}

	/**
	 * A missing "recommendations" key yields an empty list, since parseProfiles accepts null.
	 */
	public static List<ContactProfile> getRecommendations(JSONObject json) throws JSONException
	{
		return parseProfiles(json.optJSONArray("recommendations"));
	}

	/**
	 * Unlike getRecommendations, a missing "users" array throws JSONException.
	 */
	public static List<ContactProfile> getUsers(JSONObject json) throws JSONException
	{
		return parseProfiles(json.getJSONArray("users"));
	}

	/**
	 * Each item's option, category and group names are joined with dots. For example, group "G",
	 * category "C" and option "O" give "G.C.O". Any exception is logged, and the names built
	 * before it are kept.
	 */
	public static List<String> getGroupOptionNames(JSONObject json)
	{
		List<String> locationAndActivities = null;

		try
		{
			JSONArray data = json.getJSONArray("data");
			if (null != data && data.length() > 0)
			{
				locationAndActivities = new ArrayList<>(data.length());

				for (int i=0; i<data.length(); i++)
				{
					JSONObject item = data.getJSONObject(i);
					JSONObject option = item.getJSONObject("mmgroupcategoryoption");
					JSONObject category = option.getJSONObject("mmgroupcategory");
					JSONObject group = category.getJSONObject("mmgroup");

					String optionName = option.getString("name");
					String catName = category.getString("name");
					String groupName = group.getString("name");
					locationAndActivities.add(groupName + "." + catName + "." + optionName);
				}
			}
		}
		catch (Exception e)
		{
			AppLogger.logInfo(json.toString());
			AppLogger.logException(e);
		}
		return locationAndActivities;
	}

	/**
	 * Reads data.attributes. The title becomes a name prefix, jobTitle and the note texts come
	 * from the localized map, and a mobile number is stored as CELL. Only when no mobile number
	 * exists is phoneNumber used, as WORK. Any JSONException discards the partly built card and
	 * returns null.
	 */
	public static VCard buildVCard(JSONObject dataJsonObject)
	{
		VCard vCard = null;
		try
		{
			vCard = new VCard();

			JSONObject jsonObject = dataJsonObject.getJSONObject("data");
			JSONObject da = jsonObject.getJSONObject("attributes");

			StructuredName name = new StructuredName();
			String nameBeforeFirstName = optStringOrNull(da, "title");
			if (!TextUtils.isEmpty(nameBeforeFirstName))
			{
				name.getPrefixes().add(nameBeforeFirstName);
			}
			name.setGiven(optStringOrNull(da, "firstName"));
			name.setFamily(optStringOrNull(da, "lastName"));
			name.getParameters().setCharset("UTF-8");
			vCard.setStructuredName(name);

			FormattedName fName = new FormattedName(name.getGiven() + " " + name.getFamily());
			fName.getParameters().setCharset("UTF-8");
			vCard.setFormattedName(fName);

			String position = getLocalizedString(da, "jobTitle");
			if (!TextUtils.isEmpty(position))
			{
				vCard.addTitle(position);
			}

			String company = optStringOrNull(da, "company");
			if (!TextUtils.isEmpty(company))
			{
				vCard.setOrganization(new String[]{company});
			}

			String mobilePhone = optStringOrNull(da, "mobileNumber");
			if (!TextUtils.isEmpty(mobilePhone))
			{
				vCard.addTelephoneNumber(mobilePhone, TelephoneType.CELL);
			}
			else
			{
				mobilePhone = optStringOrNull(da, "phoneNumber");
				if (!TextUtils.isEmpty(mobilePhone))
				{
					vCard.addTelephoneNumber(mobilePhone, TelephoneType.WORK);
				}
			}

			String webSite = optStringOrNull(da, "website");
			if (!TextUtils.isEmpty(webSite))
			{
				vCard.addUrl(webSite);
			}

			String email = optStringOrNull(da, "email");
			if (!TextUtils.isEmpty(email))
			{
				vCard.addEmail(email, new EmailType[0]);
			}

			String description = stripLineBreaks(getLocalizedString(da, "description"));
			String wants = stripLineBreaks(getLocalizedString(da, "wants"));
			String haves = stripLineBreaks(getLocalizedString(da, "haves"));
			// Each non-empty part gets its localized label and a newline separator. For example,
			// description "X" and haves "Y" without wants give "<description label> X\n<haves
			// label> Y".
			String note = "";
			if (!TextUtils.isEmpty(description))
			{
				note = EyeGuideCFApp.getInstance().getString(R.string.mm_vmp_description) + " " + description;
			}
			if (!TextUtils.isEmpty(wants))
			{
				if (!TextUtils.isEmpty(note))
				{
					note += "\n";
				}
				note += EyeGuideCFApp.getInstance().getString(R.string.mm_vmp_wants) + " " + wants;
			}
			if (!TextUtils.isEmpty(haves))
			{
				if (!TextUtils.isEmpty(note))
				{
					note += "\n";
				}
				note += EyeGuideCFApp.getInstance().getString(R.string.mm_vmp_haves) + " " + haves;
			}
			if (!TextUtils.isEmpty(note))
			{
				vCard.addNote(note).getParameters().setCharset("UTF-8");
			}

		}
		catch (JSONException e)
		{
			AppLogger.logInfo(dataJsonObject != null ? dataJsonObject.toString() : "(null)");
			AppLogger.logException(e);
			return null;
		}
		return vCard;
	}

	/**
	 * Removes only the exact lowercase spellings "<br>", "<br/>" and "<br />"; "<BR>" stays. A
	 * null input is returned as null.
	 */
	private static String stripLineBreaks(String str)
	{
		if (null != str)
		{
			str = str.replaceAll("<br>", "").replaceAll("<br/>", "").replaceAll("<br />", "");
		}
		return str;
	}

	/**
	 * Linear scan of the top-level "included" array for the first entry matching both type and id;
	 * null when none matches. A missing "included" or an entry without type or id throws
	 * JSONException.
	 */
	private static JSONObject findIncluded(JSONObject json, String type, String id) throws JSONException
	{
		JSONArray included = json.getJSONArray("included");
		for (int i=0; i<included.length(); i++)
		{
			JSONObject jsonObject = included.getJSONObject(i);
			String jsonType = jsonObject.getString("type");
			if (null != jsonType && jsonType.equals(type))
			{
				String jsonId = jsonObject.getString("id");
				if (null != jsonId && jsonId.equals(id))
				{
					return jsonObject;
				}
			}
		}

		return null;
	}

	/**
	 * Absent keys and JSON null both give null, so callers can use TextUtils.isEmpty instead of
	 * dealing with an empty or literal string.
	 */
	public static String optStringOrNull(JSONObject jsonObject, String key)
	{
		return jsonObject.has(key) && !jsonObject.isNull(key) ? jsonObject.optString(key) : null;
	}

	/**
	 * Names come from localizedFirstName and localizedLastName. The email is taken only from
	 * elements[0]["handle~"].emailAddress. No email is added when that path is missing, and an
	 * empty one when only the address key is missing.
	 */
	public static VCard buildProfileVCard(JSONObject profile, JSONObject emailJsonObject)
	{
		VCard vCard = new VCard();

		StructuredName name = new StructuredName();
		name.setGiven(profile.optString("localizedFirstName"));
		name.setFamily(profile.optString("localizedLastName"));
		name.getParameters().setCharset("UTF-8");
		vCard.setStructuredName(name);

		FormattedName fName = new FormattedName(name.getGiven() + " " + name.getFamily());
		fName.getParameters().setCharset("UTF-8");
		vCard.setFormattedName(fName);

		JSONArray elements = emailJsonObject.optJSONArray("elements");
		if (null != elements && elements.length() > 0)
		{
			JSONObject mailJsonObject = elements.optJSONObject(0);
			if (null != mailJsonObject)
			{
				JSONObject handle = mailJsonObject.optJSONObject("handle~");
				if (handle != null)
				{
					vCard.addEmail(handle.optString("emailAddress", ""), new EmailType[0]);
				}
			}
		}

		return vCard;
	}

	/**
	 * Same as the four-argument form with asPersona false.
	 */
	public static void loadMatches(BaseFragment2 fragment, final String imagePath, ResponseCallback callback)
	{
		loadMatches(fragment, imagePath, callback, false);
	}

	/**
	 * The stored contact is loaded with the application context before progress is shown. The
	 * registration response is delivered through a FragmentResponseListener wrapping the callback,
	 * fragment and context.
	 */
	public static void loadMatches(BaseFragment2 fragment, final String imagePath, ResponseCallback callback, boolean asPersona)
	{
		Context context = EyeGuideCFApp.getInstance().getApplicationContext();

		final Contact contact = MatchmakingApi.loadUser(context);

		fragment.showProgress();

		FragmentResponseListener fraglistener = new FragmentResponseListener(callback, fragment, context);

		MatchmakingApi.sendRegistration(context, false, contact, fraglistener, imagePath, asPersona);
	}

	/**
	 * Decodes the image downsampled by calculateSampleSize, then crops a centered square whose
	 * side is the shorter edge and applies the EXIF rotation with filtering. Example: a 4000x3000
	 * photo gets factor 16, decodes to about 250x187, and is cropped from x offset 31 to 187x187.
	 * Returns null if decoding fails.
	 */
	public static Bitmap loadBitmap(Context context, Uri imagePath) throws FileNotFoundException
	{
		int factor = calculateSampleSize(context, imagePath);
		Matrix rotation = getExifRotation(context, imagePath);

		BitmapFactory.Options factorOpt = new BitmapFactory.Options();
		factorOpt.inSampleSize = factor;
		InputStream inputStream = context.getContentResolver().openInputStream(imagePath);
		Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, factorOpt);
		closeQuietly(inputStream);
		if (bitmap != null)
		{
			// Already square, so the whole bitmap is only rotated.
			if (bitmap.getWidth() == bitmap.getHeight())
			{
				return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), rotation, true);
			}
			if (bitmap.getWidth() < bitmap.getHeight())
			{
				// Portrait: the top and bottom are trimmed equally.
				return Bitmap.createBitmap(bitmap, 0, (bitmap.getHeight() - bitmap.getWidth()) / 2, bitmap.getWidth(), bitmap.getWidth(), rotation, true);
			}
			return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - bitmap.getHeight()) / 2, 0, bitmap.getHeight(), bitmap.getHeight(), rotation, true);
		}
		return null;
	}

	/**
	 * Single positive button; the caller's listener handles the click.
	 */
	public static void showEmailReconfirmationDialog(Context context, DialogInterface.OnClickListener listener)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.mm_matchmaking);
		builder.setMessage(R.string.mm_email_reconfirmation);
		builder.setPositiveButton(R.string.mm_email_confirmation_finished, listener);
		builder.create().show();
	}

	/**
	 * Decodes bounds only, then halves both sizes and doubles the factor until both halves are
	 * below 130. This always gives a power of two. Example: 1000x600 becomes 500x300 and then
	 * 250x150, giving factor 4. Non-positive sizes from a failed bounds decode skip the loop and
	 * give 1.
	 */
	private static int calculateSampleSize(Context context, Uri imagePath) throws FileNotFoundException
	{
		InputStream i = context.getContentResolver().openInputStream(imagePath);

		BitmapFactory.Options factorOpt = new BitmapFactory.Options();
		int factor = 1;
		factorOpt.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(i, null, factorOpt);
		closeQuietly(i);

		int width = factorOpt.outWidth;
		int height = factorOpt.outHeight;

		while((width / 2 >= 130) || (height / 2 >= 130))
		{
			height /= 2;
			width /= 2;
			factor *= 2;
		}
		return factor;
	}

	/**
	 * Accepts null, and logs a failed close instead of throwing it.
	 */
	private static void closeQuietly(InputStream stream)
	{
		if (null != stream)
		{
			try
			{
				stream.close();
			}
			catch (IOException e)
			{
				AppLogger.logException(e);
			}
		}
	}

	public static void showNetworkError(Context context)
	{
		showErrorResource(context, R.string.mm_network_error_occurred);
	}

	/**
	 * Shown as a short toast rather than a dialog.
	 */
	public static void showConfirmationLost(Context context)
	{
		Toast.makeText(context, R.string.mm_confirmation_lost, Toast.LENGTH_SHORT).show();
	}

	/**
	 * A null context passes a null message, and showErrorDialog then only logs a warning.
	 */
	public static void showErrorResource(Context context, int resid)
	{
		showErrorDialog(context, context != null ? context.getString(resid) : null);
	}

	/**
	 * The OK button closes the dialog with a no-op listener.
	 */
	public static void showErrorDialog(Context context, String errorMessage)
	{
		if (null != context)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(R.string.mm_matchmaking);
			builder.setMessage(errorMessage);
			builder.setPositiveButton(R.string.ok_text, new NoOpClickListener());
			builder.create().show();
		}
		else
		{
			AppLogger.logWarning("trying to show matchmaking error dialog without context");
		}
	}

	/**
	 * Same as showEmailReconfirmationDialog apart from the message.
	 */
	public static void showEmailConfirmationDialog(Context context, DialogInterface.OnClickListener listener)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.mm_matchmaking);
		builder.setMessage(R.string.mm_email_confirmation);
		builder.setPositiveButton(R.string.mm_email_confirmation_finished, listener);
		builder.create().show();
	}

	/**
	 * Never returns null; a null array gives an empty list. Order is kept, and an element that is
	 * not an object throws JSONException.
	 */
	public static List<ContactProfile> parseProfiles(JSONArray array) throws JSONException
	{
		List<ContactProfile> recommendations = new ArrayList<>();
		if (null != array)
		{
			for (int i=0; i<array.length(); i++)
			{
				recommendations.add(ContactProfile.fromJson(array.getJSONObject(i)));
			}
		}
		return recommendations;
	}
}
