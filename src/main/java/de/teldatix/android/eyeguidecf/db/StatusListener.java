package de.teldatix.android.eyeguidecf.db;

/**
 * Progress of a long file job such as building a zip: first the message and the total, then the
 * count done after each file.
 */
public interface StatusListener {

    /** The job starts; messageResId names what it does. */
    void onResume(int messageResId);

    /** The number of files the job will handle. */
    void onStop(int total);

    /** The number of files done so far. */
    void onPause(int done);
}
