package de.teldatix.android.eyeguidecf.db;

/**
 * Outcome of a favourites sync (AppContext.synchronize / syncFavorites), delivered on the main
 * thread.
 */
public interface ErrorListener {

    /** The sync ended with HTTP 200 and the favourites from the server are stored. */
    void onFinished();

    /**
     * The sync failed. statusCode is the server's HTTP answer (204 e-mail sent, 401, 404, 409, ...)
     * or 0 when no answer came; exception is set only when the request or its answer failed.
     */
    void onError(Exception exception, int statusCode);
}
