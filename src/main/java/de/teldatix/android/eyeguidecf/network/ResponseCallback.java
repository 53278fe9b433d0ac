package de.teldatix.android.eyeguidecf.network;

/**
 * HttpResponse listener for HttpRequestTask
 */
public interface ResponseCallback {
    /**
     * Called on reception of a successful HTTP response.
     *
     * @param responseBody The response as string
     */
    void onSuccess(String responseBody);

    /**
     * Called on reception of an unsuccessful HTTP response.
     *
     * @param responseCode The erroneous code
     * @param responseBody The response content, if any
     */
    void onHttpError(int responseCode, String responseBody);

    /**
     * Called upon an exception occurred while executing the HTTP request.
     */
    void onException(Exception exception);
}
