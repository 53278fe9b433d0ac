package de.teldatix.android.eyeguidecf.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import de.teldatix.android.eyeguidecf.AppLogger;
import de.teldatix.android.eyeguidecf.EyeGuideCFApp;
import de.teldatix.android.eyeguidecf.StorageManager;
import de.teldatix.android.eyeguidecf.activities.EgcfFragmentActivity;
import de.teldatix.android.eyeguidecf.activities.InterstitialActivity;
import de.teldatix.android.eyeguidecf.appointments.Appointment;
import de.teldatix.android.eyeguidecf.brands.Brand;
import de.teldatix.android.eyeguidecf.core.data.model.firm.Firm;
import de.teldatix.android.eyeguidecf.data.db.content.talks.Talk;
import de.teldatix.android.eyeguidecf.data.loader.entity.person.Person;
import de.teldatix.android.eyeguidecf.fragments.BaseFragment2;
import de.teldatix.android.eyeguidecf.fragments.SafeIntentFragment;
import de.teldatix.android.eyeguidecf.fragments.PictureNoteHost;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

/**
 * Starts the ad screens (interstitial, kiosk ads) and builds the intents that hand content to
 * other apps: files (PDF, video, office documents), camera, contacts, calendar and sharing.
 */
public final class AdDisplayHelper {

	/** Request code of the camera capture; BaseDetailFragment.onActivityResult reads it. */
	private static final int REQUEST_IMAGE_CAPTURE = 99;

	/** true while an ad screen is in front (set when one is started, cleared by its result) */
	private static boolean showing;

	private AdDisplayHelper() {
	}

	/** A list that writes to the calendar once the calendar permission is granted. */
	public interface CalendarCallback {
		void onPermissionResult(int requestCode);
	}

	/** A calendar that events can be written to. */
	public static final class CalendarEntry {
		private final long id;

		CalendarEntry(long id) {
			this.id = id;
		}

		public long getId() {
			return id;
		}
	}

	// ---- ads

	public static boolean isShowing() {
		return showing;
	}

	public static void setShowing(boolean isShowing) {
		showing = isShowing;
	}

	/** Shows the current interstitial; the activity gets its link back with request code 6. */
	public static void showInterstitial(Activity activity) {
		showing = true;
		activity.startActivityForResult(new Intent(activity, InterstitialActivity.class), 6);
	}

	/**
	 * Kiosk ad: shows the splash ad that the rotation of the ad spec ("a|b|c") selected.
	 */
	public static void showAd(String adSpec, String adName, EgcfFragmentActivity activity) {
		AppLogger.logInfo("kiosk ad " + adName + " of " + adSpec);
		activity.showSplash(adName);
	}

	/** A banner link: the destination is opened as a banner tap would open it. */
	public static void openLink(String link, String destination, EgcfFragmentActivity activity) {
		activity.onAction(link, destination);
	}

	// ---- files

	public static void openPdf(SafeIntentFragment fragment, File file) {
		openFile(fragment, file, "application/pdf");
	}

	public static void openVideo(SafeIntentFragment fragment, File file) {
		openFile(fragment, file, "video/mp4");
	}

	public static void openDocument(SafeIntentFragment fragment, File file) {
		String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
		openFile(fragment, file, type != null ? type : "*/*");
	}

