/*
 * Hostname check installed by HttpRequestTask on clients for API levels below 21. It returns
 * whatever the platform's default HttpsURLConnection verifier decides for the given host and
 * session.
 */
package de.teldatix.android.eyeguidecf.network;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

class CheckingHostnameVerifier implements HostnameVerifier {

    final HttpRequestTask task;

    CheckingHostnameVerifier(HttpRequestTask task) {
        this.task = task;
    }

    @Override
    public boolean verify(String hostname, SSLSession session) {
        // delegate to the platform's standard host name check
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }
}
