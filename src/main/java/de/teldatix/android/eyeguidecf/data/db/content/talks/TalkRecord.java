package de.teldatix.android.eyeguidecf.data.db.content.talks;

/**
 * A talk that stands in the device calendar: its id is the calendar event's. The favourites
 * calendar opens it there, and the other talks on their page.
 */
public class TalkRecord extends Talk {
}