	private static void openFile(SafeIntentFragment fragment, File file, String type) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		FileIntentUtils.setFileDataAndType(intent, fragment.getContext(), type, file,
				Intent.FLAG_GRANT_READ_URI_PERMISSION);
		fragment.startActivitySafely(intent);
	}

	/** Opens the camera; the picture is written to the file. */
	public static void startImageCapture(PictureNoteHost fragment, File file) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		FileIntentUtils.putFileExtra(intent, fragment.getContext(), MediaStore.EXTRA_OUTPUT, file,
				Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		fragment.startActivityForResultSafely(intent, REQUEST_IMAGE_CAPTURE);
	}

	public static boolean isCameraAvailable(Context context) {
		return DeviceUtils.isCameraAvailable(context);
	}

	/** Shares the file with a text and subject through a chooser. */
	public static void shareFile(SafeIntentFragment fragment, File file, String text, String subject) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		FileIntentUtils.setShareFile(intent, fragment.getContext(), file);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		fragment.startActivitySafely(Intent.createChooser(intent, subject));
	}

	/** Opens the contact import of another app for the vCard text. */
	public static Intent buildVcardIntent(String vcard) {
		File file = new File(StorageManager.INSTANCE.getTempDir(), "contact.vcf");
		StorageManager.INSTANCE.writeText(file, vcard, false);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		FileIntentUtils.setFileDataAndType(intent, EyeGuideCFApp.getInstance(), "text/x-vcard", file,
				Intent.FLAG_GRANT_READ_URI_PERMISSION);
		return intent;
	}

	// ---- maps and talks

	/** @return true if no app on the device opens map locations */
	public static boolean isMapsDisabled() {
		Intent geo = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=0,0"));
		return geo.resolveActivity(EyeGuideCFApp.getInstance().getPackageManager()) == null;
	}

	/** Opens the talk's detail page. */
	public static void openTalkRecord(BaseFragment2 fragment, Talk talk) {
		fragment.getListener().openUri(UriFactory.idUri(EyeGuideCFApp.getInstance().talksHost, talk.getId()));
	}

	// ---- contacts and export

	public static Intent createContactIntent(Brand brand) {
		return contactIntent(brand.getName(), null, null, brand.getEmail(), brand.getPhone(), brand.getMobile(),
				brand.getFax(), brand.getAddress());
	}

	public static Intent createContactIntent(Person person) {
		return contactIntent(person.getFullName(), person.getCompanyName(), person.getPosition(), person.getEmail(),
				person.getPhone(), person.getMobile(), person.getFax(), person.getAddress());
	}

	private static Intent contactIntent(String name, String company, String jobTitle, String email, String phone,
			String mobile, String fax, String address) {
		Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
		intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
		putIfSet(intent, ContactsContract.Intents.Insert.NAME, name);
		putIfSet(intent, ContactsContract.Intents.Insert.COMPANY, company);
		putIfSet(intent, ContactsContract.Intents.Insert.JOB_TITLE, jobTitle);
		putIfSet(intent, ContactsContract.Intents.Insert.EMAIL, email);
		putIfSet(intent, ContactsContract.Intents.Insert.POSTAL, address);
		ArrayList<ContentValues> phones = new ArrayList<>();
		addPhone(phones, phone, ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
		addPhone(phones, mobile, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
		addPhone(phones, fax, ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK);
		if (!phones.isEmpty()) {
			intent.putParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA, phones);
		}
		return intent;
	}

	private static void putIfSet(Intent intent, String key, String value) {
		if (!TextUtils.isEmpty(value)) {
			intent.putExtra(key, value);
		}
	}

	private static void addPhone(ArrayList<ContentValues> rows, String number, int type) {
		if (!TextUtils.isEmpty(number)) {
			ContentValues row = new ContentValues();
			row.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
			row.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
			row.put(ContactsContract.CommonDataKinds.Phone.TYPE, type);
			rows.add(row);
		}
	}

	/** Shares the talk's title, time and place as text. */
	public static Intent createExportIntent(Talk talk) {
		StringBuilder text = new StringBuilder(talk.getTitle());
		appendLine(text, DateUtils.formatDateRange(talk.getStartDate(), talk.getEndDate()));
		appendLine(text, talk.getRoom());
		appendLine(text, talk.getAddress());
		return textIntent(talk.getTitle(), text.toString());
	}

	/** Saves the exhibitor as a contact ("save as contact"). */
	public static Intent createExportIntent(Firm exhibitor) {
		return contactIntent(exhibitor.getTitle(), null, null, exhibitor.getEmail(), exhibitor.getPhone(),
				exhibitor.getMobile(), exhibitor.getFax(), exhibitor.getAddress());
	}

	private static void appendLine(StringBuilder text, String line) {
		if (!TextUtils.isEmpty(line) && !TextUtils.isEmpty(line.trim())) {
			text.append('\n').append(line.trim());
		}
	}

	private static Intent textIntent(String subject, String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		return Intent.createChooser(intent, subject);
	}

	// ---- calendar

	/** @return the first visible calendar that events can be written to, null if none (or no permission) */
	public static CalendarEntry findCalendar(Context context) {
		String[] projection = { CalendarContract.Calendars._ID };
		String selection = CalendarContract.Calendars.VISIBLE + " = 1 AND "
				+ CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL + " >= ?";
		String[] args = { Integer.toString(CalendarContract.Calendars.CAL_ACCESS_CONTRIBUTOR) };
		try (Cursor c = context.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI, projection,
				selection, args, CalendarContract.Calendars.IS_PRIMARY + " DESC")) {
			if (c != null && c.moveToFirst()) {
				return new CalendarEntry(c.getLong(0));
			}
		} catch (SecurityException e) {
			AppLogger.logException(e);
		}
		return null;
	}

	/** @return the id of the new event, null if it could not be written */
	public static Long insertEvent(Activity activity, Appointment appointment, CalendarEntry calendar) {
		Date start = appointment.getStartDate();
		if (start == null || calendar == null) {
			return null;
		}
		Date end = appointment.getEndDate() != null ? appointment.getEndDate() : start;
		ContentValues values = new ContentValues();
		values.put(CalendarContract.Events.CALENDAR_ID, calendar.getId());
		values.put(CalendarContract.Events.TITLE, appointment.getLongTitle());
		values.put(CalendarContract.Events.DESCRIPTION, appointment.getDescription());
		values.put(CalendarContract.Events.EVENT_LOCATION, appointment.getAddress());
		values.put(CalendarContract.Events.DTSTART, start.getTime());
		values.put(CalendarContract.Events.DTEND, end.getTime());
		values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
		try {
			ContentResolver resolver = activity.getContentResolver();
			Uri uri = resolver.insert(CalendarContract.Events.CONTENT_URI, values);
			return uri != null ? ContentUris.parseId(uri) : null;
		} catch (SecurityException | IllegalArgumentException e) {
			AppLogger.logException(e);
			return null;
		}
	}

	public static Intent createViewEventIntent(long eventId) {
		return new Intent(Intent.ACTION_VIEW, ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId));
	}

	/** The calendar app's new-event screen, filled in. */
	public static Intent createCalendarIntent(String title, String description, String location, long startMillis,
			long endMillis, long calendarId) {
		return newEventIntent(title, description, location, startMillis, endMillis)
				.putExtra(CalendarContract.Events.CALENDAR_ID, calendarId);
	}

	/** Like createCalendarIntent, with dates; a missing end is the start. */
	public static Intent buildCalendarIntent(String title, String description, String location, Date start, Date end,
			boolean allDay) {
		return newEventIntent(title, description, location, start.getTime(), (end != null ? end : start).getTime())
				.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, allDay);
	}

	private static Intent newEventIntent(String title, String description, String location, long startMillis,
			long endMillis) {
		Intent intent = new Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI);
		intent.putExtra(CalendarContract.Events.TITLE, title);
		intent.putExtra(CalendarContract.Events.DESCRIPTION, description);
		intent.putExtra(CalendarContract.Events.EVENT_LOCATION, location);
		intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startMillis);
		intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endMillis);
		return intent;
	}
}
